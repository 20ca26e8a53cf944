import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's online score server, on the JDK's own HTTP server, for this machine
 * only. It keeps in memory the scores and names it is sent and answers GameState's two requests:
 * action=top (score, count) records the score and returns the top rows; action=submit (name, city,
 * score) records the name and tells its rank. Replies are lines of '|'-separated fields, the first
 * being "true" or "false" and a message. Run: java stubs/ScoreServer.java PORT
 */
public class ScoreServer {
    static final List<String[]> entries = new ArrayList<String[]>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8777;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/score", ScoreServer::handle);
        server.start();
        System.out.println("Score server on http://localhost:" + port + "/score");
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String reply;
        synchronized (entries) {
            reply = answer(query);
        }
        byte[] body = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static String answer(Map<String, String> query) {
        String action = query.getOrDefault("action", "");
        String name = query.getOrDefault("name", "").trim();
        int score;
        try {
            score = Integer.parseInt(query.getOrDefault("score", "").trim());
        } catch (NumberFormatException e) {
            return "false|Score is not a number.";
        }
        if (action.equals("top")) {
            int count;
            try {
                count = Integer.parseInt(query.getOrDefault("count", "").trim());
            } catch (NumberFormatException e) {
                return "false|Count is not a number.";
            }
            int rank = add("", query.getOrDefault("city", ""), score);
            StringBuilder reply = new StringBuilder("true|Your rank: " + rank);
            for (int i = 0; i < count && i < entries.size(); i++) {
                String[] entry = entries.get(i);
                reply.append('\n').append(i + 1).append('|').append(entry[0]).append('|').append(entry[2]);
            }
            return reply.toString();
        }
        if (action.equals("submit")) {
            if (name.isEmpty()) {
                return "false|Please enter a name.";
            }
            int rank = add(name, query.getOrDefault("city", "").trim(), score);
            return "true|Thank you " + name + ", your rank is " + rank + ".";
        }
        return "false|Unknown request.";
    }

    /** Keeps the entries in descending score order and returns the new one's rank, from 1. */
    static int add(String name, String city, int score) {
        int at = 0;
        while (at < entries.size() && Integer.parseInt(entries.get(at)[2]) >= score) {
            at++;
        }
        entries.add(at, new String[]{name, city, String.valueOf(score)});
        return at + 1;
    }

    static Map<String, String> parse(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<String, String>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }
}
