/*
 * Stand-in for the platform's content requests (game page, articles, comments, recommended games,
 * installed-games sync, game downloads), part of the platform stand-in PlatformServer: it reads a
 * few games, articles and comments from stubs/platform/content.txt, keeps the comments users
 * post in memory and answers each request from that data. Downloads are a file of the game's size
 * made on the fly (no real package), with Range support so a paused download can go on.
 */
package platform;

import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses content.txt line by line into the three lists, splitting on "|" and choosing the record
 * type by the first field; blank lines, lines starting with "#" and unknown tags are skipped, and
 * a short or non-numeric field makes addTo fail with IllegalStateException. The file is opened
 * relative to the working directory. Each registered handler reads these shared lists and builds
 * its JSON through the PlatformServer helpers. The game, comment-list and comment-add handlers,
 * and the recommend lists, do this under the object's lock. Numeric parameters that are not all
 * digits fall back to a default. Paging is 1-based and at least one item per page, with a default
 * of 10 items. For example, pageNo=3 and pageSize=2 give items 4 and 5, and a page past the end
 * gives an empty list. Comments are listed newest first. A posted comment needs non-blank text and
 * a grade from 1 to 5. An unknown userId posts it under the guest name. Icons cycle through eight
 * pictures, chosen by id mod 8.
 */
public class ContentHandlers
{
    /** One game: the fields of content.txt. */
    public static class Game
    {
        public int id;
        public String name, packageName, version, category, description;
        public int size, heat;
    }
    
    public static class Article
    {
        public int id, type, appId, attention;
        public String title, summary, date, body;
    }
    
    public static class Comment
    {
        public boolean onArticle;
        public int targetId, grade;
        public String userName, date, text;
    }
    
    public final List<Game> games = new ArrayList<Game>();
    public final List<Article> articles = new ArrayList<Article>();
    public final List<Comment> comments = new ArrayList<Comment>();
    private final PlatformServer server;
    
    ContentHandlers(PlatformServer server)
    {
        this.server = server;
    }
    
