/*
 * A LinearLayout with three children made in code, in this order: title, description, button;
 * tests reach them by index. render binds an ad and its presenter and wires the button to
 * onInteractionClick. The view does not listen to the presenter itself, so updateInteractionLayout
 * must be called again whenever the state or progress changes.
 */
package com.tapsdk.tapad.internal.ui.views.banner;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tapsdk.tapad.R;
import com.tapsdk.tapad.internal.DownloadPresenter;
import com.tapsdk.tapad.model.entities.AdInfo;

/** The floating dialog's banner: the ad's title and description above its interaction button. */
public class FloatBottomPortraitBannerView extends LinearLayout {
    private final TextView titleView;
    private final TextView descriptionView;
    private final Button interactionButton;

    private DownloadPresenter presenter;

    public FloatBottomPortraitBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, VERTICAL);
    }

    /**
     * Package-private, so only the landscape subclass can choose another orientation.
     */
    FloatBottomPortraitBannerView(Context context, AttributeSet attrs, int orientation) {
        super(context, attrs);
        setOrientation(orientation);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        descriptionView = new TextView(context);
        interactionButton = new Button(context);
        addView(titleView);
        addView(descriptionView);
        addView(interactionButton);
    }

    public void render(Activity activity, AdInfo adInfo, final DownloadPresenter presenter) {
        this.presenter = presenter;
        // A missing ad or material leaves both texts empty, but the button is still wired.
        if (adInfo != null && adInfo.materialInfo != null) {
            titleView.setText(adInfo.materialInfo.title);
            descriptionView.setText(adInfo.materialInfo.description);
        }
        interactionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the presenter passed to this render. Calling render again replaces both
                // the listener and the field.
                presenter.onInteractionClick();
            }
        });
        updateInteractionLayout();
    }

    /** Sets the button's word from the presenter's download state. */
    public void updateInteractionLayout() {
        // Before render there is no presenter, so the button keeps whatever text it had.
        if (presenter != null) {
            // The state indexes the word array: STATE_IDLE 0 takes the first word and
            // STATE_INSTALLED 5 the sixth, so the array needs at least six entries.
            String word = getResources().getStringArray(R.array.tapad_interaction_words)[presenter.getState()];
            // Each word is a format string given the percent. A word with %d and progress 42 shows
            // 42; a word without a placeholder ignores the argument.
            interactionButton.setText(String.format(word, presenter.getProgress()));
        }
    }
}
