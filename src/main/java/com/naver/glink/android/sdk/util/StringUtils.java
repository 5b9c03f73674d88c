package com.naver.glink.android.sdk.util;

public class StringUtils {

  /**
   * null, 빈 문자열, 공백뿐인 문자열이면 true.
   */
  public static boolean isBlank(String text) {
    return text == null || text.trim().isEmpty();
  }
}
