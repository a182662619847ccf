package com.yc.qiyeneiwai.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情: each emoji travels in message text as a short key such as "[):]". The fields ee_1..ee_35
 * hold the keys and are named like the drawables that show them; ChatActivity reads a field by the
 * drawable name through reflection, so the names must stay as they are.
 */
public final class SmileUtils {

    public static final String ee_1 = "[):]";
    public static final String ee_2 = "[:D]";
    public static final String ee_3 = "[;)]";
    public static final String ee_4 = "[:-o]";
    public static final String ee_5 = "[:p]";
    public static final String ee_6 = "[(H)]";
    public static final String ee_7 = "[:@]";
    public static final String ee_8 = "[:s]";
    public static final String ee_9 = "[:$]";
    public static final String ee_10 = "[:(]";
    public static final String ee_11 = "[:'(]";
    public static final String ee_12 = "[:|]";
    public static final String ee_13 = "[(a)]";
    public static final String ee_14 = "[8o|]";
    public static final String ee_15 = "[8-|]";
    public static final String ee_16 = "[+o(]";
    public static final String ee_17 = "[<o)]";
    public static final String ee_18 = "[|-)]";
    public static final String ee_19 = "[*-)]";
    public static final String ee_20 = "[:-#]";
    public static final String ee_21 = "[:-*]";
    public static final String ee_22 = "[^o)]";
    public static final String ee_23 = "[8-)]";
    public static final String ee_24 = "[(|)]";
    public static final String ee_25 = "[(u)]";
    public static final String ee_26 = "[(S)]";
    public static final String ee_27 = "[(*)]";
    public static final String ee_28 = "[(#)]";
    public static final String ee_29 = "[(R)]";
    public static final String ee_30 = "[({)]";
    public static final String ee_31 = "[(})]";
    public static final String ee_32 = "[(k)]";
    public static final String ee_33 = "[(F)]";
    public static final String ee_34 = "[(W)]";
    public static final String ee_35 = "[(D)]";

    /**
     * Shown size of an emoji in text, in dp.
     */
    private static final int SMILE_SIZE_DP = 20;

    /**
     * key -> drawable name, in ee_1..ee_35 order.
     */
    private static final Map<String, String> EMOTICONS;
    /**
     * literal pattern of each key -> drawable name.
     */
    private static final Map<Pattern, String> PATTERNS;

    static {
        String[] keys = {ee_1, ee_2, ee_3, ee_4, ee_5, ee_6, ee_7, ee_8, ee_9, ee_10,
                ee_11, ee_12, ee_13, ee_14, ee_15, ee_16, ee_17, ee_18, ee_19, ee_20,
                ee_21, ee_22, ee_23, ee_24, ee_25, ee_26, ee_27, ee_28, ee_29, ee_30,
                ee_31, ee_32, ee_33, ee_34, ee_35};
        Map<String, String> map = new LinkedHashMap<>();
        Map<Pattern, String> patterns = new LinkedHashMap<>();
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], "ee_" + (i + 1));
            patterns.put(Pattern.compile(Pattern.quote(keys[i])), "ee_" + (i + 1));
        }
        EMOTICONS = Collections.unmodifiableMap(map);
        PATTERNS = Collections.unmodifiableMap(patterns);
    }

    private SmileUtils() {
    }

    /**
     * The text with every emoji key drawn as its picture. Keys already drawn (the text was passed
     * through here before) are left alone; other spans of a Spanned text are kept.
     */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
        int size = (int) (SMILE_SIZE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        for (Map.Entry<Pattern, String> entry : PATTERNS.entrySet()) {
            Matcher matcher = entry.getKey().matcher(spannable);
            while (matcher.find()) {
                if (isDrawn(spannable, matcher.start(), matcher.end())) {
                    continue;
                }
                int resId = context.getResources().getIdentifier(entry.getValue(), "drawable", context.getPackageName());
                if (resId == 0) {
                    break;
                }
                Drawable drawable = context.getResources().getDrawable(resId);
                drawable.setBounds(0, 0, size, size);
                spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
                        matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * True when key is one of the emoji keys, e.g. "[):]".
     */
    public static boolean containsKey(String key) {
        return EMOTICONS.containsKey(key);
    }

    private static boolean isDrawn(Spannable spannable, int start, int end) {
        for (ImageSpan span : spannable.getSpans(start, end, ImageSpan.class)) {
            if (spannable.getSpanStart(span) <= start && spannable.getSpanEnd(span) >= end) {
                return true;
            }
        }
        return false;
    }
}
