/*
 * Finds emoji in text and measures color emoji so that a length limit does not split them. One
 * regular expression is built from every code in SpenInputEmojiList's emoticon map, each turned
 * into UTF-16 text. The first call to any of the five lookup methods compiles it into a static
 * field, and later calls reuse it to report whether, where or up to where it matches. checkEmoji
 * trims inserted text to a maximum length and calls getColorEmojiLength at each position, so that
 * a multi-char emoji sequence is dropped whole rather than cut. removeBrokenEmojiChar strips a
 * lone surrogate from either end, and the two range tests classify single code points.
 */
package com.samsung.android.sdk.composer.input;

import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All members are static, so the compiled pattern is held once for the whole class.
 */
class SpenInputEmojiUtil {

    /**
     * Inclusive bounds read by isEmoji; only that method uses them.
     */
    private static final int emojiStartCodePoint = 0x1F300;
    private static final int emojiEndCodePoint = 0x1F6FF;
    /**
     * Inclusive bounds read by isEnclosedAlphanumSuppplement.
     */
    private static final int alphanumSupStartCodePoint = 0x1F100;
    private static final int alphanumSupEndCodePoint = 0x1F1FF;

    /**
     * Stays null until the first lookup method runs and is then reused by all five of them;
     * getPattern itself never stores into it.
     */
    private static Pattern EMOJI_PATTERN;

