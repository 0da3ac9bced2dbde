/*
 * A default instance with content type 0 and the copies made by withContentType all share one
 * static report address. report drops an event when no address is set or the sample draw misses.
 * Otherwise it hands the built JSON to Tracker as a POST with a JSON Content-Type.
 */
package com.tapsdk.tapad.internal.tracker.experiment;

import com.tapsdk.tapad.internal.tracker.Tracker;
import com.tapsdk.tapad.internal.tracker.experiment.event.ExperimentEventBuilder;

import java.util.Collections;

/**
 * Posts experiment events, as JSON, to the report address that the host app sets.
 */
public class ExperimentTracker {
    private static final ExperimentTracker INSTANCE = new ExperimentTracker(0);

    /**
     * Static and volatile, so one setting applies to every instance and is seen from any thread.
     */
    private static volatile String reportUrl;

    private final int contentType;

    private ExperimentTracker(int contentType) {
        this.contentType = contentType;
    }

    public static ExperimentTracker getInstance() {
        return INSTANCE;
    }

    /** While no address is set, nothing is sent. */
    public static void setReportUrl(String url) {
        reportUrl = url;
    }

    public ExperimentTracker withContentType(int contentType) {
        return new ExperimentTracker(contentType);
    }

    /** Sends the builder's sample ratio of events, in percent; Integer.MAX_VALUE sends all. */
    public void report(ExperimentEventBuilder builder) {
        String url = reportUrl;
        int ratio = builder.getSampleRatio();
        // Math.random()*100 falls in [0,100), so a ratio of 100 or more always sends and 0 or less
        // never does. A ratio of 30 sends about 30 events in 100.
        if (url == null || (ratio != Integer.MAX_VALUE && Math.random() * 100 >= ratio)) {
            return;
        }
        Tracker.getInstance().reportUrls(Collections.singletonList(url), builder.build(contentType),
                Collections.singletonMap("Content-Type", "application/json"));
    }
}
