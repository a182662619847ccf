package com.yc.qiyeneiwai.util;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.Locale;

/**
 * 汉字转拼音首字母, used to sort contact lists and build their letter index.
 */
public final class HanziToPinyin {

    private HanziToPinyin() {
    }

    /**
     * The upper-case index letter of a name: for a first character that is a Latin letter, that
     * letter ("anna" gives "A"); for a Chinese character, the first letter of its (first) pinyin
     * reading ("张三" gives "Z", "李" gives "L"); "#" for anything else, including digits, other
     * symbols and a null or blank name. Passing a letter again gives the same letter.
     */
    public static String getLetter(String name) {
        if (name == null) {
            return "#";
        }
        String s = name.trim();
        if (s.length() == 0) {
            return "#";
        }
        char c = s.charAt(0);
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return String.valueOf(c).toUpperCase(Locale.ROOT);
        }
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
        if (pinyin != null && pinyin.length > 0 && pinyin[0].length() > 0) {
            char first = Character.toUpperCase(pinyin[0].charAt(0));
            if (first >= 'A' && first <= 'Z') {
                return String.valueOf(first);
            }
        }
        return "#";
    }
}
