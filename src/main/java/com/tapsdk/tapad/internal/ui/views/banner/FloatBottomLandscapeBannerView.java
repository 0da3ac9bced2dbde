/*
 * Only changes the orientation passed to the portrait banner, so the title, description and button
 * sit in one horizontal row.
 */
package com.tapsdk.tapad.internal.ui.views.banner;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The landscape banner: the portrait banner's views, side by side.
 */
public class FloatBottomLandscapeBannerView extends FloatBottomPortraitBannerView {
    public FloatBottomLandscapeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs, HORIZONTAL);
    }
}