    /**
     * Returns true when any emoticon from the list occurs anywhere in text; an
     * IllegalStateException raised while matching gives false.
     */
    public static boolean hasEmojiString(CharSequence text) {

        try {
            // Building the pattern walks the whole emoticon map, so it is done once and kept
            // instead of on every call.
            if (EMOJI_PATTERN == null) {
                EMOJI_PATTERN = getPattern();
            }

            if (EMOJI_PATTERN != null) {
                return EMOJI_PATTERN.matcher(text).find();
            }

            return false;

        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Returns the char index where the first match at or after start begins, or -1 when there is
     * none or the pattern could not be made.
     */
    public static int startEmojiString(CharSequence text, int start) {

        try {
            if (EMOJI_PATTERN == null) {
                EMOJI_PATTERN = getPattern();
            }

            if(EMOJI_PATTERN == null) {
                return -1;
            }

            Matcher matcher = EMOJI_PATTERN.matcher(text);
            // Matcher.find(int) resets the matcher and searches from start, so matches that begin
            // before start are ignored.
            if (matcher.find(start)) {
                return matcher.start();
            } else {
                return -1;
            }
        } catch (IllegalStateException e) {
            return -1;
        }
    }

    /**
     * Same search as startEmojiString(text, start), but returns the index just past the end of the
     * first match, or -1 when there is none.
     */
    public static int endEmojiString(CharSequence text, int start) {

        try {
            if (EMOJI_PATTERN == null) {
                EMOJI_PATTERN = getPattern();
            }

            if(EMOJI_PATTERN == null) {
                return -1;
            }

            Matcher matcher = EMOJI_PATTERN.matcher(text);

            if (matcher.find(start)) {
                return matcher.end();
            } else {
                return -1;
            }
        } catch (IllegalStateException e) {
            return -1;
        }
    }

    /**
     * Searches from the beginning of text; returns where the first match begins, or -1.
     */
    public static int startEmojiString(CharSequence text) {

        try {
            if (EMOJI_PATTERN == null) {
                EMOJI_PATTERN = getPattern();
            }

            if(EMOJI_PATTERN == null) {
                return -1;
            }

            Matcher matcher = EMOJI_PATTERN.matcher(text);

            if (matcher.find()) {
                return matcher.start();
            } else {
                return -1;
            }
        } catch (IllegalStateException e) {
            return -1;
        }
    }

    /**
     * Searches from the beginning of text; returns the index just past the first match, or -1.
     */
    public static int endEmojiString(CharSequence text) {

        try {
            if (EMOJI_PATTERN == null) {
                EMOJI_PATTERN = getPattern();
            }

            if(EMOJI_PATTERN == null) {
                return -1;
            }

            Matcher matcher = EMOJI_PATTERN.matcher(text);

            if (matcher.find()) {
                return matcher.end();
            } else {
                return -1;
            }
        } catch (IllegalStateException e) {
            return -1;
        }
    }

    /**
     * Joins every emoticon in the map as a quoted literal into one group such as "(A|B|C)", so a
     * match is any one emoticon's exact UTF-16 text.
     */
    public static Pattern getPattern() {

        // The initial capacity is only a size hint; the builder grows as needed.
        StringBuilder patternString = new StringBuilder(SpenInputEmojiList.getEmoticonMap().length * 2);

        //	opening bracket of the alternation group
        patternString.append('(');

        SpenInputEmojiInfo[] emojiList = SpenInputEmojiList.getEmoticonMap();
        for (int i = 0; i < emojiList.length; i++) {
            // Pattern.quote keeps any regex metacharacters in the text from acting as operators.
            patternString.append(Pattern.quote(unicodeToUTF16(emojiList[i].getEmoticonCode())));
            // add other emoticon codes as seperated by '|'
            patternString.append('|');
        }

        //	replace the last '|' with a ')'
        patternString.replace(patternString.length() - 1, patternString.length(), ")");
        // With an empty map the builder holds only "(", and the replace turns it into "()", a
        // group that matches the empty string at every position.
        return Pattern.compile(patternString.toString());
    }

    /**
     * Converts a hex code with a two-char prefix, such as "0x1F600", into the Java string for that
     * code point: one char for up to four hex digits, otherwise a high/low surrogate pair.
     */
    public static String unicodeToUTF16(String emoticonCode) {
        String code = "";
        int baseCode;
        String hex;
        int codeLength;
        int codeStringLength;

        // Integer.decode reads the prefix to choose the radix and throws NumberFormatException on
        // text it cannot parse; that exception is not caught here.
        baseCode = Integer.decode(emoticonCode);
        // Counts only the digits after the two-char prefix, so "0x263A" gives 4 and "0x1F600"
        // gives 5.
        codeStringLength = emoticonCode.length() - 2;

        if (codeStringLength > 4) {
            // The low surrogate keeps the bottom 10 bits: for 0x1F600, 0x1F600 & 0x3FF = 0x200,
            // giving 0xDE00.
            hex = "0x" + Integer.toHexString(0xDC00 | (0x03FF & baseCode));
            codeLength = Integer.decode(hex);
            code = code + (char) codeLength;

            // the high surrogate goes in front of the low surrogate
            hex = "0x" + Integer.toHexString(0xD800 | ((0xFC00 & baseCode) >> 10) | (((((0x1F0000 & baseCode) >> 16) - 1) << 6)));
            codeLength = Integer.decode(hex);
            code = (char) codeLength + code;

        } else {
            code = code + (char) baseCode;
        }

        return code;
    }

    /**
     * Removes a dangling half of a surrogate pair, such as one left by a substring cut through an
     * emoji; null or empty input gives "".
     */
    public static String removeBrokenEmojiChar(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }

        int lastIndex = text.length() - 1;
        if (Character.isHighSurrogate(text.charAt(lastIndex))) {
            text = text.substring(0, lastIndex);
        }

        // If the text was only that one high surrogate, nothing is left, and charAt(0) below would
        // throw.
        if (TextUtils.isEmpty(text)) {
            return "";
        }

        // A low surrogate at the front has lost its partner, so only that first char is dropped.
        if (Character.isLowSurrogate(text.charAt(0))) {
            return text.substring(1);
        }
        return text;
    }

    /**
     * LengthFilter for Edittext for Color Emoji
     *
     * @return "" if nothing fits, null to keep the source, otherwise the part of the source
     *         that fits without cutting a color emoji
     */
    public static CharSequence checkEmoji(int maxLength, CharSequence source,
                                          int start, int end, Spanned dest, int dstart, int dend) {

        // Room left in dest once the replaced range dstart..dend is removed: maxLength 10, dest
        // length 8, replacing 2..4 gives 10 - (8 - 2) = 4.
        int keep = maxLength - (dest.length() - (dend - dstart));
        int colorlength;

        // No room at all, so the whole insertion is refused.
        if (keep <= 0) {
            return "";
        } else if (keep >= end - start) {
            return null; // keep original
        } else {

            // Only positions inside the allowed length matter, because a cut can only fall there.
            for (int i = 0; i < keep; i++) {
                {
                    // Measures the color emoji that starts at this position, if any, in the rest
                    // of the inserted range.
                    colorlength = getColorEmojiLength(source.subSequence(start + i, end));
                    if (colorlength > 0) {
                        // stop before an emoji that would be cut
                        if ((i + colorlength) > keep) {
                            // Cuts just before the emoji: with keep 4, "ab" followed by a 4-char
                            // regional indicator pair finds the pair at i = 2, 2 + 4 > 4, and "ab"
                            // is returned.
                            return source.subSequence(start, start + i);
                        }
                    }
                }
            }
            // No emoji crosses the limit, so exactly keep chars are taken.
            return source.subSequence(start, start + keep);
        }
    }

    /**
     * Combines a high and a low surrogate into one value when the two arguments form such a pair,
     * and otherwise returns the first argument as is; the tests look only at the low 16 bits of
     * each argument because of the casts.
     */
    private static int getUnicode(int padded1, int padded2) {
        // high surrogate check
        if (isHighSurrogate((char) padded1) && isLowSurrogate((char) padded2)) {
            return (char) ((((padded1 << 10) + padded2) - 56613888));
        }
        return padded1;
    }

    /**
     * True for 0xD800 through 0xDBFF; for example 0xD83D & 0xFC00 = 0xD800.
     */
    private static boolean isHighSurrogate(int c) {
        return (c & 0xFC00) == 0xD800;
    }

    /**
     * True for 0xDC00 through 0xDFFF; for example 0xDE00 & 0xFC00 = 0xDC00.
     */
    private static boolean isLowSurrogate(int c) {
        return (c & 0xFC00) == 0xDC00;
    }

    /**
     * @param sequence text starting at the character to measure
     * @return length in chars of the color emoji at the start of the sequence, or 0 if there is none
     */
    private static int getColorEmojiLength(CharSequence sequence) {
        // With no text there is nothing to measure, and the result 0 means no emoji.
        if (sequence == null) {
            return 0;
        }

        // pad the text so that the look-ahead reads stay inside it
        if (sequence.length() < 15) {
            // Padding with spaces to 15 chars lets the fixed look-ahead offsets below, up to index
            // 13, read a space instead of running off a short string; a space never matches any
            // joiner, selector or modifier tested.
            int cnt = 15 - sequence.length();
            for (int i = 0; i < cnt; i++) {
                sequence = sequence + " ";
            }
        }

        boolean isColorEmoji = false;
        int length = 0;

        // Any read still past the end throws IndexOutOfBoundsException, which the catch below
        // turns into length 0.
        try {
            // 1. (+0/+1) base character or symbol
            int padded0 = getUnicode(sequence.toString().codePointAt(0),
                    sequence.toString().codePointAt(1));
            // A value above 0xFFFF takes two chars in the string, so the base alone is 2 long;
            // otherwise it is 1.
            if (padded0 > 65535) {
                length = 2;
            } else {
                length = 1;
            }

            // 2. (+1/+2) joiner 0x20E3 (keycap combine joiner)
            //       or Variation Selector-16 ( 0xFE0F, VS16 )
            //       if padded0 is unicode 0x0023, 0x002A or 0x0030 ~ 0x0039
            if ((padded0 == 0x0023 || padded0 == 0x002A
                    || (0x0030 <= padded0 && padded0 <= 0x0039))
                    && (sequence.toString().codePointAt(1) == 0x20E3
                    || sequence.toString().codePointAt(1) == 0xFE0F)) {
                // '#', '*' or a digit followed by a selector or keycap joiner: "1" + 0xFE0F +
                // 0x20E3 gives 3, "1" + 0x20E3 gives 2, and either returns at once, before the
                // modifier checks in step 3.
                if (sequence.toString().codePointAt(2) == 0x20E3) {
                    length = 3;
                } else {
                    length = 2;
                }
                // Keycap sequences take no skin tone or further selector, so the measurement ends
                // here.
                return length;
            }

            // check, unicode range of color emoji
            if (padded0 == 0x2049
                    || padded0 == 0x20E3
                    || padded0 == 0x2139
                    || padded0 == 0x21A9
                    || padded0 == 0x21AA
                    || padded0 == 0x231A
                    || padded0 == 0x231B
                    || padded0 == 0x2328
                    || padded0 == 0x23CF
                    || padded0 == 0x24C2
                    || padded0 == 0x25AB
                    || padded0 == 0x25B6
                    || padded0 == 0x25C0
                    || padded0 == 0x2600
                    || padded0 == 0x2663
                    || padded0 == 0x2665
                    || padded0 == 0x2666
                    || padded0 == 0x2668
                    || padded0 == 0x2702
                    || padded0 == 0x2705
                    || padded0 == 0x2708
                    || padded0 == 0x270F
                    || padded0 == 0x2712
                    || padded0 == 0x2714
                    || padded0 == 0x2716
                    || padded0 == 0x2721
                    || padded0 == 0x2728
                    || padded0 == 0x2733
                    || padded0 == 0x2734
                    || padded0 == 0x2744
                    || padded0 == 0x2747
                    || padded0 == 0x274C
                    || padded0 == 0x274E
                    || padded0 == 0x2753
                    || padded0 == 0x2754
                    || padded0 == 0x2755
                    || padded0 == 0x2757
                    || padded0 == 0x2763
                    || padded0 == 0x2764
                    || padded0 == 0x2795
                    || padded0 == 0x2796
                    || padded0 == 0x2797
                    || padded0 == 0x27A1
                    || padded0 == 0x27B0
                    || padded0 == 0x27BF
                    || padded0 == 0x2934
                    || padded0 == 0x2935
                    || padded0 == 0x2B05
                    || padded0 == 0x2B06
                    || padded0 == 0x2B07
                    || padded0 == 0x2B1B
                    || padded0 == 0x2B1C
                    || padded0 == 0x2B50
                    || padded0 == 0x2B55
                    || padded0 == 0x3030
                    || padded0 == 0x303D
                    || padded0 == 0x3297
                    || padded0 == 0x3299
                    || (0x2194 <= padded0 && padded0 <= 0x2199)
                    || (0x23E9 <= padded0 && padded0 <= 0x23F3)
                    || (0x23F8 <= padded0 && padded0 <= 0x23FA)
                    || (0x25FB <= padded0 && padded0 <= 0x25FE)
                    || (0x2601 <= padded0 && padded0 <= 0x2604)
                    || (0x2607 <= padded0 && padded0 <= 0x2612)
                    || (0x2614 <= padded0 && padded0 <= 0x2629)
                    || (0x262B <= padded0 && padded0 <= 0x2660)
                    || (0x2669 <= padded0 && padded0 <= 0x26FF)
                    || (0x2709 <= padded0 && padded0 <= 0x270D)
                    || padded0 == 0x1F004
                    || padded0 == 0x1F0CF
                    || padded0 == 0x1F18E
                    || padded0 == 0x1F21A
                    || padded0 == 0x1F22F
                    || padded0 == 0x1F56D
                    || padded0 == 0x1F587
                    || padded0 == 0x1F5A8
                    || padded0 == 0x1F5BC
                    || padded0 == 0x1F5E1
                    || padded0 == 0x1F5E3
                    || padded0 == 0x1F5E8
                    || padded0 == 0x1F5EF
                    || padded0 == 0x1F5F3
                    || padded0 == 0x1F6E9
                    || padded0 == 0x1F6F0
                    || padded0 == 0x1F9C0
                    || (0x1F170 <= padded0 && padded0 <= 0x1F171)
                    || (0x1F17E <= padded0 && padded0 <= 0x1F17F)
                    || (0x1F191 <= padded0 && padded0 <= 0x1F19A)
                    || (0x1F201 <= padded0 && padded0 <= 0x1F202)
                    || (0x1F232 <= padded0 && padded0 <= 0x1F23A)
                    || (0x1F250 <= padded0 && padded0 <= 0x1F251)
                    || (0x1F300 <= padded0 && padded0 <= 0x1F321)
                    || (0x1F323 <= padded0 && padded0 <= 0x1F38B)
                    || (0x1F38D <= padded0 && padded0 <= 0x1F393)
                    || (0x1F396 <= padded0 && padded0 <= 0x1F397)
                    || (0x1F399 <= padded0 && padded0 <= 0x1F39B)
                    || (0x1F39E <= padded0 && padded0 <= 0x1F3F0)
                    || (0x1F3F3 <= padded0 && padded0 <= 0x1F3F5)
                    || (0x1F3F7 <= padded0 && padded0 <= 0x1F4B8)
                    || (0x1F4BA <= padded0 && padded0 <= 0x1F4FD)
                    || (0x1F4FF <= padded0 && padded0 <= 0x1F53D)
                    || (0x1F540 <= padded0 && padded0 <= 0x1F544)
                    || (0x1F546 <= padded0 && padded0 <= 0x1F547)
                    || (0x1F549 <= padded0 && padded0 <= 0x1F54E)
                    || (0x1F550 <= padded0 && padded0 <= 0x1F56A)
                    || (0x1F56F <= padded0 && padded0 <= 0x1F570)
                    || (0x1F573 <= padded0 && padded0 <= 0x1F57A)
                    || (0x1F58A <= padded0 && padded0 <= 0x1F58E)
                    || (0x1F590 <= padded0 && padded0 <= 0x1F593)
                    || (0x1F595 <= padded0 && padded0 <= 0x1F596)
                    || (0x1F5A4 <= padded0 && padded0 <= 0x1F5A5)
                    || (0x1F5B1 <= padded0 && padded0 <= 0x1F5B2)
                    || (0x1F5C2 <= padded0 && padded0 <= 0x1F5C4)
                    || (0x1F5D1 <= padded0 && padded0 <= 0x1F5D3)
                    || (0x1F5DC <= padded0 && padded0 <= 0x1F5DE)
                    || (0x1F5FA <= padded0 && padded0 <= 0x1F5FD)
                    || (0x1F5FF <= padded0 && padded0 <= 0x1F64F)
                    || (0x1F680 <= padded0 && padded0 <= 0x1F6C7)
                    || (0x1F6CB <= padded0 && padded0 <= 0x1F6D2)
                    || (0x1F6E0 <= padded0 && padded0 <= 0x1F6E5)
                    || (0x1F6EB <= padded0 && padded0 <= 0x1F6EC)
                    || (0x1F6F3 <= padded0 && padded0 <= 0x1F6F6)
                    || (0x1F910 <= padded0 && padded0 <= 0x1F91F)
                    || (0x1F920 <= padded0 && padded0 <= 0x1F927)
                    || (0x1F930 <= padded0 && padded0 <= 0x1F93A)
                    || (0x1F93C <= padded0 && padded0 <= 0x1F93E)
                    || (0x1F940 <= padded0 && padded0 <= 0x1F945)
                    || (0x1F947 <= padded0 && padded0 <= 0x1F94B)
                    || (0x1F950 <= padded0 && padded0 <= 0x1F95E)
                    || (0x1F980 <= padded0 && padded0 <= 0x1F991)
                    || (0x1F9D1 <= padded0 && padded0 <= 0x1F9DF)
                    || (0xFE4E5 <= padded0 && padded0 <= 0xFE4EE)) {
                // Only a BMP base sets the flag; a supplementary base relies on its length of 2 or
                // more to survive the final check.
                isColorEmoji = padded0 < 65535;

                // The two base values that can start profession, couple, kiss and family
                // sequences; the offsets assume a two-char base followed by ZWJ at index 2.
                if (padded0 == 0x1F468 || padded0 == 0x1F469) {
                    // man or woman joined with ZWJ
                    if (sequence.toString().codePointAt(2) == 0x200D) {
                        // The char or pair after the ZWJ, read from index 3, picks the kind of
                        // sequence.
                        switch (getUnicode(sequence.toString().codePointAt(3),
                                sequence.toString().codePointAt(4))) {
                            case 0x2640: // FemaleMark
                            case 0x2642: // MaleMark
                            case 0x2695: // health worker
                            case 0x2696: // judge
                            case 0x2708: // pilot
                                // Base (2) + ZWJ (1) + one BMP sign (1) = 4.
                                length = 4;
                                break;
                            case 0x2764: // heart
                                // A heart sequence needs 0xFE0F at index 4 and ZWJ at index 5
                                // before the second person; without them the length stays at the
                                // base's 2.
                                if (sequence.toString().codePointAt(4) == 0xFE0F
                                        && sequence.toString().codePointAt(5) == 0x200D) {
                                    int padded6 = getUnicode(sequence.toString().codePointAt(6),
                                            sequence.toString().codePointAt(7));
                                    // Base 2 + ZWJ + heart + VS16 + ZWJ + person 2 = 8.
                                    if (padded6 == 0x1F468 || padded6 == 0x1F469) {
                                        // couple with heart
                                        length = 8;
                                    } else if (padded6 == 0x1F48B
                                            && sequence.toString().codePointAt(8) == 0x200D) {
                                        // kiss
                                        int padded9 = getUnicode(sequence.toString().codePointAt(9),
                                                sequence.toString().codePointAt(10));
                                        // A second ZWJ at index 8 and a person at 9..10 extend the
                                        // sequence to 11 chars; otherwise the length stays 2.
                                        if (padded9 == 0x1F468 || padded9 == 0x1F469) {
                                            length = 11;
                                        }
                                    }
                                }
                                break;
                            case 0x1F33E: // professions
                            case 0x1F373:
                            case 0x1F393:
                            case 0x1F3A4:
                            case 0x1F3A8:
                            case 0x1F3EB:
                            case 0x1F3ED:
                            case 0x1F4BB:
                            case 0x1F4BC:
                            case 0x1F527:
                            case 0x1F52C:
                            case 0x1F680:
                            case 0x1F692:
                                // Base (2) + ZWJ (1) + a two-char object (2) = 5.
                                length = 5;
                                break;
                            case 0x1F466:
                            case 0x1F467:
                            case 0x1F468:
                            case 0x1F469: // family members
                            {
                                // combination with Boy or Girl
                                int padded6 = getUnicode(sequence.toString().codePointAt(6),
                                        sequence.toString().codePointAt(7));

                                // A second member at 3..4, then ZWJ at 5 and a child at 6..7,
                                // gives 8; a third ZWJ at 8 and another child at 9..10 gives 11.
                                if (sequence.toString().codePointAt(5) == 0x200D
                                        && (padded6 == 0x1F466 || padded6 == 0x1F467)) {

                                    int padded9 = getUnicode(sequence.toString().codePointAt(9),
                                            sequence.toString().codePointAt(10));

                                    if (sequence.toString().codePointAt(8) == 0x200D
                                            && (padded9 == 0x1F466 || padded9 == 0x1F467)) {
                                        length = 11;
                                    } else {
                                        length = 8;
                                    }
                                } else {
                                    // Only one member follows the base, so base + ZWJ + member =
                                    // 5.
                                    length = 5;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    } else if (sequence.toString().codePointAt(4) == 0x200D) {
                        // man or woman with skin tone joined with ZWJ
                        int padded2 = getUnicode(sequence.toString().codePointAt(2),
                                sequence.toString().codePointAt(3));

                        // Skin tone pair at 2..3 and ZWJ at 4 shift every offset by 2 compared
                        // with the untoned case.
                        if (0x1F3FB <= padded2 && padded2 <= 0x1F3FF) {
                            switch (getUnicode(sequence.toString().codePointAt(5),
                                    sequence.toString().codePointAt(6))) {
                                case 0x2640: // FemaleMark
                                case 0x2642: // MaleMark
                                case 0x2695: // health worker
                                case 0x2696: // judge
                                case 0x2708: // pilot
                                    // Base 2 + tone 2 + ZWJ + BMP sign = 6.
                                    length = 6;
                                    break;
                                case 0x1F33E: // professions
                                case 0x1F373:
                                case 0x1F393:
                                case 0x1F3A4:
                                case 0x1F3A8:
                                case 0x1F3EB:
                                case 0x1F3ED:
                                case 0x1F4BB:
                                case 0x1F4BC:
                                case 0x1F527:
                                case 0x1F52C:
                                case 0x1F680:
                                case 0x1F692:
                                    // Base 2 + tone 2 + ZWJ + a two-char object = 7.
                                    length = 7;
                                    break;
                                default:
                                    // Any other char after the toned ZWJ is left out, so only base
                                    // + tone + ZWJ = 5 is counted.
                                    length = 5;
                                    break;
                            }
                        }
                    }
                }
                // person emoji which may take a gender mark
                else if (padded0 == 0x1F46E
                        || padded0 == 0x1F471
                        || padded0 == 0x1F473
                        || padded0 == 0x1F477
                        || padded0 == 0x1F482
                        || padded0 == 0x1F575
                        || padded0 == 0x26F9
                        || padded0 == 0x1F3C3
                        || padded0 == 0x1F3C4
                        || padded0 == 0x1F3CA
                        || padded0 == 0x1F3CB
                        || padded0 == 0x1F3CC
                        || padded0 == 0x1F46F
                        || padded0 == 0x1F486
                        || padded0 == 0x1F487
                        || padded0 == 0x1F6A3
                        || padded0 == 0x1F6B4
                        || padded0 == 0x1F6B5
                        || padded0 == 0x1F6B6
                        || padded0 == 0x1F938
                        || padded0 == 0x1F939
                        || padded0 == 0x1F93C
                        || padded0 == 0x1F93D
                        || padded0 == 0x1F93E
                        || padded0 == 0x1F481
                        || padded0 == 0x1F645
                        || padded0 == 0x1F646
                        || padded0 == 0x1F647
                        || padded0 == 0x1F64B
                        || padded0 == 0x1F64D
                        || padded0 == 0x1F64E
                        || padded0 == 0x1F926
                        || padded0 == 0x1F937
                        || (0x1F9D6 <= padded0 && padded0 <= 0x1F9DF)) {
                    // The offsets depend on base width: after a two-char base the next code point
                    // is at index 2, after a BMP base at index 1.
                    int padded2 = (padded0 > 65535) ?
                            getUnicode(sequence.toString().codePointAt(2), sequence.toString().codePointAt(3)) :
                            getUnicode(sequence.toString().codePointAt(1), sequence.toString().codePointAt(2));

                    // Base, ZWJ, then the female or male sign gives 4 chars for a two-char base or
                    // 3 for a BMP one.
                    if (padded2 == 0x200D) {
                        int padded4 = sequence.toString().codePointAt(padded0 > 65535 ? 3 : 2);

                        if (padded4 == 0x2640 || padded4 == 0x2642) {
                            length = (padded0 > 65535) ? 4 : 3;
                        }

                    } else if (0x1F3FB <= padded2 && padded2 <= 0x1F3FF
                            && sequence.toString().codePointAt(padded0 > 65535 ? 4 : 3) == 0x200D) {
                        // skin tone followed by ZWJ
                        int padded5 = sequence.toString().codePointAt(padded0 > 65535 ? 5 : 4);

                        if (padded5 == 0x2640 || padded5 == 0x2642) {
                            // Base, two-char tone, ZWJ, sign: 2+2+1+1 = 6, or 5 for a BMP base
                            // such as 0x26F9.
                            length = (padded0 > 65535) ? 6 : 5;
                        }

                    } else if (padded2 == 0xFE0F // VS16 exist
                            && sequence.toString().codePointAt(padded0 > 65535 ? 3 : 2) == 0x200D
                            && (sequence.toString().codePointAt(padded0 > 65535 ? 4 : 3) == 0x2640
                            || sequence.toString().codePointAt(padded0 > 65535 ? 4 : 3) == 0x2642)) {
                        // Base, VS16, ZWJ, sign: 5 or 4 chars depending on base width.
                        length = (padded0 > 65535) ? 5 : 4;
                    }
                }
                // eye in speech bubble
                else if (padded0 == 0x1F441) {
                    // ZWJ directly after the eye, then the bubble at 3..4, gives 5; with one extra
                    // char before the ZWJ the bubble sits at 4..5 and the length is 6.
                    if (sequence.toString().codePointAt(2) == 0x200D
                            && getUnicode(sequence.toString().codePointAt(3),
                            sequence.toString().codePointAt(4)) == 0x1F5E8) {
                        length = 5;
                    } else if (sequence.toString().codePointAt(3) == 0x200D
                            && getUnicode(sequence.toString().codePointAt(4),
                            sequence.toString().codePointAt(5)) == 0x1F5E8) {
                        length = 6;
                    }
                }
                // rainbow flag
                else if (padded0 == 0x1F3F3) {
                    // Read before the test, at a fixed index that the padding keeps in range.
                    int padded4 = getUnicode(sequence.toString().codePointAt(4),
                            sequence.toString().codePointAt(5));

                    if (sequence.toString().codePointAt(2) == 0xFE0F
                            && sequence.toString().codePointAt(3) == 0x200D
                            && padded4 == 0x1F308) {
                        // Flag 2 + VS16 + ZWJ + two-char rainbow = 6.
                        length = 6;
                    }
                }
                // black flag with tag sequence
                else if (padded0 == 0x1F3F4) {
                    // Walks the twelve chars after the flag: every even index must be the same
                    // fixed high surrogate, and each odd index must be one of the accepted low
                    // surrogates for that position.
                    for (int i = 2; i < 14; i++) {
                        if (i % 2 == 0) {
                            if (sequence.charAt(i) != '\udb40') {
                                break;
                            }
                        } else if (i == 3) {
                            if (sequence.charAt(i) != '\udc67') {
                                break;
                            }
                        } else if (i == 5) {
                            if (sequence.charAt(i) != '\udc62') {
                                break;
                            }
                        } else if (i == 7) {
                            if (sequence.charAt(i) != '\udc65' && sequence.charAt(i) != '\udc73'
                                    && sequence.charAt(i) != '\udc77') {
                                break;
                            }
                        } else if (i == 9) {
                            if (sequence.charAt(i) != '\udc63' && sequence.charAt(i) != '\udc6c'
                                    && sequence.charAt(i) != '\udc6e') {
                                break;
                            }
                        } else if (i == 11) {
                            if (sequence.charAt(i) != '\udc67' && sequence.charAt(i) != '\udc73'
                                    && sequence.charAt(i) != '\udc74') {
                                break;
                            }
                        } else if (i == 13 && sequence.charAt(i) == '\udc7f') {
                            // All twelve chars matched, so flag 2 + tag chars 12 = 14; this
                            // returns at once and skips the modifier checks.
                            return 14;
                        }
                    }
                }
            } else if (0x1F1E6 <= padded0 && padded0 <= 0x1F1FF) {
                // regional indicator pair
                int padded2 = getUnicode(sequence.toString().codePointAt(2),
                        sequence.toString().codePointAt(3));

                // Two regional indicators together form one flag, so both pairs are kept as 4
                // chars.
                if (0x1F1E6 <= padded2 && padded2 <= 0x1F1FF) {
                    length = 4;
                } else {
                    // A lone regional indicator still counts as a two-char unit.
                    length = 2;
                }
            } // end of base unicode range checking for color emoji

            // 3. variation selector and skin tone modifier
            if (sequence.toString().codePointAt(length) == 0xFE0E) {
                // VS15 asks for text style, so the length drops back to the base alone, dropping
                // any sequence length counted above.
                length = (padded0 > 65535) ? 2 : 1; // InverseJoiner VS15
            } else if (sequence.toString().codePointAt(length) == 0xFE0F) {
                // VS16 is counted as part of the emoji.
                length += 1; // Joiner exist case VS16
            }

            // A skin tone is looked for right after the base, its selector and any sequence
            // already counted.
            int padded3 = getUnicode(sequence.toString().codePointAt(length),
                    sequence.toString().codePointAt(length+1));

            if (0x1F3FB <= padded3 && padded3 <= 0x1F3FF) {
                // A tone modifier is a supplementary character and takes 2 chars.
                length += 2;

                // A second modifier is tested at the fixed index 4, not relative to the current
                // length.
                int padded5 = getUnicode(sequence.toString().codePointAt(4),
                        sequence.toString().codePointAt(5));

                if (0x1F3FB <= padded5 && padded5 <= 0x1F3FF) {
                    length += 2;
                }
            }

        } catch (IndexOutOfBoundsException e) {
            // A read past the padded text makes the result 0, as if no emoji were found.
            isColorEmoji = false;
            length = 0;
        }

        // A single BMP char not in the color list, such as 'a' (length 1), gives 0; a
        // supplementary char keeps its length of 2 even when it is not in the list.
        if (!isColorEmoji && length <= 1) {
            length = 0;
        }

        // Char count of the emoji at the start of the text, or 0 when none is found.
        return length;
    }


    /**
     * Returns whether the character with given codePoint is emoji
     */
    public static boolean isEmoji(int codePoint) {
        // Inclusive range test on emojiStartCodePoint..emojiEndCodePoint: 0x1F600 gives true,
        // 0x263A gives false.
        return (emojiStartCodePoint <= codePoint && codePoint <= emojiEndCodePoint);
    }

    /**
     * Returns whether the character with given codePoint is enclosed alphanumeric supplement
     */
    public static boolean isEnclosedAlphanumSuppplement(int codePoint) {
        // Inclusive range test on 0x1F100..0x1F1FF, which holds the regional indicators
        // 0x1F1E6..0x1F1FF used as flag halves above.
        return (alphanumSupStartCodePoint <= codePoint && codePoint <= alphanumSupEndCodePoint);
    }

}
