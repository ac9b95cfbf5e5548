/*
 * Splits text into one PinyinToken per char, holding the char, an uppercase letter and a lowercase
 * pinyin. initialOf encodes the char in GB2312 and maps its two-byte code to a letter by range
 * lookup. When that fails, the char itself is used. getInstance hands out one shared, lazily
 * created instance.
 */
package com.briteren.chaungxinmei.utils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Pinyin initials of Chinese characters, read off their GB2312 codes (level-1 characters are
 * ordered by pinyin). There is no full dictionary: a Chinese token's pinyin is its initial.
 */
public class PinyinHelper {
    /**
     * Ascending range starts: BOUNDS[i] and BOUNDS[i+1] bound the codes for LETTERS.charAt(i), so
     * the table has one more entry than LETTERS has letters.
     */
    private static final int[] BOUNDS = {45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119,
            49062, 49324, 49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689,
            54481, 55290};
    private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
    private static final Charset GB2312 = Charset.forName("GB2312");
    private static PinyinHelper instance;

    public static synchronized PinyinHelper getInstance() {
        if (instance == null) instance = new PinyinHelper();
        return instance;
    }

    /** One token per character of text. */
    public ArrayList<PinyinToken> getTokens(String text) {
        ArrayList<PinyinToken> tokens = new ArrayList<>();
        for (int i = 0; i < text.length(); i++) {
            String source = text.substring(i, i + 1);
            String letter = initialOf(source);
            PinyinToken token = new PinyinToken();
            token.source = source;
            // ASCII and unmapped chars stand for themselves: "b" gives letter "B" and pinyin "b".
            token.letter = letter != null ? letter : source.toUpperCase(Locale.US);
            token.pinyin = letter != null ? letter.toLowerCase(Locale.US) : source;
            tokens.add(token);
        }
        return tokens;
    }

    private static String initialOf(String c) {
        if (c.charAt(0) < 0x80) return null;
        byte[] bytes = c.getBytes(GB2312);
        // A char that does not encode to exactly two bytes, or whose code falls outside the first
        // and last bound, yields null.
        if (bytes.length != 2) return null;
        // The bytes are made unsigned before combining: 0xB0 and 0xA1 give 176*256+161 = 45217,
        // which is the first bound, so the letter is "A".
        int code = (bytes[0] & 0xff) * 256 + (bytes[1] & 0xff);
        for (int i = 0; i < LETTERS.length(); i++) {
            if (code >= BOUNDS[i] && code < BOUNDS[i + 1]) return LETTERS.substring(i, i + 1);
        }
        return null;
    }

    public static class PinyinToken {
        public String source;
        public String pinyin;
        public String letter;
    }
}
