/*
 * Stand-in for the game-center platform's HTTP server ("egameapi"), for local runs and tests: a plain
 * sign-in and account service that lets the SDK's code run, not a rebuilt server. One program; its
 * accounts live in memory and every answer is built from what it was sent.
 *
 * Requests: GET (or POST) <base>/egameapi?ver=..&sdkAppId=..&method=<name>&<params>; replies are
 * JSON {"result":1,"data":{..}} or {"result":0,"msg":".."}. One handler per method name: add one
 * with register(name, handler) (payment requests go the same way). Some parameter names are blank
 * in the client, so their values arrive glued to the previous parameter (an MD5 hex of 32 digits
 * per password); the handlers split them off the end.
 *
 * Run: java -cp <classes> platform.PlatformServer [port]   (default 8090, on 127.0.0.1; the SDK's
 * assets/appInfo.properties serverDomain points there).
 */
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class PlatformServer
{
    /** Answers one request; returns the JSON reply. */
    public interface Handler
    {
        String handle(Request request) throws Exception;
    }
    
    /** One request: its parameters (decoded) and its body. */
    public static class Request
    {
        public final Map<String, String> params = new HashMap<String, String>();
        public String body = "";
        
        public String get(String name)
        {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }
    
    /** One account. Passwords are kept as the MD5 hex the client sends. */
    public static class Account
    {
        public int userId;
        public String userName;
        public String password;
        public String payPassword = "";
        public String nickName;
        public int photo;
        public int sex;
        public String mac = "";
        public String sessionId = "";
        public String protection = "";
        public int balance;
    }
    
    public static final int MALE_AVATARS = 4;
    public static final int FEMALE_AVATARS = 4;
    
    private final HttpServer server;
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private int nextUserId = 10001;
    /** The games, articles and comments (ContentHandlers). */
    public ContentHandlers content;
    /** The voucher payments and recharges (PayHandlers). */
    public PayHandlers pay;
    
    public PlatformServer(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/egameapi", exchange -> dispatch(exchange));
        server.createContext("/avatar/", exchange -> avatar(exchange));
        addAccountHandlers();
        content = ContentHandlers.addTo(this);
        pay = PayHandlers.addTo(this);
    }
    
    public static void main(String[] args) throws IOException
    {
        PlatformServer s = new PlatformServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        s.start();
        System.out.println("platform stand-in on " + s.baseUrl());
    }
    
    public void start()
    {
        server.start();
    }
    
    public void stop()
    {
        server.stop(0);
    }
    
    public String baseUrl()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
    
    public synchronized void register(String method, Handler handler)
    {
        handlers.put(method, handler);
    }
    
    public synchronized Account account(String userName)
    {
        return accounts.get(userName);
    }
    
    public synchronized Account accountById(String userId)
    {
        for (Account a : accounts.values())
        {
            if (String.valueOf(a.userId).equals(userId))
            {
                return a;
            }
        }
        return null;
    }
    
    public synchronized Account accountByMac(String mac)
    {
        for (Account a : accounts.values())
        {
            if (mac.length() > 0 && mac.equals(a.mac))
            {
                return a;
            }
        }
        return null;
    }
    
    /** Creates an account; the password is its plain text. */
    public synchronized Account addAccount(String userName, String password)
    {
        Account a = new Account();
        a.userId = nextUserId++;
        a.userName = userName;
        a.password = md5(password);
        a.nickName = userName;
        accounts.put(userName, a);
        return a;
    }
    
    // ---- replies ------------------------------------------------------------------------------
    
    public static String ok(String data)
    {
        return "{\"result\":1,\"data\":" + data + "}";
    }
    
    public static String fail(String msg)
    {
        return "{\"result\":0,\"msg\":" + quote(msg) + "}";
    }
    
    /** A JSON object of name/value pairs; strings are quoted, numbers and nested JSON are not. */
    public static String obj(Object... pairs)
    {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2)
        {
            if (i > 0)
            {
                sb.append(',');
            }
            sb.append(quote((String) pairs[i])).append(':');
            Object v = pairs[i + 1];
            sb.append(v instanceof String ? quote((String) v) : String.valueOf(v));
        }
        return sb.append('}').toString();
    }
    
    /** Marks text that obj() puts in as it is (nested objects, arrays). */
    public static Object raw(final String json)
    {
        return new Object()
        {
            @Override
            public String toString()
            {
                return json;
            }
        };
    }
    
    static String quote(String s)
    {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray())
        {
            if (c == '"' || c == '\\')
            {
                sb.append('\\').append(c);
            }
            else if (c < 0x20)
            {
                sb.append(String.format("\\u%04x", (int) c));
            }
            else
            {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
    
    public static String md5(String text)
    {
        try
        {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")))
            {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }
    
    /** Splits a value whose last n characters are hex digits glued on: {head, tail}, or null. */
    public static String[] splitTail(String value, int n)
    {
        if (value.length() < n || !value.substring(value.length() - n).matches("[0-9a-f]+"))
        {
            return null;
        }
        return new String[] { value.substring(0, value.length() - n), value.substring(value.length() - n) };
    }
    
    /** The account a request names by userId (with n hex digits glued on), if its session matches. */
    Account sessionAccount(String userIdValue, int n, String[] out)
    {
        String[] parts = splitTail(userIdValue, n);
        if (parts == null)
        {
            return null;
        }
        Account a = accountById(parts[0]);
        if (a == null || a.sessionId.length() == 0 || !parts[1].endsWith(md5(a.sessionId)))
        {
            return null;
        }
        out[0] = parts[1];
        return a;
    }
    
    String avatarUrl(int photo)
    {
        return photo > 0 ? baseUrl() + "/avatar/" + photo + ".png" : "";
    }
    
    // ---- the sign-in and account requests -----------------------------------------------------
    
    private void addAccountHandlers()
    {
        register("eGameVersionCheck", r -> {
            String mac = r.get("mac");
            if (mac.length() == 0)
            {
                mac = md5(r.get("androidId") + "/" + r.get("deviceId")).substring(0, 12);
            }
            return ok(obj("mac", mac, "version", "2.2.6", "build", "sdk20130509re2681", "url", "", "updesc", ""));
        });
        register("accountCheckRegister", r -> {
            Account a = accountByMac(r.get("mac"));
            return a == null ? ok(obj("isRegister", "N"))
                : ok(obj("isRegister", "Y", "userName", a.userName, "userId", a.userId));
        });
        register("accountQuickRegister", r -> {
            String mac = r.get("mac");
            if (mac.length() == 0)
            {
                return fail("缺少设备标识");
            }
            Account a = accountByMac(mac);
            if (a == null)
            {
                String name = "j7" + mac.substring(0, Math.min(8, mac.length()));
                // A quick account's password is its user name.
                a = addAccount(name, name);
                a.mac = mac;
            }
            return ok(obj("userName", a.userName, "userId", a.userId));
        });
        register("accountLogin", r -> {
            String[] parts = splitTail(r.get("userName"), 32);
            Account a = parts == null ? null : account(parts[0]);
            if (a == null || !a.password.equals(parts[1]))
            {
                return fail("用户名或密码错误");
            }
            a.sessionId = UUID.randomUUID().toString().replace("-", "");
            return ok(obj("sex", a.sex, "photo", a.photo, "photoUrl", avatarUrl(a.photo), "nickName", a.nickName,
                "phoneNumber", "", "isPayPwd", a.payPassword.length() > 0 ? 1 : 0,
                "isPWDProtection", a.protection.length() > 0 ? 1 : 0, "sessionId", a.sessionId,
                "userName", a.userName, "userId", a.userId));
        });
        register("accountLogout", r -> {
            Account a = accountById(r.get("userId"));
            if (a != null)
            {
                a.sessionId = "";
            }
            return ok(obj("success", a != null ? "Y" : "N"));
        });
        register("accountRegister", r -> {
            String[] parts = splitTail(r.get("userName"), 32);
            if (parts == null || parts[0].length() == 0)
            {
                return fail("用户名不能为空");
            }
            synchronized (this)
            {
                if (account(parts[0]) != null)
                {
                    return fail("用户名已存在");
                }
                Account a = addAccount(parts[0], "");
                a.password = parts[1];
                a.nickName = r.get("nickName");
                return ok(obj("userId", a.userId, "userName", a.userName));
            }
        });
        register("accountEdit", r -> {
            Account a = accountById(r.get("userId"));
            String photo = r.get("photo");
            if (a == null || a.sessionId.length() == 0 || photo.length() < 2)
            {
                return fail("修改失败");
            }
            // "photo" carries the avatar id with the one-digit sex glued on.
            a.photo = Integer.parseInt(photo.substring(0, photo.length() - 1));
            a.sex = Integer.parseInt(photo.substring(photo.length() - 1));
            a.nickName = r.get("nickName");
            return ok(obj());
        });
        register("accountPwdChange", r -> {
            String[] parts = splitTail(r.get("type"), 128);
            Account user = accountById(r.get("userId"));
            if (parts == null || user == null || user.sessionId.length() == 0)
            {
                return fail("请重新登录");
            }
            String type = parts[0];
            String old = parts[1].substring(0, 32);
            String fresh = parts[1].substring(64, 96);
            String session = md5(user.sessionId);
            if (!parts[1].substring(32, 64).equals(session) || !parts[1].substring(96).equals(session))
            {
                return fail("请重新登录");
            }
            if ("1".equals(type))
            {
                if (!user.payPassword.equals(old))
                {
                    return fail("原支付密码错误");
                }
                user.payPassword = fresh;
            }
            else
            {
                if (!user.password.equals(old))
                {
                    return fail("原密码错误");
                }
                user.password = fresh;
            }
            return ok(obj());
        });
        register("accountPayPwd", r -> {
            String[] hex = new String[1];
            Account a = sessionAccount(r.get("userId"), 64, hex);
            if (a == null)
            {
                return fail("请重新登录");
            }
            a.payPassword = hex[0].substring(0, 32);
            return ok(obj());
        });
        register("accountPwdProtect", r -> {
            Account a = accountById(r.get("userId"));
            String qa = r.get("PWDProtection");
            if (a == null || a.sessionId.length() == 0 || qa.indexOf('?') <= 0 || qa.endsWith("?"))
            {
                return fail("设置失败");
            }
            a.protection = qa;
            return ok(obj());
        });
        register("accountBalance", r -> {
            Account a = accountById(r.get("userId"));
            return a == null ? fail("用户不存在") : ok(obj("balance", a.balance));
        });
        register("getAvatarList", r -> {
            StringBuilder male = new StringBuilder("[");
            StringBuilder female = new StringBuilder("[");
            for (int i = 1; i <= MALE_AVATARS + FEMALE_AVATARS; i++)
            {
                StringBuilder list = i <= MALE_AVATARS ? male : female;
                list.append(list.length() > 1 ? "," : "").append(obj("url", avatarUrl(i), "avatarId", i));
            }
            return ok(obj("maleList", raw(male + "]"), "femaleList", raw(female + "]")));
        });
    }
    
    // ---- plumbing -----------------------------------------------------------------------------
    
    private void dispatch(HttpExchange exchange) throws IOException
    {
        Request request = new Request();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null)
        {
            for (String pair : query.split("&"))
            {
                int eq = pair.indexOf('=');
                if (eq > 0)
                {
                    request.params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        request.body = new String(readAll(exchange.getRequestBody()), "UTF-8");
        if (request.get("method").equals("downloadApp"))
        {
            content.download(exchange, request);
            return;
        }
        Handler handler;
        synchronized (this)
        {
            handler = handlers.get(request.get("method"));
        }
        String reply;
        int status = 200;
        try
        {
            reply = handler == null ? fail("unknown method " + request.get("method")) : handler.handle(request);
        }
        catch (Exception e)
        {
            status = 500;
            reply = fail(String.valueOf(e));
        }
        send(exchange, status, "application/json; charset=utf-8", reply.getBytes("UTF-8"));
    }
    
    /** /avatar/<id>.png: a plain square, blue for the male ids, red for the female ones. */
    private void avatar(HttpExchange exchange) throws IOException
    {
        String name = exchange.getRequestURI().getPath().replaceAll(".*/", "").replace(".png", "");
        int id = name.matches("\\d+") ? Integer.parseInt(name) : 0;
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int shade = 80 + 40 * (id % MALE_AVATARS);
        Color color = id <= MALE_AVATARS ? new Color(40, 60, shade) : new Color(shade, 40, 60);
        for (int x = 0; x < 48; x++)
        {
            for (int y = 0; y < 48; y++)
            {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        send(exchange, 200, "image/png", out.toByteArray());
    }
    
    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }
    
    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
