/*
 * Stand-in for the BeAudience API server, on the JDK's HTTP server: coverage answers covered, with a
 * configuration and opt-in texts, for the countries it was started with; a POST is accepted. Each
 * request is recorded and printed as "resource body" (for coverage, its query).
 * Run: java stubs/server/ApiServer.java PORT COUNTRIES (e.g. 8080 US,IT)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApiServer {

    private static final String COVERED = "{\"covered\":true,\"configuration\":{\"tloo\":1},\"texts\":{\"en\":{\"popup\":"
            + "{\"message\":\"Share your location to get offers near you?\",\"confirmButton\":\"Yes\",\"cancelButton\":\"No\"}}}}";

    private final HttpServer server;
    private final List<String> coveredCountries;
    private final List<String> received = new CopyOnWriteArrayList<>();

    /** Starts on 127.0.0.1 at the port (0: a free one), covering the given country codes. */
    public ApiServer(int port, String... coveredCountries) throws IOException {
        this.coveredCountries = Arrays.asList(coveredCountries);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public List<String> getReceived() {
        return received;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String resource = path.substring(path.lastIndexOf('/') + 1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] answer = new byte[0];
        int status = "POST".equals(exchange.getRequestMethod()) ? 200 : 405;

        if ("coverage".equals(resource)) {
            body = String.valueOf(exchange.getRequestURI().getQuery());
            boolean covered = coveredCountries.contains(body.replace("country=", ""));
            answer = (covered ? COVERED : "{\"covered\":false}").getBytes(StandardCharsets.UTF_8);
            status = 200;
        }
        received.add(resource + " " + body);
        System.out.println(resource + " " + body);

        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("BeAudience API stub on " + new ApiServer(Integer.parseInt(args[0]), args[1].split(",")).getUrl());
    }
}
