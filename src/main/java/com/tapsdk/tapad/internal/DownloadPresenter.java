/*
 * Runs one ad's APK through download, pause, retry and install as a small state machine.
 * onInteractionClick picks the action from the current state. A download runs on its own thread,
 * writes the package-named file into the SDK's download folder and reports whole-percent progress.
 * The install goes through ApkInstaller. Every state change and progress step is posted to the
 * main looper, so listeners always run on the main thread, and a download thread stops itself once
 * downloadThread no longer points at it.
 */
package com.tapsdk.tapad.internal;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.tapsdk.tapad.internal.install.ApkInstaller;
import com.tapsdk.tapad.internal.utils.InstallIntentUtils;
import com.tapsdk.tapad.internal.utils.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Downloads the ad's APK and installs it: the logic behind the banner's interaction button. */
public class DownloadPresenter {
    /**
     * The banner uses these values as indexes into its word array, so their values and order must
     * match that array.
     */
    public static final int STATE_IDLE = 0, STATE_DOWNLOADING = 1, STATE_PAUSED = 2, STATE_DOWNLOADED = 3,
            STATE_FAILED = 4, STATE_INSTALLED = 5;

    private final Activity activity;
    private final AdInfo adInfo;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a listener added from any thread never disturbs a notification loop
     * running on the main thread.
     */
    private final List<DownloadStateListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Volatile because the download thread writes state and progress while the main thread reads
     * them.
     */
    private volatile int state = STATE_IDLE;
    private volatile int progress;
    /** The running download's thread; a pause sets it to null, which ends that download. */
    private volatile Thread downloadThread;

    public DownloadPresenter(Activity activity, AdInfo adInfo) {
        this.activity = activity;
        this.adInfo = adInfo;
    }

    public void addDownloadStateListener(DownloadStateListener listener) {
        listeners.add(listener);
    }

    public int getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Derived on each call: for package "game" it is filesDir/tapad_apk/game.apk. A null appInfo
     * throws NullPointerException.
     */
    public File getApkFile() {
        return new File(InstallIntentUtils.getDownloadDir(activity), adInfo.appInfo.packageName + ".apk");
    }

    /** A tap on the interaction button: downloads, pauses, installs, or, once installed, nothing. */
    public void onInteractionClick() {
        if (state == STATE_DOWNLOADING) {
            // The field is cleared and the thread is not interrupted, so the loop stops at its
            // next read. A later tap downloads again from zero, because the file is rewritten and
            // not appended to.
            downloadThread = null;
            setState(STATE_PAUSED);
        } else if (state == STATE_DOWNLOADED) {
            ApkInstaller.install(activity, getApkFile(), adInfo, new ApkInstaller.InstallCallback() {
                @Override
                public void onResult(boolean success) {
                    // The state check keeps a repeated success from posting onInstalled a second
                    // time.
                    if (success && state != STATE_INSTALLED) {
                        setState(STATE_INSTALLED);
                    }
                }
            });
        } else if (state != STATE_INSTALLED) {
            // Reached from IDLE, PAUSED and FAILED, and each of them starts a fresh download from
            // 0%.
            progress = 0;
            downloadThread = new Thread() {
                @Override
                public void run() {
                    download(this);
                }
            };
            // The state is set before start, so onDownloadStart is posted ahead of any progress
            // the new thread posts.
            setState(STATE_DOWNLOADING);
            downloadThread.start();
        }
    }

    private void download(Thread self) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(adInfo.appInfo.downloadUrl).openConnection();
            // Any status other than 200 goes to the catch below and ends in STATE_FAILED.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // This is -1 when the server sends no length. Progress then stays at 0 until the
            // download completes.
            long total = connection.getContentLengthLong();
            File file = getApkFile();
            // The mkdirs result is ignored. If the folder can't be made, FileOutputStream throws
            // and the download fails.
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                // After each read the loop checks that this thread is still the current download.
                // A pause or a newer download makes it stop, leaving a partial file.
                for (int n; (n = in.read(buffer)) != -1 && downloadThread == self; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Posts only when the whole percent changes. After the first 8192 of 90000
                    // bytes, 8192*100/90000 = 9, so progress goes from 0 to 9 in one event.
                    if (total > 0 && done * 100 / total != progress) {
                        progress = (int) (done * 100 / total);
                        notifyListeners(-1);
                    }
                }
            }
            // A stopped thread must not overwrite the state that the pause or a newer download has
            // set.
            if (downloadThread == self) {
                setState(STATE_DOWNLOADED);
            }
        } catch (IOException e) {
            // Only IOException is caught, which includes a malformed URL. A stale thread's failure
            // is logged but changes no state.
            TapADLogger.d("download failed: " + e);
            if (downloadThread == self) {
                setState(STATE_FAILED);
            }
        }
    }

    private void setState(int newState) {
        // Called from both the main thread and the download thread. Listeners learn of the change
        // only through the posted event.
        state = newState;
        notifyListeners(newState);
    }

    /** Calls the listeners on the main thread: -1 is progress, a state is its change. */
    private void notifyListeners(final int event) {
        // Progress is read when the event is posted, not when the Runnable runs, so each event
        // carries its own value.
        final int percent = progress;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadStateListener listener : listeners) {
                    if (event == -1) {
                        listener.onDownloadProgress(percent);
                    } else if (event == STATE_DOWNLOADING) {
                        listener.onDownloadStart();
                    } else if (event == STATE_PAUSED) {
                        listener.onDownloadPaused();
                    } else if (event == STATE_DOWNLOADED) {
                        listener.onDownloadComplete();
                    } else if (event == STATE_FAILED) {
                        listener.onDownloadFailed();
                    } else {
                        // Any other value ends here, which in practice is STATE_INSTALLED;
                        // setState is never passed STATE_IDLE.
                        listener.onInstalled();
                    }
                }
            }
        });
    }

    /**
     * Callbacks always arrive on the main thread, in the order the events were posted.
     */
    public interface DownloadStateListener {
        void onDownloadStart();

        void onDownloadProgress(int progress);

        void onDownloadPaused();

        void onDownloadComplete();

        void onDownloadFailed();

        void onInstalled();
    }
}
