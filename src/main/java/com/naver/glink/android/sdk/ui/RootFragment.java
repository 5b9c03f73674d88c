/*
 * Full-screen translucent dialog that hosts the given tabs fragment in its child fragment manager
 * and dims the game behind it. Back presses pop the top entry through BackStackHelper. Touches and
 * generic motion events that reach the dialog or the root view are handed to the activity window
 * through TouchUtils. The tabs fragment is attached only on first creation, and without it the
 * dialog dismisses itself.
 */
package com.naver.glink.android.sdk.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.ui.base.BackStackHelper;
import com.naver.glink.android.sdk.ui.base.TouchUtils;

/**
 * 다이얼로그 방식의 카페 뿌리. 바깥 dim 영역의 터치는 게임 창으로 넘긴다.
 */
public class RootFragment extends DialogFragment {
    private Fragment tabs;

    public static RootFragment newInstance(Fragment tabs) {
        RootFragment fragment = new RootFragment();
        fragment.tabs = tabs;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {
            @Override
            public void onBackPressed() {
                // Replaces the default back behaviour, which would cancel the whole dialog instead
                // of popping one screen.
                BackStackHelper.popTopBackStack(getActivity(), getChildFragmentManager());
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                TouchUtils.injectTouchEvent(getActivity(), event);
                // Returning true marks each touch as consumed once it has been forwarded.
                return true;
            }
        };
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Starting dim; setDimAlpha changes it later on the same window.
        dialog.getWindow().setDimAmount(0.6F);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.glink_root, container, false);
        root.setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View v, MotionEvent event) {
                TouchUtils.dispatchMotionToWindow(getActivity(), event);
                return true;
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Null when the fragment wasn't built through newInstance, for example after the system
        // recreated it.
        if (tabs == null) {
            dismissAllowingStateLoss();
        } else if (savedInstanceState == null) {
            BackStackHelper.attachRootFragment(getActivity(), tabs, getChildFragmentManager());
        }
    }

    public void setDimAlpha(float alpha) {
        getDialog().getWindow().setDimAmount(alpha);
    }
}
