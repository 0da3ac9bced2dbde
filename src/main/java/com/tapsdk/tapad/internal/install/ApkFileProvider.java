/*
 * Lets another app, such as the installer that InstallIntentUtils' intent starts, read a
 * downloaded APK through a content Uri. openFile maps the Uri's last path segment to a file in the
 * download folder and opens it read-only, whatever mode is asked. getType always reports the APK
 * MIME type, and the table operations do nothing.
 */
package com.tapsdk.tapad.internal.install;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.tapsdk.tapad.internal.utils.InstallIntentUtils;

import java.io.File;
import java.io.FileNotFoundException;

/** Serves, read-only and by file name, the APKs of the SDK's download folder. */
public class ApkFileProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        // Nothing needs setting up; returning true reports that the provider loaded.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only the last segment is used, so any path ending in game.apk opens game.apk. A missing
        // file throws FileNotFoundException.
        File file = new File(InstallIntentUtils.getDownloadDir(getContext()), uri.getLastPathSegment());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return InstallIntentUtils.APK_TYPE;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
