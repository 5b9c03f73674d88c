/*
 * Returns a spannable copy of the text with every case-insensitive, non-overlapping match of the
 * keyword colored.
 */
package com.naver.glink.android.sdk.ui;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

/**
 * 글자열 안의 검색어를 모두 (대소문자 무시) 색칠한다.
 */
public class TextHighlighter {
    public static CharSequence highlight(String text, String keyword, int color) {
        SpannableString result = new SpannableString(text);
        String lowerText = text.toLowerCase(Locale.ROOT);
        String lowerKeyword = keyword.toLowerCase(Locale.ROOT);
        // The search resumes after each match, so matches never overlap: keyword "aa" in "aaaa"
        // colors 0 to 2 and 2 to 4, not 1 to 3.
        for (int i = lowerText.indexOf(lowerKeyword); i >= 0; i = lowerText.indexOf(lowerKeyword, i + keyword.length())) {
            result.setSpan(new ForegroundColorSpan(color), i, i + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }
}
