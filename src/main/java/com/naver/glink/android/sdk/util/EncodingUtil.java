package com.naver.glink.android.sdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * API에 보내는 값의 URL 인코딩(UTF-8).
 */
public class EncodingUtil {

  public static String encode(String text) {
    try {
      return URLEncoder.encode(text, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * null 값은 빈 문자열로 보낸다.
   */
  public static String encodeValue(String value) {
    return value == null ? "" : encode(value);
  }
}
