/*
 * Manages the Glink fragment back stack by entry name: BACK_STACK_TAG marks the root entry and
 * WRITE_BACK_STACK_TAG marks write screens. Removing the root entry means closing Glink. For that
 * reason attachRootFragment's listener calls Glink.stop once that entry is gone, and
 * popBackStackEntry calls Glink.stop instead of popping it. The other helpers read entry names to
 * choose what to pop, and the methods that take a FragmentManager accept null without using it.
 */
package com.naver.glink.android.sdk.ui.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.text.TextUtils;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.ui.tabs.TabManager;
import com.naver.glink.android.sdk.ui.write.WriteArticleFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BackStackHelper {
    /**
     * KeyboardUtils and TouchUtils use this tag to find the root dialog fragment.
     */
    public static final String ROOT_FRAGMENT_TAG = "glink.root.fragment";
    public static final String BACK_STACK_TAG = "glink.back_stack";
    public static final String WRITE_BACK_STACK_TAG = "glink.write.back_stack";

    /**
     * Adds the root fragment and stops Glink once its back stack entry is popped.
     */
    public static void attachRootFragment(final Activity activity, Fragment fragment, final FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }

        // Everything pushed later sits above this entry, so an inclusive pop of BACK_STACK_TAG
        // removes all of it.
        fragmentManager.beginTransaction()
                .add(R.id.glink, fragment, fragment.getClass().getName())
                .addToBackStack(BACK_STACK_TAG)
                .commit();

        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Runs on every back stack change. Once the root entry is gone, it stops Glink and
                // removes itself so that this happens only once.
                if (!containsBackStackEntry(fragmentManager, BACK_STACK_TAG)) {
                    // Root entry was popped.
                    Glink.stop(activity);

                    fragmentManager.removeOnBackStackChangedListener(this);
                }
            }
        });
    }

    /**
     * Clear the stack.
     */
    public static void popToRoot(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }

        TabManager.clearTabs(fragmentManager);

        List<String> backStackNames = getBackStackNames(fragmentManager);

        if (backStackNames.contains(BACK_STACK_TAG)) {
            // This is an immediate inclusive pop: the root entry and everything above it are gone
            // before this returns. That also fires the listener from attachRootFragment if it is
            // still registered.
            fragmentManager.popBackStackImmediate(BACK_STACK_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Push the given write fragment.
     */
    public static void pushWriteFragment(Activity activity, WriteArticleFragment fragment) {
        FragmentManager fragmentManager = GlinkSdk.getFragmentManager(activity);

        if (fragmentManager == null) {
            return;
        }

        fragmentManager.beginTransaction()
                .add(R.id.glink_contents, fragment, WriteArticleFragment.class.getName())
                .addToBackStack(WRITE_BACK_STACK_TAG)
                .commit();
    }

    /**
     * Pops the write screen, or stops Glink if no tab is shown.
     */
    public static void closeWriteScreen(Activity activity) {
        // Without a current tab, closing the write screen closes Glink. Otherwise only the write
        // entry and any entries above it are popped.
        if (isTabStackEmpty()) {
            Glink.stop(activity);
        } else {
            popBackStackEntry(activity, GlinkSdk.getFragmentManager(activity), BackStackHelper.WRITE_BACK_STACK_TAG);
        }
    }

    /**
     * Returns whether no tab is currently shown.
     */
    public static boolean isTabStackEmpty() {
        return TabManager.getCurrentTab() == null;
    }

    public static boolean containsBackStackEntry(FragmentManager fragmentManager, String name) {
        return getBackStackNames(fragmentManager).contains(name);
    }

    public static List<String> getBackStackNames(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return Collections.emptyList();
        }
        // Names are ordered from the bottom entry (index 0) to the top, and entries added without
        // a name give null.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            names.add(fragmentManager.getBackStackEntryAt(i).getName());
        }
        return names;
    }

    public static void popTopBackStack(Activity activity, FragmentManager fragmentManager) {
        if (activity == null || fragmentManager == null || fragmentManager.getBackStackEntryCount() == 0) {
            return;
        }
        // The top entry is the last index: with 3 entries, index 2.
        int index = fragmentManager.getBackStackEntryCount() - 1;
        String backStackName = fragmentManager.getBackStackEntryAt(index).getName();
        popBackStackEntry(activity, fragmentManager, backStackName);
    }

    public static void popBackStackEntry(Activity activity, FragmentManager fragmentManager, String backStackName) {
        if (TextUtils.equals(backStackName, BACK_STACK_TAG)) {
            // Pop to BACK_STACK means to close Glink.
            Glink.stop(activity);
        } else if (containsBackStackEntry(fragmentManager, backStackName)) {
            // This pop is queued rather than immediate, unlike popToRoot. Names not on the stack
            // are ignored.
            fragmentManager.popBackStack(backStackName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
