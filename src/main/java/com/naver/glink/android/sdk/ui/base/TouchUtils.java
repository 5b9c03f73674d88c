/*
 * Switches touch handling and dimming of the Glink UI between its two display modes. In window
 * mode, the changes go to the glink_root view inside the activity's content view. Otherwise they
 * go to the given root view, or to the root dialog fragment found by ROOT_FRAGMENT_TAG. The
 * remaining helpers lock the dim area, exempt some views from its touch interception, and forward
 * motion events into the activity.
 */
package com.naver.glink.android.sdk.ui.base;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.ui.RootFragment;
import com.naver.glink.android.sdk.ui.widget.TouchInterceptLayout;

public class TouchUtils {
    public static void lockViews(ViewGroup dimView, ViewGroup contents) {
        dimView.setEnabled(false);
        dimView.setClickable(false);
        dimView.setLongClickable(false);
        contents.setEnabled(false);
    }

    /**
     * Register touch exempt views for dim area
     */
    public static void registerTouchExemptViews(ViewGroup dimView, ViewGroup contents) {
        View transparentSeekBar = contents.findViewById(R.id.transparent_seekbar);
        View closeButton = contents.findViewById(R.id.close);
        // Exemptions apply only when the dim view is a TouchInterceptLayout; any other ViewGroup
        // is left unchanged.
        if (dimView instanceof TouchInterceptLayout) {
            TouchInterceptLayout dimLayout = (TouchInterceptLayout) dimView;
            dimLayout.addExemptView(transparentSeekBar);
            dimLayout.addExemptView(closeButton);
        }
    }

    public static void setTouchEnabled(Activity activity, View rootView, boolean enabled) {
        if (GlinkSdk.isWindowMode()) {
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
            if (decorView == null) {
                return;
            }
            View glinkRoot = decorView.findViewById(R.id.glink_root);
            // A glink_root of any other type is left as it is.
            if (glinkRoot instanceof TouchInterceptLayout) {
                ((TouchInterceptLayout) glinkRoot).setInterceptable(enabled);
            }
        } else {
            rootView.setEnabled(enabled);
            rootView.setClickable(enabled);
        }

    }

    public static void setTransparent(Activity activity, boolean transparent) {
        if (GlinkSdk.isWindowMode()) {
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
            if (decorView == null) {
                return;
            }
            View glinkRoot = decorView.findViewById(R.id.glink_root);
            if (transparent) {
                glinkRoot.setBackgroundResource(android.R.color.transparent);
            } else {
                // Alpha 0x99 is 153/255, or 0.6, the same dim level the dialog branch uses below.
                glinkRoot.setBackground(new ColorDrawable(0x99000000));
            }
        } else {
            // Dialog mode dims through the root fragment instead: 0 shows the activity undimmed,
            // and 0.6 dims it.
            float dimOpacity = transparent ? 0.0F : 0.6F;
            RootFragment dialogFragment = (RootFragment) activity.getFragmentManager().findFragmentByTag(BackStackHelper.ROOT_FRAGMENT_TAG);
            if (dialogFragment != null) {
                dialogFragment.setDimAlpha(dimOpacity);
            }
        }
    }

    public static void dispatchMotionToWindow(Activity activity, MotionEvent event) {
        // Window focus is reported as gained before the event is dispatched; injectTouchEvent does
        // the same.
        activity.onWindowFocusChanged(true);
        activity.dispatchGenericMotionEvent(event);
    }

    public static void injectTouchEvent(Activity activity, MotionEvent event) {
        activity.onWindowFocusChanged(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // A copy is injected, so the caller's event is not used for injection. Before KitKat
            // the event is dispatched directly, and only outside window mode.
            MotionEvent inputEvent = MotionEvent.obtain(event);
            activity.getWindow().injectInputEvent(inputEvent);
        } else if (!GlinkSdk.isWindowMode()) {
            activity.dispatchTouchEvent(event);
        }
    }
}
