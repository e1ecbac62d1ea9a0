package com.ali.painting.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The two-way map between emoji (4-byte UTF-8 characters) and the app's signs: "(%%" followed by
 * the five hex digits of the emoji's code point, e.g. "(%%1f600".
 */
public class EmojiUtil {

    public static final Map<String, String> emoji2hbsign = new HashMap<String, String>();
    public static final Map<String, String> hbsign2emoji = new HashMap<String, String>();

    /**
     * Fills both maps with the emoji blocks U+1F300 to U+1FAFF.
     */
    public static void initEmojiMap() {
        for (int codePoint = 0x1F300; codePoint <= 0x1FAFF; codePoint++) {
            String emoji = new String(Character.toChars(codePoint));
            String sign = "(%%" + Integer.toHexString(codePoint);
            emoji2hbsign.put(emoji, sign);
            hbsign2emoji.put(sign, emoji);
        }
    }
}
