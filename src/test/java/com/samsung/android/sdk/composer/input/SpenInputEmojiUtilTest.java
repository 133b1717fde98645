/*
 * Checks the emoji helpers on text that holds one emoji made of a UTF-16 surrogate pair: detecting
 * it, finding where it starts and ends, building the pair from a code point string, and trimming
 * inserted text so the emoji is never cut in half.
 */
package com.samsung.android.sdk.composer.input;

import static org.junit.Assert.*;

import android.app.Application;
import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpenInputEmojiUtilTest {

    @Test
    public void findsEmojiAndKeepsThemWholeWhenCutting() {
        String text = "ab\uD83D\uDE00c"; // "ab😀c"
        assertTrue(SpenInputEmojiUtil.hasEmojiString(text));
        assertFalse(SpenInputEmojiUtil.hasEmojiString("plain text"));
        assertEquals(2, SpenInputEmojiUtil.startEmojiString(text));
        // The emoji fills indices 2 and 3, so its start is 2 and its end is 4, one past its second
        // char.
        assertEquals(4, SpenInputEmojiUtil.endEmojiString(text));
        assertEquals("\uD83D\uDE00", SpenInputEmojiUtil.unicodeToUTF16("0x1F600"));

        // two chars of room: "a" fits, the two-char emoji after it would be split, so it is left out
        CharSequence kept = SpenInputEmojiUtil.checkEmoji(3, "a\uD83D\uDE00b", 0, 4,
                new SpannableStringBuilder("x"), 1, 1);
        assertEquals("a", kept.toString());
    }
}
