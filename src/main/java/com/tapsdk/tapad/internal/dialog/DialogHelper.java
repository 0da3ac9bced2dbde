/*
 * Puts a dialog's window into sticky immersive full screen by adding flags to the existing system
 * UI visibility, never replacing it.
 */
package com.tapsdk.tapad.internal.dialog;

import android.app.Dialog;
import android.view.View;

public class DialogHelper {
    /**
     * Hides the status and navigation bars of the dialog's window, keeping the flags already set;
     * a swipe shows them a while.
     */
    public static void applyFullScreen(Dialog dialog) {
        View decorView = dialog.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
