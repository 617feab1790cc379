// Stand-in for the Growthy analytics server: accepts the posts, logs each path and body, answers 200
// for a JSON body and 400 otherwise.
package com.linecorp.growthy.server;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class GrowthyServer {
    /** One "path body" line for each post received. */
    public final BlockingQueue<String> log = new LinkedBlockingQueue<>();
    private final HttpServer server;

    public GrowthyServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String line = exchange.getRequestURI().getPath() + " " + body;
            System.out.println("GrowthyServer: " + line);
            log.add(line);
            int status = 200;
            try {
                new JSONObject(body);
            } catch (JSONException e) {
                status = 400;
            }
            byte[] answer = (status == 200 ? "{}" : "{\"error\":\"not JSON\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
