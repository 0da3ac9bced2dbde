/*
 * Base class for tests that need real HTTP. Each test instance starts a JDK HttpServer on a free
 * loopback port, queues every request for the test to poll, and stops the server after the test.
 * The Robolectric activity is built and set up at construction. idle runs the main looper's posted
 * work, which is how posted listener calls and installer results are delivered in tests.
 */
package com.tapsdk.tapad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** An activity, and an HTTP server on loopback that records requests and serves APK (404 at /missing). */
@RunWith(RobolectricTestRunner.class)
public abstract class LocalServerTest {
    public record Request(String path, Headers headers, String body) {
    }

    /**
     * 90000 bytes, so a download takes several 8192-byte reads and reports progress more than
     * once.
     */
    protected static final byte[] APK = "APK".repeat(30_000).getBytes();

    protected final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final BlockingQueue<Request> requests = new LinkedBlockingQueue<>();
    /**
     * Port 0 asks the system for a free port; url reads back the port it received.
     */
    private final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);

    protected LocalServerTest() throws IOException {
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The request is recorded before the reply is sent, so a test can poll for it even if
            // the client never reads the answer.
            requests.add(new Request(path, exchange.getRequestHeaders(), new String(exchange.getRequestBody().readAllBytes())));
            boolean found = !path.equals("/missing");
            // A length of -1 tells HttpServer that the 404 has no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? APK.length : -1);
            exchange.getResponseBody().write(found ? APK : new byte[0]);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    protected String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    protected Request next(long millis) throws InterruptedException {
        // Returns null on timeout, which tests use to assert that nothing more was sent.
        return requests.poll(millis, TimeUnit.MILLISECONDS);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
