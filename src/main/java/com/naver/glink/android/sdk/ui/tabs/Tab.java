/*
 * Pairs a tab type with its fragment tag and fragment factory; TabManager uses the tag to find and
 * remove the current tab's fragment.
 */
package com.naver.glink.android.sdk.ui.tabs;

import android.app.Fragment;

import com.naver.glink.android.sdk.ui.HomeFragment;
import com.naver.glink.android.sdk.ui.profile.ProfileFragment;

public class Tab {
    public enum Type {
        HOME, PROFILE
    }

    private final Type type;

    Tab(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    /**
     * Built from the enum name, giving "glink.tab.HOME" or "glink.tab.PROFILE".
     */
    String getTag() {
        return "glink.tab." + type;
    }

    Fragment newFragment() {
        return type == Type.HOME ? new HomeFragment() : ProfileFragment.newInstance(false);
    }
}
