/*
 * Runs AsyncTaskManager's HTTP requests against a local HttpServer or a bare socket. A listener
 * writes each outcome into a one-slot answer, recording a null response as the text "null".
 * request() clears that slot, starts the request with fixed headers and polls until the listener
 * fires, so requests run one after another. One test records what the server receives for a GET
 * and a POST. The other counts connection attempts on a socket that closes each connection without
 * answering.
 */
package com.drarora.cocbasecopy.taskmanager;

import static com.drarora.cocbasecopy.Screens.*;
import static org.junit.Assert.*;

import com.drarora.cocbasecopy.taskmanager.AsyncTaskManager.HttpQueryMethod;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskManagerTest {

    /**
     * A code-1 response with one TH level 9 layout. When a request has parsing on, this layout
     * becomes visible through db().isAvailable("TH", 9).
     */
    private static final String LAYOUTS = "{\"code\":1,\"layouts\":[{\"id\":31,\"hall_type\":\"TH\",\"level\":9,"
            + "\"category\":\"War\",\"image_url\":\"http://x/31.png\",\"thumb_url\":\"http://x/t31.png\","
            + "\"upload_time_epoch\":5}]}";

    private HttpServer server;
    private final List<String> seen = new ArrayList<>();
    /**
     * A one-element array lets the lambda listener write the result. Null means not answered yet,
     * which is why a null response is stored as "null": polling can still end.
     */
    private final String[] answer = new String[1];
    private final OnHttpTaskCompleteListener listener = (type, response) -> answer[0] = response == null ? "null" : response;

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
        // Parsed responses write to the database, so its connection is closed after each test.
        db().closeConnecion();
    }

    private String request(HttpQueryMethod method, String url, JSONObject json, boolean parse) throws Exception {
        answer[0] = null;
        AsyncTaskManager.getInstance().performHttpRequest(app(), listener, method, url, json,
                HttpQueries.getHeaders(new String[]{"token", "IN", "com.example"}),
                HttpQueryType.QueryTownhallLayouts, parse);
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void getAndPostCarryTheHeadersAndGiveTheBody() throws Exception {
        // Port 0 asks the system for a free loopback port, and the real port is read back from
        // getAddress to build the URLs.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The handler runs on the server's own threads, so additions to the list are
            // synchronized on it.
            synchronized (seen) {
                seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body + " "
                        + exchange.getRequestHeaders().getFirst("Authorization") + " "
                        + exchange.getRequestHeaders().getFirst("XS-Country") + " "
                        + exchange.getRequestHeaders().getFirst("XS-Package") + " "
                        + exchange.getRequestHeaders().getFirst("Accept-Language") + " "
                        + exchange.getRequestHeaders().getFirst("Accept"));
            }
            // Every path gets a 200 status and the same LAYOUTS body, so each request should
            // return exactly that string.
            byte[] out = LAYOUTS.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        String lang = java.util.Locale.getDefault().getLanguage();

        assertEquals(LAYOUTS, request(HttpQueryMethod.GET, base + "/TH/9", new JSONObject(), true));
        assertTrue(db().isAvailable("TH", 9));
        assertEquals(LAYOUTS, request(HttpQueryMethod.POST, base + "/post", new JSONObject().put("a", 1), false));
        // The GET carries no body, hence the two spaces between the URI and the token.
        // Accept-Language follows the default locale's language, and Accept asks for UTF-8 JSON.
        assertEquals("GET /TH/9  token IN com.example " + lang + " application/json; charset=utf-8", seen.get(0));
        assertEquals("POST /post {\"a\":1} token IN com.example " + lang + " application/json; charset=utf-8",
                seen.get(1));
    }

    @Test
    public void aFailingAddressGivesNullAfterThreeTries() throws Exception {
        // A backlog of 10 on loopback. The thread below accepts each connection and closes it at
        // once, so every attempt fails and is counted.
        final ServerSocket socket = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        final AtomicInteger tries = new AtomicInteger();
        Thread closer = new Thread(() -> {
            while (!socket.isClosed()) {
                // try-with-resources closes each accepted socket immediately. Exceptions are
                // swallowed, including the one accept throws once the server socket closes, so the
                // loop ends on isClosed.
                try (Socket client = socket.accept()) {
                    tries.incrementAndGet();
                } catch (Exception ignored) {
                }
            }
        });
        closer.start();
        String url = "http://127.0.0.1:" + socket.getLocalPort() + "/TH/5";
        try {
            assertEquals("null", request(HttpQueryMethod.GET, url, new JSONObject(), true));
            // Three connections per failed request: the GET brings the count to 3 and the POST
            // brings it to 6, so both methods make three attempts before the listener gets null.
            assertEquals(3, tries.get());
            assertEquals("null", request(HttpQueryMethod.POST, url, new JSONObject(), false));
            assertEquals(6, tries.get());
        } finally {
            // Closing the server socket makes the blocked accept throw, which ends the closer
            // thread's loop.
            socket.close();
        }
    }
}
