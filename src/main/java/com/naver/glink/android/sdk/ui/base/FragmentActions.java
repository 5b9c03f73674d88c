package com.naver.glink.android.sdk.ui.base;

/**
 * Implemented by BaseFragment and BaseListFragment, both with empty defaults.
 */
public interface FragmentActions {

    /**
     * Retry interacting with the server.
     */
    void onRetry();

    void onReload();

    void onDismiss();
}
