/*
 * Launches the system package installer for a downloaded APK from a fragment and reports the
 * outcome through an ApkInstaller.InstallCallback. startInstall ignores calls within one second of
 * the last accepted one, then posts work that reports install-start monitor URLs, saves the
 * callback, builds a content URI and starts the install intent. Failures to build the URI or start
 * the activity are reported to ExperimentTracker and are not thrown. The saved callback is
 * answered later from onActivityResult or onStop, so it can be called more than once.
 */
package com.tapsdk.tapad.internal.install;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

import com.tapsdk.tapad.internal.tracker.Tracker;
import com.tapsdk.tapad.internal.tracker.experiment.ExperimentTracker;
import com.tapsdk.tapad.internal.tracker.experiment.event.ExperimentEventBuilder;
import com.tapsdk.tapad.internal.utils.InstallIntentUtils;
import com.tapsdk.tapad.internal.utils.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.io.File;

public class InstallFragment extends Fragment {
    public static final String TAG = "InstallFragment";

    private ApkInstaller.InstallCallback callback;

    public static final int REQUEST_INSTALL = 1;

    /**
     * -1 means no install has been accepted yet; otherwise it holds the
     * SystemClock.elapsedRealtime value of the last accepted call.
     */
    private volatile long lastInstallTime = -1;

    /**
     * 使用 intent 安装
     */
    public void startInstall(final ApkInstaller.InstallCallback callback,
                             final File apkFile,
                             final AdInfo adInfo) {
        // Debounce: an accepted call at 5000 ms elapsed blocks a call at 5800 ms (difference 800
        // <= 1000), but a call at 6100 ms goes through.
        if (lastInstallTime != -1 &&
                SystemClock.elapsedRealtime() - lastInstallTime <= 1 * 1000) {
            return;
        }
        // The timestamp is taken before the posted work runs, so a second tap during that delay is
        // already blocked.
        lastInstallTime = SystemClock.elapsedRealtime();
        // new Handler() binds to the calling thread's Looper, so the caller needs one. The body
        // runs after the current message has finished.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Uri uri;

                if (adInfo != null && adInfo.appInfo != null) {
                    // start install
                    TapADLogger.d("startInstall " + adInfo.appInfo.packageName);
                }

                // startActivity 之前先上报安装开始监测
                if (null != adInfo && null != adInfo.installStartMonitorUrls
                        && adInfo.installStartMonitorUrls.size() > 0) {
                    // Monitor URLs go out before the file check, so they are reported even when
                    // the APK is missing.
                    Tracker.getInstance().reportUrls(adInfo.installStartMonitorUrls,
                            null,
                            adInfo.getInstallStartMonitorHeaderListWrapper());
                }

                // The callback is saved before the file check, so onStop can still answer it when
                // no install starts.
                InstallFragment.this.callback = callback;

                if (apkFile == null || !apkFile.exists()) {
                    return;
                }

                Context context = getContext();

                String trackId = null;
                // These values stand in when adInfo is null.
                long spaceId = Long.MAX_VALUE;
                int installSampleRatio = Integer.MAX_VALUE;

                if (null != adInfo) {
                    trackId = adInfo.trackId;
                    spaceId = adInfo.spaceId;
                    installSampleRatio = adInfo.sampleRatioInstall;

                    // A ratio outside 0..100 is treated the same as having no adInfo. For example,
                    // 150 becomes Integer.MAX_VALUE, while 30 is kept.
                    if (installSampleRatio < 0 || installSampleRatio > 100) {
                        installSampleRatio = Integer.MAX_VALUE;
                    }
                }

                try {
                    uri = InstallIntentUtils.getUriForFile(context, apkFile);
                } catch (Throwable e) {
                    // A URI failure is reported with error type 1, and a failure to start the
                    // activity with error type 2. Both use code "1" and the same content type.
                    ExperimentEventBuilder builder = new ExperimentEventBuilder()
                            .setErrorType(1)
                            .setSpaceId(spaceId)
                            .setTrackId(trackId)
                            .setErrorMessage(e.getMessage())
                            .setCode("1")
                            .setSampleRatio(installSampleRatio);
                    ExperimentTracker.getInstance()
                            .withContentType(268435471)
                            .report(builder);
                    return;
                }

                if (null != uri) {
                    // intent install
                    Intent intent = InstallIntentUtils.buildInstallIntent(uri);
                    try {
                        // The result comes back to onActivityResult tagged with REQUEST_INSTALL.
                        startActivityForResult(intent, REQUEST_INSTALL);
                    } catch (Throwable e) {
                        ExperimentEventBuilder builder = new ExperimentEventBuilder()
                                .setErrorType(2)
                                .setSpaceId(spaceId)
                                .setTrackId(trackId)
                                .setErrorMessage(e.getMessage())
                                .setCode("1")
                                .setSampleRatio(installSampleRatio);
                        ExperimentTracker.getInstance()
                                .withContentType(268435471)
                                .report(builder);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TapADLogger.d("InstallFragment onActivityResult callback000:" + requestCode);
        if (requestCode == REQUEST_INSTALL) {
            TapADLogger.d("InstallFragment onActivityResult callback111");
            if (null != callback) {
                callback.onResult(true);
                return;
            }
        }

        if (null != callback) {
            callback.onResult(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != callback) {
            TapADLogger.d("InstallFragment onStop callback onResult");

            callback.onResult(true);
        }
    }
}
