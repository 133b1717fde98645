package com.samsung.android.sdk.composer.input;

import java.util.ArrayList;

/**
 * Stand-in (stubs/spen) for the composer's SpenInputEmojiList: the table of emoji the text input
 * knows. It holds the Unicode emoji blocks (miscellaneous symbols and pictographs, emoticons,
 * transport and map symbols) and the BMP symbol blocks the input offers (miscellaneous symbols,
 * dingbats).
 */
class SpenInputEmojiList {
    private static final int[][] RANGES = {
            {0x2600, 0x26FF},
            {0x2700, 0x27BF},
            {0x1F300, 0x1F5FF},
            {0x1F600, 0x1F64F},
            {0x1F680, 0x1F6FF},
    };

    private static SpenInputEmojiInfo[] sMap;

    static synchronized SpenInputEmojiInfo[] getEmoticonMap() {
        if (sMap == null) {
            ArrayList<SpenInputEmojiInfo> list = new ArrayList<SpenInputEmojiInfo>();
            for (int[] range : RANGES) {
                for (int code = range[0]; code <= range[1]; code++) {
                    list.add(new SpenInputEmojiInfo("0x" + Integer.toHexString(code).toUpperCase()));
                }
            }
            sMap = list.toArray(new SpenInputEmojiInfo[list.size()]);
        }
        return sMap;
    }
}
