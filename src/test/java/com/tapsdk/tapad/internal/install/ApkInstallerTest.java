/*
 * Drives ApkInstaller against a Robolectric activity and the local server. An install reports
 * install-start to the monitor URLs with their headers and starts one installer on a readable
 * content Uri. A second install is ignored while one is pending, and success is reported once the
 * result arrives. A missing file starts nothing. A file outside the download folder also starts
 * nothing and is reported as an error event, at the ad's sample ratio.
 */
package com.tapsdk.tapad.internal.install;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tapsdk.tapad.LocalServerTest;
import com.tapsdk.tapad.internal.tracker.experiment.ExperimentTracker;
import com.tapsdk.tapad.internal.utils.InstallIntentUtils;
import com.tapsdk.tapad.model.entities.AdInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApkInstallerTest extends LocalServerTest {
    private final List<Boolean> results = new ArrayList<>();
    private final AdInfo adInfo = new AdInfo();

    public ApkInstallerTest() throws Exception {
    }

    private void install(File apk) {
        // results::add records each callback result; idle runs whatever the install posted.
        ApkInstaller.install(activity, apk, adInfo, results::add);
        idle();
    }

    private File apkIn(File dir) throws Exception {
        dir.mkdirs();
        // Writes the 90000 test bytes as game.apk and returns that file.
        return Files.write(new File(dir, "game.apk").toPath(), APK).toFile();
    }

    @Test
    public void installReportsStartThenOpensInstallerOnce() throws Exception {
        adInfo.materialInfo = new AdInfo.MaterialInfo();
        adInfo.installStartMonitorUrls = new ArrayList<>(List.of(url("/start")));
        adInfo.installStartMonitorHeaders = new HashMap<>(Map.of("X-Ad", "42"));
        File apk = apkIn(InstallIntentUtils.getDownloadDir(activity));
        install(apk);
        Request request = next(5000);
        assertEquals("/start", request.path());
        assertEquals("42", request.headers().getFirst("X-Ad"));

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The intent must carry the read grant and no other flag.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, started.intent.getFlags());
        // Reading through the content Uri goes through ApkFileProvider, so this proves the
        // provider serves the exact bytes.
        assertArrayEquals(APK, activity.getContentResolver().openInputStream(started.intent.getData()).readAllBytes());

        install(apk);
        // No second installer starts while the first awaits its result, and the callback has not
        // fired yet.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(results.isEmpty());
        // -1 is Activity.RESULT_OK, which turns into a single true result.
        shadowOf(activity).receiveResult(started.intent, -1, null);
        assertEquals(List.of(true), results);
    }

    @Test
    public void missingFileStartsNoInstaller() {
        install(new File(InstallIntentUtils.getDownloadDir(activity), "none.apk"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void fileOutsideDownloadFolderIsReportedAtSampleRatio() throws Exception {
        ExperimentTracker.setReportUrl(url("/event"));
        File apk = apkIn(activity.getCacheDir());
        // sampleRatioInstall is still 0 here, so this event must be dropped.
        adInfo.trackId = "never";
        install(apk);
        // Gives any work posted by the first install time to run before the second install.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        adInfo.trackId = "always";
        adInfo.sampleRatioInstall = 100;
        install(apk);
        // Cleared so that other tests send no events to this server.
        ExperimentTracker.setReportUrl(null);

        assertNull(shadowOf(activity).getNextStartedActivity());
        // Only the second event arrives; the 300 ms poll below shows the first was never sent.
        String event = next(5000).body();
        assertTrue(event, event.contains("\"error_type\":1") && event.contains("\"track_id\":\"always\""));
        assertNull(next(300));
    }
}
