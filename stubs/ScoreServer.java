// A stand-in for Cupidity's score server, which can't be had here. It keeps each score that
// scoresubmission.asp receives (name, score, email, country, UID) in memory and answers
// globalhighscore1.asp with the asker's rank and the best ten, in the form MainCanvas.loadRankings
// reads. The game reaches it, URLs unchanged, through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
// Run: java stubs/ScoreServer.java <port>
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer {

    // each entry: name, score, email, country, UID
    final List<String[]> entries = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("score server stand-in on 127.0.0.1:" + args[0]);
    }

    static ScoreServer start(int port) throws IOException {
        ScoreServer scores = new ScoreServer();
        scores.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        scores.server.createContext("/backend/scoresubmission.asp", scores::submit);
        scores.server.createContext("/backend/globalhighscore1.asp", scores::board);
        scores.server.start();
        return scores;
    }

    void stop() {
        server.stop(0);
    }

    private void submit(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String[] entry = {query.get("name"), query.get("score"), query.get("email"), query.get("country"), query.get("UID")};
        entries.add(entry);
        System.out.println("score: " + String.join(" ", entry));
        answer(exchange, "OK");
    }

    // lines end with "~~" and a line's score follows its '-'; the first line is the asker's rank
    private void board(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        List<String[]> ranked = new ArrayList<>(entries);
        ranked.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
        // the game sends a submitted name with '_' for each space
        String name = query.get("name").replace(' ', '_');
        String rank = "not ranked yet-";
        for (int i = 0; i < ranked.size(); i++) {
            if (ranked.get(i)[0].equals(name) && ranked.get(i)[2].equals(query.get("email"))) {
                rank = "your rank is " + (i + 1);
                break;
            }
        }
        StringBuilder text = new StringBuilder(rank).append("~~");
        for (int i = 0; i < Math.min(10, ranked.size()); i++) {
            text.append(i + 1).append(". ").append(ranked.get(i)[0]).append('-').append(ranked.get(i)[1]).append("~~");
        }
        answer(exchange, text.toString());
    }

    private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            int split = pair.indexOf('=');
            query.put(pair.substring(0, split), URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
        }
        return query;
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] body = text.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