    /** Reads stubs/platform/content.txt (from the project folder) and registers the content requests. */
    static ContentHandlers addTo(PlatformServer server)
    {
        ContentHandlers c = new ContentHandlers(server);
        try
        {
            c.load(new FileInputStream("stubs/platform/content.txt"));
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
        c.register();
        return c;
    }
    
    void load(InputStream in) throws IOException
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null)
        {
            if (line.startsWith("#") || line.trim().length() == 0)
            {
                continue;
            }
            String[] f = line.split("\\|", -1);
            if (f[0].equals("game"))
            {
                Game g = new Game();
                g.id = Integer.parseInt(f[1]);
                g.name = f[2];
                g.packageName = f[3];
                g.version = f[4];
                g.size = Integer.parseInt(f[5]);
                g.heat = Integer.parseInt(f[6]);
                g.category = f[7];
                g.description = f[8];
                games.add(g);
            }
            else if (f[0].equals("article"))
            {
                Article a = new Article();
                a.id = Integer.parseInt(f[1]);
                a.type = Integer.parseInt(f[2]);
                a.appId = Integer.parseInt(f[3]);
                a.title = f[4];
                a.summary = f[5];
                a.date = f[6];
                a.attention = Integer.parseInt(f[7]);
                a.body = f[8];
                articles.add(a);
            }
            else if (f[0].equals("comment"))
            {
                Comment c = new Comment();
                c.onArticle = f[1].equals("article");
                c.targetId = Integer.parseInt(f[2]);
                c.userName = f[3];
                c.grade = Integer.parseInt(f[4]);
                c.date = f[5];
                c.text = f[6];
                comments.add(c);
            }
        }
        reader.close();
    }
    
    public synchronized Game game(int id)
    {
        for (Game g : games)
        {
            if (g.id == id)
            {
                return g;
            }
        }
        return null;
    }
    
    /** A plain picture for an item (the server's generated squares). */
    String icon(int id)
    {
        return server.baseUrl() + "/avatar/" + (id % 8 + 1) + ".png";
    }
    
    static int number(PlatformServer.Request r, String name, int otherwise)
    {
        String v = r.get(name);
        return v.matches("\\d+") ? Integer.parseInt(v) : otherwise;
    }
    
    /** The items of page pageNo (from 1) of pageSize. */
    static <T> List<T> page(List<T> all, PlatformServer.Request r)
    {
        int size = Math.max(1, number(r, "pageSize", 10));
        int from = (Math.max(1, number(r, "pageNo", 1)) - 1) * size;
        return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
    }
    
    static String list(List<String> items)
    {
        StringBuilder sb = new StringBuilder("[");
        for (String item : items)
        {
            sb.append(sb.length() > 1 ? "," : "").append(item);
        }
        return sb.append(']').toString();
    }
    
    static String listReply(List<String> items)
    {
        return PlatformServer.ok(PlatformServer.obj("size", items.size(), "list", PlatformServer.raw(list(items))));
    }
    
    String gameJson(Game g)
    {
        return PlatformServer.obj("id", g.id, "name", g.name, "icon", icon(g.id), "develope", "Lorlazo",
            "heat", g.heat, "category", g.category, "mainpic", icon(g.id), "app", g.id + ".apk", "ctime", "2013-05-01",
            "size", g.size, "desc", g.description, "players", 1000 * g.heat, "version", g.version,
            "package", g.packageName, "shareContent", g.name + " ");
    }
    
    private void register()
    {
        server.register("appDetail", r -> {
            Game g = game(number(r, "appId", 0));
            if (g == null)
            {
                return PlatformServer.fail("游戏不存在");
            }
            return PlatformServer.ok(PlatformServer.obj("id", g.id, "name", g.name, "desc", g.description,
                "appSize", g.size, "icon", icon(g.id), "heat", g.heat, "version", g.version,
                "shareContent", g.name + " ", "pic1", icon(g.id + 1), "pic2", icon(g.id + 2), "pic3", icon(g.id + 3),
                "app", g.id + ".apk", "package", g.packageName));
        });
        PlatformServer.Handler appList = r -> {
            List<String> items = new ArrayList<String>();
            synchronized (this)
            {
                for (Game g : page(games, r))
                {
                    items.add(gameJson(g));
                }
            }
            return listReply(items);
        };
        server.register("recommendList", appList);
        server.register("recommendTopList", appList);
        server.register("articleTopList", r -> articleReply(r, true));
        server.register("articleList", r -> articleReply(r, false));
        server.register("articlePage", r -> {
            for (Article a : articles)
            {
                if (a.id == number(r, "articleId", 0))
                {
                    return "<html><body><h3>" + a.title + "</h3>" + a.body + "</body></html>";
                }
            }
            return "<html><body></body></html>";
        });
        server.register("appCommentList", r -> commentReply(false, number(r, "appId", 0), r));
        server.register("articleCommentList", r -> commentReply(true, number(r, "articleId", 0), r));
        server.register("addAppComment", r -> addComment(false, number(r, "appId", 0), r));
        server.register("addArticleComment", r -> addComment(true, number(r, "articleId", 0), r));
        server.register("appInstalledListSync", r -> {
            // the posted body: {"list":[{"package":..,"version":..,"embeded":..}],"size":n}
            List<String> items = new ArrayList<String>();
            Matcher m = Pattern.compile("\"package\"\\s*:\\s*\"([^\"]*)\"").matcher(r.body);
            while (m.find())
            {
                for (Game g : games)
                {
                    if (g.packageName.equals(m.group(1)))
                    {
                        items.add(PlatformServer.obj("id", g.id, "version", g.version, "app", g.id + ".apk",
                            "package", g.packageName, "size", g.size, "heat", g.heat, "name", g.name,
                            "icon", icon(g.id), "shareContent", g.name + " "));
                    }
                }
            }
            return listReply(items);
        });
    }
    
    private String articleReply(PlatformServer.Request r, boolean top)
    {
        int type = number(r, "type", 0);
        int appId = top ? 0 : number(r, "appId", 0);
        List<Article> matching = new ArrayList<Article>();
        for (Article a : articles)
        {
            if (a.type == type && (appId == 0 || a.appId == appId))
            {
                matching.add(a);
            }
        }
        List<String> items = new ArrayList<String>();
        for (Article a : page(matching, r))
        {
            items.add(PlatformServer.obj("id", a.id, "title", a.title, "content", a.summary, "ctime", a.date,
                "icon", icon(a.id), "attention", a.attention));
        }
        return listReply(items);
    }
    
    private synchronized String commentReply(boolean onArticle, int id, PlatformServer.Request r)
    {
        List<Comment> matching = new ArrayList<Comment>();
        for (int i = comments.size() - 1; i >= 0; i--)
        {
            Comment c = comments.get(i);
            if (c.onArticle == onArticle && c.targetId == id)
            {
                matching.add(c);
            }
        }
        List<String> items = new ArrayList<String>();
        for (Comment c : page(matching, r))
        {
            items.add(PlatformServer.obj("userName", c.userName, "content", c.text, "ctime", c.date,
                "icon", icon(c.userName.length()), "grade", c.grade));
        }
        return listReply(items);
    }
    
    private synchronized String addComment(boolean onArticle, int id, PlatformServer.Request r)
    {
        String text = r.get("content").trim();
        int grade = number(r, "grade", 0);
        if (text.length() == 0 || grade < 1 || grade > 5)
        {
            return PlatformServer.fail("评论内容不能为空");
        }
        PlatformServer.Account a = server.accountById(r.get("userId"));
        Comment c = new Comment();
        c.onArticle = onArticle;
        c.targetId = id;
        c.grade = grade;
        c.userName = a == null ? "游客" : a.nickName;
        c.date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
        c.text = text;
        comments.add(c);
        return PlatformServer.ok(PlatformServer.obj());
    }
    
    /**
     * method=downloadApp&fileName=<id>.apk: the game's file, as many bytes as its size (a fixed
     * pattern); a Range request "bytes=n-" gets the rest from n with 206.
     */
    void download(HttpExchange exchange, PlatformServer.Request r) throws IOException
    {
        String name = r.get("fileName").replace(".apk", "");
        Game g = name.matches("\\d+") ? game(Integer.parseInt(name)) : null;
        if (g == null)
        {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        int from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-"))
        {
            from = Math.min(g.size, Integer.parseInt(range.substring(6, range.length() - 1)));
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        if (from > 0)
        {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (g.size - 1) + "/" + g.size);
        }
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, g.size - from);
        byte[] bytes = new byte[g.size - from];
        for (int i = 0; i < bytes.length; i++)
        {
            bytes[i] = (byte) (g.id + from + i);
        }
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
