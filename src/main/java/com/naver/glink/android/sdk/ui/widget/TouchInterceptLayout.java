/*
 * Decides for each touch whether this root handles it. With interception on, every touch goes
 * through normal FrameLayout dispatch. With it off, only touches that land on a registered, shown
 * exempt view are dispatched; any other touch returns false, so this layout does not consume it.
 * Exempt views are only ever added, never removed, so they are checked for the layout's whole
 * lifetime.
 */
package com.naver.glink.android.sdk.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 창 방식의 카페 뿌리(glink_root). 가로채기를 끄면 예외 뷰(닫기, 투명도 바) 밖의 터치는 아래 게임 화면으로 간다.
 */
public class TouchInterceptLayout extends FrameLayout {
    private final List<View> exemptViews = new ArrayList<View>();
    private boolean interceptable = true;

    public TouchInterceptLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null views are ignored, and nothing prevents the same view being added twice.
     */
    public void addExemptView(View view) {
        if (view != null) {
            exemptViews.add(view);
        }
    }

    public void setInterceptable(boolean interceptable) {
        this.interceptable = interceptable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!interceptable && !isOnExemptView(event)) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean isOnExemptView(MotionEvent event) {
        // One rect is reused for every view because getGlobalVisibleRect overwrites it on each
        // call.
        Rect rect = new Rect();
        for (View view : exemptViews) {
            // A view counts only where it is shown and has a visible area; the touch's raw
            // coordinates are truncated to whole pixels before the test.
            if (view.isShown() && view.getGlobalVisibleRect(rect) && rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                return true;
            }
        }
        return false;
    }
}
