/*
 * Stand-in for the game's score server, which is not here: a plain HTTP server on localhost
 * that keeps the uploads in memory. An upload is the request body "user id|score|phone". The
 * first upload it receives is answered "03"; each later one "name|score#name|score...%text%rank":
 * the five best uploads, best first, a short text, and the rank of this upload.
 * Start: java stubs/server/ScoreServer.java [port]   (port 8080 unless given)
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer implements HttpHandler {
    static final String TEXT = "\u672c\u5468\u6392\u884c\u699c";
    private HttpServer server;
    private Vector names = new Vector();
    private Vector scores = new Vector();

    public static ScoreServer start(int port) throws IOException {
        ScoreServer scoreServer = new ScoreServer();
        scoreServer.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        scoreServer.server.createContext("/", scoreServer);
        scoreServer.server.start();
        return scoreServer;
    }

    public int port() {
        return this.server.getAddress().getPort();
    }

    public void stop() {
        this.server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ScoreServer scoreServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("score server on http://localhost:" + scoreServer.port() + "/score");
    }

    public void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            body.write(b);
        }
        int status = 200;
        String reply;
        try {
            reply = answer(new String(body.toByteArray(), "UTF-8"));
        } catch (RuntimeException e) {
            status = 400;
            reply = "";
        }
        byte[] bytes = reply.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    synchronized String answer(String upload) {
        int bar = upload.indexOf('|');
        String name = upload.substring(0, bar);
        int score = Integer.parseInt(upload.substring(bar + 1, upload.indexOf('|', bar + 1)));
        boolean first = this.names.isEmpty();
        int rank = 0;
        while (rank < this.scores.size() && ((Integer) this.scores.elementAt(rank)).intValue() >= score) {
            rank++;
        }
        this.names.insertElementAt(name, rank);
        this.scores.insertElementAt(new Integer(score), rank);
        if (first) {
            return "03";
        }
        StringBuffer reply = new StringBuffer();
        for (int i = 0; i < this.names.size() && i < 5; i++) {
            if (i > 0) {
                reply.append('#');
            }
            reply.append(this.names.elementAt(i)).append('|').append(this.scores.elementAt(i));
        }
        return reply.append('%').append(TEXT).append('%').append(rank + 1).toString();
    }
}
