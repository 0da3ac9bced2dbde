/*
 * Shows FloatingDialogFragment in a Robolectric activity and drives it through a real
 * DownloadPresenter against the local server. Download listener and dismiss listener calls are
 * recorded by method name through dynamic proxies into one shared list, so tests can assert the
 * exact order of callbacks. The tests cover the landscape banner and the back key, closing without
 * a presenter, a full download, install and close, and a failed download.
 */
package com.tapsdk.tapad.internal.presentation.floating;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tapsdk.tapad.LocalServerTest;
import com.tapsdk.tapad.R;
import com.tapsdk.tapad.internal.DownloadPresenter;
import com.tapsdk.tapad.model.entities.AdInfo;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class FloatingDialogFragmentTest extends LocalServerTest {
    private final AdInfo adInfo = new AdInfo();
    /**
     * With the package set below, the presenter writes to this activity's download folder as
     * game.apk.
     */
    private final DownloadPresenter presenter = new DownloadPresenter(activity, adInfo);
    private final List<String> calls = new ArrayList<>();
    private FloatingDialogFragment fragment;

    public FloatingDialogFragmentTest() throws Exception {
        adInfo.materialInfo = new AdInfo.MaterialInfo();
        adInfo.materialInfo.title = "Ad title";
        adInfo.materialInfo.description = "Ad description";
        adInfo.appInfo = new AdInfo.AppInfo();
        adInfo.appInfo.packageName = "game";
        adInfo.appInfo.downloadUrl = url("/game.apk");
        // Registered before any tap, so calls begins with onDownloadStart.
        presenter.addDownloadStateListener(recorder(DownloadPresenter.DownloadStateListener.class));
    }

    private <T> T recorder(Class<T> type) {
        // Every method is recorded and returns null, which works because all the listener methods
        // are void.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(method.getName());
            return null;
        }));
    }

    private void show(DownloadPresenter presenter) {
        fragment = FloatingDialogFragment.newInstance(adInfo);
        if (presenter != null) {
            fragment.setPresenter(presenter);
        }
        fragment.setListener(recorder(FloatingDialogFragment.DismissListener.class));
        fragment.show(activity.getFragmentManager(), FloatingDialogFragment.TAG);
        // Runs the posted fragment transaction so that the dialog and its view exist before the
        // assertions.
        idle();
    }

    private void assertShowsBanner(int shown, int removed) {
        // The shown id must hold the banner and the other id must be absent, so only one
        // orientation's banner is in the view.
        ViewGroup banner = fragment.getView().findViewById(shown);
        assertEquals("Ad title", ((TextView) banner.getChildAt(0)).getText());
        assertEquals("Ad description", ((TextView) banner.getChildAt(1)).getText());
        assertNull(fragment.getView().findViewById(removed));
    }

    private TextView button() {
        // Child 2 is the interaction button, which the banner adds after its two texts.
        return (TextView) ((ViewGroup) fragment.getView().findViewById(R.id.bottomBannerView)).getChildAt(2);
    }

    private void tapUntil(int state) throws InterruptedException {
        button().performClick();
        // Polls up to 500 × 10 ms = 5 s for the download thread to reach the state. The idle call
        // after it runs the posted listener calls before the assertions.
        for (int i = 0; i < 500 && presenter.getState() != state; i++) {
            Thread.sleep(10);
        }
        idle();
        assertEquals(state, presenter.getState());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsItsBannerAndBackReportsDismissOnly() {
        show(presenter);
        assertShowsBanner(R.id.landscapeBottomBannerView, R.id.bottomBannerView);
        // Back dismisses the dialog, so only onDismissed is recorded and onClosed is not.
        fragment.getDialog().onBackPressed();
        idle();
        assertEquals(List.of("onDismissed"), calls);
        assertFalse(fragment.isAdded());
    }

    @Test
    public void withoutPresenterClosesAtOnce() {
        show(null);
        // After show the fragment is already gone, and only onClosed was called.
        assertFalse(fragment.isAdded());
        assertEquals(List.of("onClosed"), calls);
    }

    @Test
    public void portraitBannerDownloadsInstallsAndCloses() throws Exception {
        show(presenter);
        assertShowsBanner(R.id.bottomBannerView, R.id.landscapeBottomBannerView);
        int flags = fragment.getDialog().getWindow().getDecorView().getSystemUiVisibility();
        // Checks only the layout-fullscreen bit, since the other bits may vary.
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, flags & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        assertEquals("Download", button().getText());
        tapUntil(DownloadPresenter.STATE_DOWNLOADED);
        assertEquals("onDownloadStart", calls.get(0));
        // Progress follows start, because the 90000-byte file takes several reads before
        // completion.
        assertEquals("onDownloadProgress", calls.get(1));
        assertEquals("onDownloadComplete", calls.get(calls.size() - 1));
        assertArrayEquals(APK, Files.readAllBytes(presenter.getApkFile().toPath()));
        // The button word comes from the interaction word array indexed by state, here
        // STATE_DOWNLOADED.
        assertEquals("Install", button().getText());

        button().performClick();
        idle();
        Intent installer = shadowOf(activity).getNextStartedActivityForResult().intent;
        // -1 is RESULT_OK, so the install callback succeeds and the presenter moves to
        // STATE_INSTALLED.
        shadowOf(activity).receiveResult(installer, -1, null);
        idle();
        assertEquals("onInstalled", calls.get(calls.size() - 1));
        assertEquals("Installed", button().getText());

        calls.clear();
        // Close reports onClosed before onDismissed.
        fragment.getView().findViewById(R.id.closeButton).performClick();
        idle();
        assertEquals(List.of("onClosed", "onDismissed"), calls);
    }

    @Test
    public void failedDownloadOffersRetry() throws Exception {
        // /missing answers 404, so the download fails at its status check.
        adInfo.appInfo.downloadUrl = url("/missing");
        show(presenter);
        tapUntil(DownloadPresenter.STATE_FAILED);
        // There is no progress event, because the failure happens before any byte is read.
        assertEquals(List.of("onDownloadStart", "onDownloadFailed"), calls);
        assertEquals("Retry", button().getText());
    }
}
