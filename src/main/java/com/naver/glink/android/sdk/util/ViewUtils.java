/*
 * Converts dp to pixels with the system display density, optionally choosing the dp value by the
 * current orientation.
 */
package com.naver.glink.android.sdk.util;

import android.content.res.Resources;

import com.naver.glink.android.sdk.GlinkSdk;

public class ViewUtils {

  public static int dpToPx(float dp) {
    // Rounded to the nearest pixel: 10dp at density 1.5 gives 15.
    return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
  }

  /**
   * 가로 화면이면 landscapeDp, 세로 화면이면 portraitDp.
   */
  public static int dpToPxAdaptive(float landscapeDp, float portraitDp) {
    return dpToPx(GlinkSdk.isLandscape() ? landscapeDp : portraitDp);
  }
}
