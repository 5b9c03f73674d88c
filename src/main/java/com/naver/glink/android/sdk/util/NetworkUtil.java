/*
 * Reports whether the active network is in the CONNECTED state. It returns false for a null
 * context or when there is no active network.
 */
package com.naver.glink.android.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

  public static boolean isNetworkConnected(Context context) {
    if (context == null) {
      return false;
    }

    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    if (cm.getActiveNetworkInfo() == null) {
      return false;
    } else {
      return (cm.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED);
    }
  }
}
