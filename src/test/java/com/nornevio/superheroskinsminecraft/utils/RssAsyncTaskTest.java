/*
 * Checks RssAsyncTask end to end over real HTTP: a local server serves a fixed feed body, the task
 * runs to completion, and the main looper is idled so its result reaches the IAsyncTask callbacks,
 * which record into loaded and connectionProblem. A well-formed feed should yield its items in
 * order. A refused connection and an unparsable feed should both reach onConnectionInternet with
 * nothing loaded.
 */
package com.nornevio.superheroskinsminecraft.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nornevio.superheroskinsminecraft.interfaces.IAsyncTask;
import com.nornevio.superheroskinsminecraft.models.rss.RSSEntry;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RssAsyncTaskTest {
    private HttpServer server;
    private List<RSSEntry> loaded;
    private boolean connectionProblem;

    /**
     * Stops the server the test started, if any, without waiting.
     */
    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private String serve(String body) throws Exception {
        // Port 0 lets the system pick a free loopback port, and the returned URL uses the port
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/feed", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Sends a fixed-length 200 response whose body is exactly the UTF-8 bytes of the
            // string.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/feed";
    }

    private void load(String url) throws Exception {
        // Both are reset first, so each call's assertions see only that call's callbacks.
        loaded = null;
        connectionProblem = false;
        RssAsyncTask task = new RssAsyncTask(url, new IAsyncTask() {
            @Override public void onLoadFinished(List<RSSEntry> items) {
                loaded = items;
            }

            @Override public void onConnectionInternet() {
                connectionProblem = true;
            }
        }, RuntimeEnvironment.getApplication());
        task.execute();
        // get blocks until the background work ends; the idle then runs the result step queued on
        // the main looper, where the callbacks fire.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void feedItemsReachOnLoadFinishedInOrder() throws Exception {
        load(serve("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel>"
                + "<title>Skins</title><link>http://example.org/</link>"
                + "<item><title>First</title><link>http://example.org/1</link><description>One</description></item>"
                + "<item><title>Second</title><link>http://example.org/2</link></item>"
                + "</channel></rss>"));

        // The channel's own title and link produce no entry, so two items give two entries; the
        // second item has no description, so that field stays unset.
        assertEquals(2, loaded.size());
        assertEquals("First", loaded.get(0).getTitle());
        assertEquals("http://example.org/1", loaded.get(0).getLink());
        assertEquals("One", loaded.get(0).getDescription());
        assertEquals("Second", loaded.get(1).getTitle());
        assertEquals("http://example.org/2", loaded.get(1).getLink());
    }

    @Test
    public void failuresReachOnConnectionInternet() throws Exception {
        int closedPort;
        // Binding and then closing a socket yields a local port that nothing listens on, so the
        // request is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        load("http://127.0.0.1:" + closedPort + "/feed");
        assertTrue("nothing listens", connectionProblem);
        assertNull(loaded);

        // The title tag is never closed, so parsing fails.
        load(serve("<rss><channel><item><title>Broken</channel></rss>"));
        assertTrue("malformed feed", connectionProblem);
        assertNull(loaded);
    }
}
