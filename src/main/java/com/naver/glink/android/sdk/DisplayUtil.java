/*
 * Shares, as static state, the real screen size that GlinkSdk.initDisplaySize measures.
 */
package com.naver.glink.android.sdk;

import android.graphics.Point;

public class DisplayUtil {
    static Point displaySize;

    /**
     * GlinkSdk.initDisplaySize 전에는 null.
     */
    public static Point getDisplaySize() {
        return displaySize;
    }
}
