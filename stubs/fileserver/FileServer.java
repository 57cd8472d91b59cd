/*
 * Stand-in update server for local runs and tests: a plain HTTP file server over one folder, in
 * place of the server util.MainMidlet fetches its resource set and the APK from (md5.txt,
 * bac.txt, back<path of a game file>, ad<channel>/Modao_Android.apk). GET answers a file's
 * bytes, HEAD its length; anything else under the folder is 404.
 *
 * Run: java -cp <classes> fileserver.FileServer [port [folder [host]]]
 * (defaults 8801, stubs/fileserver/www, 127.0.0.1); modao.txt's update_url points at it.
 */
package fileserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class FileServer implements HttpHandler
{
    private final File root;
    private final HttpServer server;

    public FileServer(final String host, final int port, final File root) throws IOException {
        this.root = root.getCanonicalFile();
        this.server = HttpServer.create(new InetSocketAddress(host, port), 0);
        this.server.createContext("/", this);
        this.server.start();
    }

    public int getPort() {
        return this.server.getAddress().getPort();
    }

    public void stop() {
        this.server.stop(0);
    }

    @Override
    public void handle(final HttpExchange exchange) throws IOException {
        final File file = new File(this.root, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (!file.isFile() || !file.getPath().startsWith(this.root.getPath() + File.separator)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        final byte[] body = Files.readAllBytes(file.toPath());
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(200, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            final OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    public static void main(final String[] args) throws IOException {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8801;
        final String folder = args.length > 1 ? args[1] : "stubs/fileserver/www";
        final String host = args.length > 2 ? args[2] : "127.0.0.1";
        new FileServer(host, port, new File(folder));
        System.out.println("file server on " + host + ":" + port + " serving " + folder);
    }
}
