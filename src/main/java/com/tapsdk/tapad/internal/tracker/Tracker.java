/*
 * A single-thread executor sends the URLs' requests one at a time, in the order reportUrls queued
 * them. Each request sets the given headers, writes any body as UTF-8, reads the status code and
 * logs 400 or above. Nothing is returned to the caller, so results can be seen only in the log.
 */
package com.tapsdk.tapad.internal.tracker;

import com.tapsdk.tapad.internal.utils.TapADLogger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests tracking URLs off the main thread: a GET, or a POST of the body when there is one. A
 * failed request is logged, not retried.
 */
public class Tracker {
    private static final Tracker INSTANCE = new Tracker();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static Tracker getInstance() {
        return INSTANCE;
    }

    /**
     * Each URL becomes its own task, and all tasks share the same body and headers objects.
     * Changing the map after this call can change what later tasks send.
     */
    public void reportUrls(List<String> urls, final String body, final Map<String, String> headers) {
        for (final String url : urls) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    request(url, body, headers);
                }
            });
        }
    }

    private static void request(String url, String body, Map<String, String> headers) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                // setDoOutput makes HttpURLConnection send the request as a POST.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode sends the request if nothing has been sent yet, so a GET actually
            // goes out here.
            if (connection.getResponseCode() >= 400) {
                TapADLogger.d("report " + url + " failed: HTTP " + connection.getResponseCode());
            }
            connection.disconnect();
        } catch (Exception e) {
            TapADLogger.d("report " + url + " failed: " + e);
        }
    }
}
