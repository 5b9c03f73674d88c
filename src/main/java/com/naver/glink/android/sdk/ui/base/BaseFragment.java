/*
 * Base for Glink fragments. It ties event bus registration to the resumed state, queues work until
 * the fragment is resumed, shows a shared error view with a retry button, and forwards keyboard
 * handling to KeyboardUtils. Subclasses override the no-op FragmentActions callbacks, and onRetry
 * is wired to the error view's retry button.
 */
package com.naver.glink.android.sdk.ui.base;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.ui.VideoPlayActivity;
import com.naver.glink.android.sdk.ui.tabs.TabManager;
import com.naver.glink.android.sdk.util.BusProvider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseFragment extends Fragment implements FragmentActions {
    private ViewGroup errorView;
    /**
     * Holds actions queued by runWhenResumed while the fragment is not resumed. The copy-on-write
     * list lets the onResume loop iterate a snapshot even if actions are added meanwhile.
     */
    private List<Runnable> pendingActions = new CopyOnWriteArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so bus events reach this fragment only
        // between the two.
        BusProvider.getBus().register(this);
        for (Runnable action : pendingActions) {
            if (action != null) {
                action.run();
            }
        }
        // Cleared after running, so each queued action runs at most once.
        pendingActions.clear();
    }

    /**
     * Run when fragment resumed or immediately (overriding fragment's onResume() is unnecessary)
     */
    protected void runWhenResumed(Runnable action) {
        if (isResumed()) {
            action.run();
        } else {
            pendingActions.add(action);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
        BusProvider.getBus().unregister(this);
        TabManager.onFragmentPaused();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The error view is optional. When the layout has no fragment_error_view, showError and
        // hideError do nothing.
        errorView = (ViewGroup) view.findViewById(R.id.fragment_error_view);
        if (errorView != null) {
            errorView.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRetry();
                }
            });
        }
    }

    public void showError(String message) {
        if (errorView != null) {
            TextView messageView = (TextView) errorView.findViewById(R.id.message);
            messageView.setText(message);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    public void showErrorResource(@StringRes int resId) {
        showError(getString(resId));
    }

    public void showResponseError(Response response) {
        String message;

        // Falls back to the generic network_error string when there is no response, or when the
        // response carries no error message.
        if (response != null && response.hasErrorMessage()) {
            message = response.getError().errorMessage;
        } else {
            message = getString(R.string.network_error);
        }

        showError(message);
    }

    public void hideError() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    public void postEvent(Object event) {
        BusProvider.getBus().post(event);
    }

    public EditText getFocusedEditText() {
        return KeyboardUtils.getFocusedEditText(getActivity());
    }

    public void hideKeyboard() {
        KeyboardUtils.hideKeyboard(getActivity());
    }

    public void hideSoftInput(EditText editText) {
        KeyboardUtils.hideSoftInput(getActivity(), editText);
    }

    protected void playVideo(String videoUrl) {
        Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
        // The URL is stored under this key, and the receiving activity must read the same key.
        intent.putExtra("com.naver.glink.ARG_VIDEO_URL", videoUrl);

        // getActivity() is null once the fragment is detached, so this must be called while
        // attached.
        getActivity().startActivity(intent);
    }

    @Override
    public void onRetry() {}

    @Override
    public void onReload() {}

    @Override
    public void onDismiss() {}
}
