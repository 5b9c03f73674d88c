/*
 * Builds one styled text by appending pieces in order, each optionally wrapped in a foreground
 * color span; null pieces are skipped, and each append returns the builder for chaining.
 */
package com.naver.glink.android.sdk.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 부분마다 색을 달리한 글자열을 만든다.
 */
public class SpannableTextBuilder {

  private final SpannableStringBuilder builder = new SpannableStringBuilder();

  public SpannableTextBuilder append(CharSequence text) {
    if (text != null) {
      builder.append(text);
    }
    return this;
  }

  public SpannableTextBuilder appendColored(String text, int color) {
    if (text != null) {
      int start = builder.length();
      builder.append(text);
      // The span covers exactly the text just appended: appending "ab" after 3 characters spans 3
      // to 5, and EXCLUSIVE_EXCLUSIVE keeps later appends from taking the color.
      builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    return this;
  }

  public CharSequence build() {
    return builder;
  }
}
