/*
 * A single static, mutable Context that SDK code reads; tests set and clear it.
 */
package com.tapsdk.tapad;

import android.content.Context;

/** The host app sets the application context before it uses the SDK. */
public class TapAdSdk2 {
    public static Context context;
}
