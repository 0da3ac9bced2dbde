/*
 * Finds the APK download folder, turns an APK file into a Uri that an installer can read, and
 * builds the view intent that opens it.
 */
package com.tapsdk.tapad.internal.utils;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.tapsdk.tapad.internal.install.ApkFileProvider;

import java.io.File;

public class InstallIntentUtils {
    public static final String APK_TYPE = "application/vnd.android.package-archive";

    /** The folder that the SDK downloads APKs to, and that ApkFileProvider serves. */
    public static File getDownloadDir(Context context) {
        // DownloadPresenter and ApkFileProvider both derive their paths from this folder, so both
        // see the same files.
        return new File(context.getFilesDir(), "tapad_apk");
    }

    /**
     * From API 24 a file Uri can't leave the app: the Uri is then ApkFileProvider's, under the
     * authority that the manifest gives it, and a file outside the download folder is refused.
     */
    public static Uri getUriForFile(Context context, File file) throws Exception {
        // Below API 24, a plain file Uri is allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }
        File dir = getDownloadDir(context).getCanonicalFile();
        // Canonical paths resolve links and ".." first. Only a direct child passes, so
        // tapad_apk/sub/game.apk is refused too.
        if (!dir.equals(file.getCanonicalFile().getParentFile())) {
            throw new IllegalArgumentException(file + " is not in " + dir);
        }
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(context.getPackageManager()
                        .getProviderInfo(new ComponentName(context, ApkFileProvider.class), 0).authority)
                .appendPath(file.getName())
                .build();
    }

    public static Intent buildInstallIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_TYPE);
        // Lets the started installer read the content Uri without holding a permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
