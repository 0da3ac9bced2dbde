/*
 * Shows an ad as a transparent full-screen dialog with a bottom banner chosen by screen
 * orientation, plus a close button. newInstance passes the AdInfo through the arguments bundle,
 * and onViewCreated loads it, keeps one banner and renders it. setPresenter must be called before
 * the view is created, or initView dismisses the dialog right away. The presenter's download
 * events re-layout whichever banner remains. DismissListener gets onClosed from dismissDialog and
 * onDismissed from every dismissal.
 */
package com.tapsdk.tapad.internal.presentation.floating;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tapsdk.tapad.R;
import com.tapsdk.tapad.internal.DownloadPresenter;
import com.tapsdk.tapad.internal.dialog.DialogHelper;
import com.tapsdk.tapad.internal.dialog.base.BaseDialogFragment;
import com.tapsdk.tapad.internal.ui.views.banner.FloatBottomLandscapeBannerView;
import com.tapsdk.tapad.internal.ui.views.banner.FloatBottomPortraitBannerView;
import com.tapsdk.tapad.internal.utils.ActivityUtils;
import com.tapsdk.tapad.model.entities.AdInfo;

public class FloatingDialogFragment extends BaseDialogFragment {

    public static final String TAG = "FloatingDialogFragment";

    private static final String EXTRA_AD_INFO = "extra_ad_info";

    private AdInfo adInfo;

    private RelativeLayout bottomFrame;

    private FloatBottomPortraitBannerView portraitBanner;
    private FloatBottomLandscapeBannerView landscapeBanner;

    private ImageView closeButton;

    private DownloadPresenter presenter;

    private DismissListener listener;

    /**
     * This buffer is reused; getMetrics fills it only in landscape, to size the bottom frame.
     */
    private DisplayMetrics displayMetrics = new DisplayMetrics();

    public static FloatingDialogFragment newInstance(AdInfo adInfo) {
        Bundle args = new Bundle();
        FloatingDialogFragment fragment = new FloatingDialogFragment();
        args.putParcelable(EXTRA_AD_INFO, adInfo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Besides the close button, setup failures in bindView and initView also come through here, so
     * onClosed fires in those cases too.
     */
    private void dismissDialog() {
        dismiss();
        if (listener != null) {
            listener.onClosed();
        }
    }

    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            adInfo = bundle.getParcelable(EXTRA_AD_INFO);
        }
    }

    /**
     * Keeps only the banner for the current orientation. The other one is hidden, removed from the
     * layout and set to null, and refreshBanner relies on that null to pick the one that remains.
     */
    private void bindView(View v) {
        Activity activity = getActivity();
        if (activity == null) {
            dismissDialog();
            return;
        }

        bottomFrame = v.findViewById(R.id.bottomFrameLayout);

        portraitBanner = v.findViewById(R.id.bottomBannerView);
        landscapeBanner = v.findViewById(R.id.landscapeBottomBannerView);

        closeButton = v.findViewById(R.id.closeButton);

        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            landscapeBanner.setVisibility(View.GONE);
            ((ViewGroup) v).removeViewInLayout(landscapeBanner);
            landscapeBanner = null;
            portraitBanner.setVisibility(View.VISIBLE);
            portraitBanner.setGravity(Gravity.BOTTOM);

        } else {
            //横屏
            portraitBanner.setVisibility(View.GONE);
            ((ViewGroup) v).removeViewInLayout(portraitBanner);
            portraitBanner = null;

            landscapeBanner.setVisibility(View.VISIBLE);

            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // In landscape the bottom frame is stretched to the display's full pixel height.
            bottomFrame.getLayoutParams().height = displayMetrics.heightPixels;
        }
    }

    /**
     * Before bindView runs, both fields are null and this does nothing; after it, exactly one is
     * non-null.
     */
    private void refreshBanner() {
        if (portraitBanner != null) {
            portraitBanner.updateInteractionLayout();
        } else if (landscapeBanner != null) {
            landscapeBanner.updateInteractionLayout();
        }
    }

    /**
     * The download listener is registered only when no presenter is set yet. A later call swaps
     * the field but adds no listener to the new presenter.
     */
    public void setPresenter(DownloadPresenter presenter) {
        if (this.presenter == null) {
            presenter.addDownloadStateListener(new DownloadPresenter.DownloadStateListener() {
                @Override
                public void onDownloadStart() {
                    refreshBanner();
                }

                @Override
                public void onDownloadProgress(int i) {
                    refreshBanner();
                }

                @Override
                public void onDownloadPaused() {
                    refreshBanner();
                }

                @Override
                public void onDownloadComplete() {
                    refreshBanner();
                }

                @Override
                public void onDownloadFailed() {
                    refreshBanner();
                }

                @Override
                public void onInstalled() {
                    refreshBanner();
                }
            });
        }
        this.presenter = presenter;
    }

    private void initView() {
        Activity activity = getActivity();
        if (activity == null) {
            dismissDialog();
            return;
        }
        if (presenter == null) {
            dismissDialog();
            return;
        }
        // This repeats bindView's orientation test. It picks the same banner because onViewCreated
        // runs the two calls back to back.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitBanner.render(activity, adInfo, presenter);
        } else {
            landscapeBanner.render(activity, adInfo, presenter);
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
    }


    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the dialog frame, so the layout alone sets the appearance.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Material_Dialog_Alert);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back press runs the default dialog handling and also dismisses the fragment, so the
        // fragment is removed along with its dialog.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                super.onBackPressed();
                FloatingDialogFragment.this.dismiss();
            }
        };

        // requestFeature only works before content is set, so it is done here before the dialog is
        // returned.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tapad_floating_dialog, container, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismissed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Activity activity = getActivity();
        Dialog dialog = getDialog();
        // Window setup is skipped when the activity is finishing or destroyed, or when there is no
        // dialog window yet.
        if (!ActivityUtils.isFinishingOrDestroyed(activity) && dialog != null && dialog.getWindow() != null) {
            WindowManager.LayoutParams windowLayoutParams = dialog.getWindow().getAttributes();

            windowLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            windowLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (getDialog() != null && getDialog().getWindow() != null) {

                Window window = getDialog().getWindow();

                View decorView = window.getDecorView();

                // On API 28 and above, the window may extend into a display cutout on the short
                // edges.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    windowLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(windowLayoutParams);
                }

                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }

            // Applying the attributes again here lets the MATCH_PARENT size take effect on every
            // API level, not only inside the version check above.
            dialog.getWindow().setAttributes(windowLayoutParams);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            DialogHelper.applyFullScreen(dialog);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadArguments();

        // Order matters: adInfo must be loaded, and the unused banner nulled, before initView
        // renders.
        bindView(view);
        initView();
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        return super.shouldShowRequestPermissionRationale(permission);
    }

    public interface DismissListener {

        //手动触发的关闭回调
        void onClosed();

        //dismiss回调(手动/自动)
        void onDismissed();
    }
}
