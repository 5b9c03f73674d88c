/*
 * Reads and writes SDK settings in a private SharedPreferences file named cafeSdk: search history,
 * the saved game user, transparency, widget visibility and position, and a record flag. Each
 * setter writes with commit, which blocks until the value is saved. Search history is one
 * comma-joined string, newest first, without duplicates and capped at MAX_QUERY_HISTORY entries.
 */
package com.naver.glink.android.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 앱 설정의 쉬운 관리를 위해 만든 클래스.
 */
public class CafePreferences {
  public static final String QUERY_HISTORIES_KEY = "pref_query_histories";
  public static final String GAME_USER_ID_KEY = "pref_game_user_id";
  public static final String GAME_USER_FIELD_NAME_KEY = "pref_game_user_filed_name";
  public static final String TRANSPARENT_KEY = "pref_transparentable";
  public static final String WIDGET_SHOW_KEY = "pref_widget_show";
  public static final String WIDGET_X_KEY = "pref_widget_position_x";
  public static final String WIDGET_Y_KEY = "pref_widget_position_y";
  public static final String USE_RECORD_KEY = "pref_use_record";

  public static final int MAX_QUERY_HISTORY = 20;

  private static SharedPreferences getPrefs(Context context) {
    return context.getSharedPreferences("cafeSdk", Context.MODE_PRIVATE);
  }

  public static List<String> getQueryHistories(Context context) {
    // An empty stored string gives an empty list. Commas are the separator, so a query containing
    // one comes back as separate entries. The list from Arrays.asList is fixed-size, which is why
    // callers copy it before editing.
    return Arrays.asList(TextUtils.split(getPrefs(context).getString(QUERY_HISTORIES_KEY, ""), ","));
  }

  /**
   * Moves an existing query to the front instead of adding a duplicate: with [b, a] and query a
   * the result is [a, b]. Past 20 entries the oldest tail is cut off.
   */
  public static void addQueryHistory(Context context, String query) {
    if (TextUtils.isEmpty(query)) return;
    List<String> histories = new ArrayList<String>(getQueryHistories(context));
    histories.remove(query);
    histories.add(0, query);
    if (histories.size() > MAX_QUERY_HISTORY) {
      histories = histories.subList(0, MAX_QUERY_HISTORY);
    }
    getPrefs(context).edit().putString(QUERY_HISTORIES_KEY, TextUtils.join(",", histories)).commit();
  }

  public static void removeQueryHistory(Context context, String query) {
    if (TextUtils.isEmpty(query)) return;
    // Removes only the first equal entry; the other entries keep their order.
    List<String> histories = new ArrayList<String>(getQueryHistories(context));
    histories.remove(query);
    getPrefs(context).edit().putString(QUERY_HISTORIES_KEY, TextUtils.join(",", histories)).commit();
  }

  /**
   * A null gameUser writes null strings, which SharedPreferences treats as removing the keys, so
   * loadGameUser then falls back to its defaults.
   */
  public static void saveGameUser(Context context, GameUser gameUser) {
    getPrefs(context).edit()
      .putString(GAME_USER_ID_KEY, gameUser == null ? null : gameUser.userId)
      .putString(GAME_USER_FIELD_NAME_KEY, gameUser == null ? null : gameUser.fieldName)
      .commit();
  }

  /**
   * Never returns null: a missing id becomes an empty string, and a missing or empty field name
   * becomes a fixed default label.
   */
  public static GameUser loadGameUser(Context context) {
    String userId = getPrefs(context).getString(GAME_USER_ID_KEY, "");
    String fieldName = getPrefs(context).getString(GAME_USER_FIELD_NAME_KEY, "");
    if (TextUtils.isEmpty(fieldName)) fieldName = "게임 ID";
    return new GameUser(userId, fieldName);
  }

  public static void setTransparent(Context context, boolean transparent) {
    getPrefs(context).edit().putBoolean(TRANSPARENT_KEY, transparent).commit();
  }

  public static boolean isTransparent(Context context) {
    // Defaults to true when never set; isWidgetShown does the same, while isUseRecord defaults to
    // false.
    return getPrefs(context).getBoolean(TRANSPARENT_KEY, true);
  }

  public static void setWidgetShown(Context context, boolean showWidget) {
    getPrefs(context).edit().putBoolean(WIDGET_SHOW_KEY, showWidget).commit();
  }

  public static boolean isWidgetShown(Context context) {
    return getPrefs(context).getBoolean(WIDGET_SHOW_KEY, true);
  }

  public static void setUseRecord(Context context, boolean useRecord) {
    getPrefs(context).edit().putBoolean(USE_RECORD_KEY, useRecord).commit();
  }

  public static boolean isUseRecord(Context context) {
    return getPrefs(context).getBoolean(USE_RECORD_KEY, false);
  }

  public static void saveWidgetPosition(Context context, int x, int y) {
    getPrefs(context).edit().putInt(WIDGET_X_KEY, x).putInt(WIDGET_Y_KEY, y).commit();
  }

  /**
   * A coordinate of -1 means no position was saved.
   */
  public static Point loadWidgetPosition(Context context) {
    Point p = new Point();
    p.x = getPrefs(context).getInt(WIDGET_X_KEY, -1);
    p.y = getPrefs(context).getInt(WIDGET_Y_KEY, -1);
    return p;
  }

  /**
   * Holds the user id and field name exactly as saveGameUser stores them and loadGameUser reads
   * them.
   */
  public static class GameUser {
    public final String userId;
    public final String fieldName;

    public GameUser(String userId, String fieldName) {
      this.userId = userId;
      this.fieldName = fieldName;
    }

  }
}
