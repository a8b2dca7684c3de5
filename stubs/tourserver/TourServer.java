/*
 * Stand-in for the tour data server, which cannot be had here: serves the files of a folder.
 *   data?id=I&type=T&datatype=D  -> data/I_T_D.zip   (a tour's data package)
 *   image?type=N&md5=M           -> image/M          (an image, named by its md5)
 *   any other path               -> that file
 * "Range: bytes=N-" is answered with 206 and the rest of the file; a missing file with 404.
 * Start: java -cp target/classes tourserver.TourServer <folder> <port>   (port 0: any free port)
 */
package tourserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class TourServer implements HttpHandler {
    private final File root;
    private final HttpServer server;

    public TourServer(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this);
        // one thread a request, so that a stalled download does not hold up the others
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<String, String>();
        String rawQuery = exchange.getRequestURI().getQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        File file;
        if (path.equals("/data")) {
            file = new File(root, "data/" + query.get("id") + "_" + query.get("type") + "_" + query.get("datatype") + ".zip");
        } else if (path.equals("/image")) {
            file = new File(root, "image/" + query.get("md5"));
        } else {
            file = new File(root, path);
        }
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        long start = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        boolean partial = range != null && range.matches("bytes=\\d+-");
        if (partial) {
            start = Long.parseLong(range.substring(6, range.length() - 1));
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + start + "-" + (file.length() - 1) + "/" + file.length());
        }
        RandomAccessFile in = new RandomAccessFile(file, "r");
        in.seek(start);
        exchange.sendResponseHeaders(partial ? 206 : 200, file.length() - start);
        OutputStream out = exchange.getResponseBody();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        out.close();
    }

    public static void main(String[] args) throws IOException {
        TourServer server = new TourServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Tour server on http://localhost:" + server.getPort() + "/ serving " + args[0]);
    }
}
