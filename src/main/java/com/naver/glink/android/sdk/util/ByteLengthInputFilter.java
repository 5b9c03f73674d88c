/*
 * An InputFilter that limits text by its byte length in the KSC5601 charset, not by character
 * count, so multi-byte characters use more of maxBytes. filter builds the text as it would look
 * after the edit and estimates how many source characters fit. It returns null to accept the
 * input, an empty string to reject it, or a shorter slice of the source.
 */
package com.naver.glink.android.sdk.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class ByteLengthInputFilter implements InputFilter {

  private static final String TAG = "ByteLengthInputFilter";

  private int maxBytes;

  public ByteLengthInputFilter(int maxBytes) {
    this.maxBytes = maxBytes;
  }

  /**
   * Returns 0 for null or empty text, and also 0 after logging if the charset is unsupported.
   */
  public static int getByteLength(String text) {
    if (TextUtils.isEmpty(text)) {
      return 0;
    }

    int length = 0;
    try {
      length = text.getBytes("KSC5601").length;
    } catch (UnsupportedEncodingException e) {
      Log.e(TAG, "exception: " + e);
    }
    return length;
  }

  @Override
  public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
    try {
      String testString = "" + dest.subSequence(0, dstart)
          + source.subSequence(start, end)
          + dest.subSequence(dend, dest.length());

      int allowedLength = getAllowedLength(testString);
      // Removes the characters that dest keeps, leaving how many new characters fit; negative
      // values clamp to 0.
      allowedLength = allowedLength - (dest.length() - (dend-dstart));
      if (allowedLength < 0) {
        allowedLength = 0;
      }

      int fittingLength = getFittingLength(dest.toString(), source.toString(), start);

      if (allowedLength <= 0 && fittingLength <= 0) {
        return "";
      }

      if (allowedLength >= end-start) {
        return null;
      }

      if ((dest.length() == 0) && (fittingLength <= 0)) {
        return source.subSequence(start, start+allowedLength);
      }

      if (fittingLength <= 0) {
        // Drops just the last character of the inserted text in this case.
        return source.subSequence(start, end-1);
      }

      return source.subSequence(start, start+fittingLength);
    } catch (StringIndexOutOfBoundsException e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * Shrinks the source tail one character at a time until its bytes fit what dest leaves. With
   * maxBytes 10, a 6-byte dest and three 2-byte characters, it stops at 2.
   */
  protected int getFittingLength(String dest, String source, int start) {
    int fitLen = source.length() - start;
    int remBytes = maxBytes - getByteLength(dest);

    while (getByteLength(source.subSequence(start, start + fitLen).toString()) > remBytes) {
      fitLen--;
    }

    return fitLen;
  }

  /**
   * maxBytes minus the extra bytes each multi-byte character adds. Three 2-byte characters: 6 - 3
   * = 3 extra, so 10 - 3 = 7 with maxBytes 10.
   */
  protected int getAllowedLength(String source) {
    if (getByteLength(source) == 0) {
      return 0;
    } else {
      // 소스 길이에서 바이트 한글길이를 뺀 값 + 제한길이
      return maxBytes - (getByteLength(source) - source.length());
    }
  }
}
