package com.yc.qiyeneiwai.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class KeywordUtil {

    private KeywordUtil() {
    }

    /**
     * 关键字高亮: every occurrence of keyword in text (ignoring case) is drawn in color. The
     * keyword is matched literally. An empty keyword leaves the text plain; a null text gives "".
     */
    public static SpannableString matcherSearchTitle(int color, String text, String keyword) {
        SpannableString s = new SpannableString(text == null ? "" : text);
        if (keyword == null || keyword.length() == 0) {
            return s;
        }
        Matcher m = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE).matcher(s);
        while (m.find()) {
            s.setSpan(new ForegroundColorSpan(color), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }
}
