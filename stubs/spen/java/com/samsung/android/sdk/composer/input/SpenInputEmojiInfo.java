package com.samsung.android.sdk.composer.input;

/**
 * Stand-in (stubs/spen) for the composer's SpenInputEmojiInfo: one entry of the emoji table, its
 * code point written as "0x1F600".
 */
public class SpenInputEmojiInfo {
    private final String mEmoticonCode;

    SpenInputEmojiInfo(String emoticonCode) {
        mEmoticonCode = emoticonCode;
    }

    public String getEmoticonCode() {
        return mEmoticonCode;
    }
}
