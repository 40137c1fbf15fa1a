/*
 * Stand-in for the studio's word server, which can't be had here. It takes the form POSTs that
 * SmartDictionary.tryToSendWordsOnline sends (uid, type, words), prints each and answers 200.
 * Start: java stubs/server/wordserver/WordServer.java [port]   (8080 if none is given)
 * The app keeps its address; a run points it here through the JVM's http.proxyHost and
 * http.proxyPort, which Volley's HttpURLConnection honours.
 */
package wordserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public class WordServer {

    public static HttpServer start(int port, PrintStream log) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = new TreeMap<>();
            try (InputStream body = exchange.getRequestBody()) {
                for (String pair : new String(body.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    String[] keyValue = pair.split("=", 2);
                    if (keyValue.length == 2)
                        form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
                }
            }
            log.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + form);
            log.flush();
            byte[] answer = "OK".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port, new PrintStream(System.out, true, StandardCharsets.UTF_8));
        System.out.println("word server stand-in listening on 127.0.0.1:" + port);
    }
}
