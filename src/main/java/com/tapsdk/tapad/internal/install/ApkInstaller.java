/*
 * Finds or adds a headless InstallFragment in the activity, then hands every install, with its
 * callback, to that one fragment.
 */
package com.tapsdk.tapad.internal.install;

import android.app.Activity;
import android.app.FragmentManager;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.io.File;

public class ApkInstaller {

    public interface InstallCallback {
        void onResult(boolean success);
    }

    /** Installs through the activity's headless InstallFragment, added the first time. */
    public static void install(Activity activity, File apkFile, AdInfo adInfo, InstallCallback callback) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        InstallFragment fragment = (InstallFragment) fragmentManager.findFragmentByTag(InstallFragment.TAG);
        if (fragment == null) {
            fragment = new InstallFragment();
            fragmentManager.beginTransaction().add(fragment, InstallFragment.TAG).commit();
            // Runs the add at once, so the fragment is attached before startInstall is called on
            // it. Later installs find the same fragment by its tag.
            fragmentManager.executePendingTransactions();
        }
        fragment.startInstall(callback, apkFile, adInfo);
    }
}
