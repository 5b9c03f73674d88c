/*
 * Gives list screens, built on ListFragment, the same lifecycle, event bus, error view and
 * keyboard handling as BaseFragment, plus helpers for the list's empty view. Queued actions run on
 * resume, bus registration lasts from onResume to onPause, and the retry button calls onRetry.
 * Like the other FragmentActions callbacks, onRetry does nothing unless overridden.
 */
package com.naver.glink.android.sdk.ui.base;

import android.app.ListFragment;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.ui.tabs.TabManager;
import com.naver.glink.android.sdk.util.BusProvider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseListFragment extends ListFragment implements FragmentActions {
    private ViewGroup errorView;
    /**
     * Filled by runWhenResumed before the fragment is resumed and drained on the next onResume.
     * Copy-on-write iteration sees a snapshot.
     */
    private List<Runnable> pendingActions = new CopyOnWriteArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getBus().register(this);
        for (Runnable action : pendingActions) {
            // Queued actions run in the order they were added, and then the list is cleared.
            action.run();
        }
        pendingActions.clear();
    }

    /**
     * Run when fragment resumed or immediately (do not have to override fragment's onResume())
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
        // Pairs with the register call in onResume.
        BusProvider.getBus().unregister(this);
        TabManager.onFragmentPaused();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This child is optional; layouts without it make showError and hideError no-ops.
        errorView = (ViewGroup) view.findViewById(R.id.fragment_error_view);
        if (errorView != null) {
            errorView.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry button delegates to onRetry, so subclasses only override that
                    // method.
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

        // The server's error text is preferred. A null response, or one without an error message,
        // shows network_error.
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

    /**
     * Set empty view
     */
    protected void showEmptyState(int emptyImage, @StringRes int emptyString) {
        ((ImageView) getListView().getEmptyView().findViewById(R.id.empty_image)).setImageResource(emptyImage);
        ((TextView)getListView().getEmptyView().findViewById(R.id.empty_message)).setText(getString(emptyString));
    }

    /**
     * Returns the contents layout inside the empty view.
     */
    protected View getEmptyContentsLayout() {
        // Precondition: the ListView must have an empty view containing empty_contents_layout.
        // This is the same empty view whose image and message showEmptyState sets.
        return getListView().getEmptyView().findViewById(R.id.empty_contents_layout);
    }

    @Override
    public void onRetry() {}

    @Override
    public void onReload() {}

    @Override
    public void onDismiss() {}
}
