package com.naver.glink.android.sdk.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.ui.ConfirmDialog;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CafeAppUtils {

  private static final String DOMAIN = "navercafe";

  public static void openMemberProfile(final Activity activity, String userId) {
    if (!isCafeAppInstalled(activity)) {
      ConfirmDialog.show(activity.getFragmentManager(),
          activity.getString(R.string.cafe_app_install_confirm_message),
          new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(DialogInterface dialog, int which) {
              openCafeMarketPage(activity);
            }
          });
      return;
    }

    Map<String, String> params = new HashMap<String, String>();
    params.put("cafeId", String.valueOf(GlinkSdk.getInstance().cafeId));
    params.put("memberId", userId);
    // Parameter order follows HashMap iteration, which is unspecified.
    startIntentOrMarket(activity, buildCafeIntent("memberprofile", params));
  }

  public static void openUrl(Activity activity, String url) {
    if (url.startsWith("intent://")) {
      // open an clicked url
      try {
        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        startIntentOrMarket(activity, intent);
      } catch (URISyntaxException e) {
        Log.d("CafeAppUtils", e.toString());
      }
    } else {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(url));
      startIntentOrMarket(activity, intent);
    }
  }

  /**
   * False for a null argument or when no activity matches under MATCH_DEFAULT_ONLY.
   */
  public static boolean canHandleIntent(Context context, Intent intent) {
    if (context != null && intent != null) {
      PackageManager packageManager = context.getPackageManager();
      List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
      return resolveInfoList != null && resolveInfoList.size() > 0;
    }
    return false;
  }

  /**
   * The fallback opens a market details page for intent.getPackage(); if no store app handles
   * that, the ActivityNotFoundException is logged and nothing opens.
   */
  public static void startIntentOrMarket(Context context, Intent intent) {
    if (context != null && intent != null) {
      if (canHandleIntent(context, intent)) {
        context.startActivity(intent);
      } else {
        try {
          Intent marketIntent = new Intent(
              Intent.ACTION_VIEW,
              Uri.parse("market://details?id=" + intent.getPackage()));

          context.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
          Log.d("CafeAppUtils", e.toString());
        }
      }
    }
  }

  private static void openCafeMarketPage(Context context) {
    Intent intent = new Intent(Intent.ACTION_VIEW)
        .setData(Uri.parse("market://details?id=com.nhn.android.navercafe"))
        .addCategory(Intent.CATEGORY_BROWSABLE);
    startIntentOrMarket(context, intent);
  }

  /**
   * Checks whether any activity handles the bare scheme URI, built with an empty action and no
   * parameters.
   */
  private static boolean isCafeAppInstalled(Context context) {
    final Intent baseIntent = buildBaseIntent();
    List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(baseIntent, PackageManager.MATCH_DEFAULT_ONLY);
    return !list.isEmpty();
  }

  private static Intent buildBaseIntent() {
    return buildCafeIntent("", null);
  }

  private static Intent buildCafeIntent(String action, Map<String, String> params) {
    StringBuilder paramString = new StringBuilder();
    if (params != null) {
      for (Map.Entry<String, String> entry : params.entrySet()) {
        paramString.append(paramString.length() == 0 ? "?" : "&");
        paramString.append(entry.getKey()).append("=").append(entry.getValue());
      }
    }
    Uri uri = Uri.parse(DOMAIN + "://" + action + paramString.toString());
    return new Intent(Intent.ACTION_VIEW, uri);
  }

}
