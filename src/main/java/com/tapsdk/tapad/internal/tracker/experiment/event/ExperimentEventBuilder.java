/*
 * Builds one experiment event as a JSON object through chained setters, plus a sample ratio that
 * stays outside the JSON. build adds content_type and returns the text. The builder keeps its
 * fields, so setting a name again replaces the earlier value.
 */
package com.tapsdk.tapad.internal.tracker.experiment.event;

import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentEventBuilder {
    private final JSONObject event = new JSONObject();

    /**
     * The default sends every event, since ExperimentTracker skips sampling for Integer.MAX_VALUE.
     */
    private int sampleRatio = Integer.MAX_VALUE;

    public ExperimentEventBuilder setErrorType(int errorType) {
        return put("error_type", errorType);
    }

    public ExperimentEventBuilder setSpaceId(long spaceId) {
        return put("space_id", spaceId);
    }

    public ExperimentEventBuilder setTrackId(String trackId) {
        return put("track_id", trackId);
    }

    public ExperimentEventBuilder setErrorMessage(String errorMessage) {
        // A null message removes error_message, because the Android JSONObject.put removes a name
        // mapped to null.
        return put("error_message", errorMessage);
    }

    public ExperimentEventBuilder setCode(String code) {
        return put("code", code);
    }

    public ExperimentEventBuilder setSampleRatio(int sampleRatio) {
        this.sampleRatio = sampleRatio;
        return this;
    }

    public int getSampleRatio() {
        return sampleRatio;
    }

    public String build(int contentType) {
        // Calling build again just rewrites content_type and returns the whole object again.
        return put("content_type", contentType).event.toString();
    }

    private ExperimentEventBuilder put(String name, Object value) {
        try {
            event.put(name, value);
        } catch (JSONException e) {
            // Only non-finite numbers are refused.
        }
        return this;
    }
}
