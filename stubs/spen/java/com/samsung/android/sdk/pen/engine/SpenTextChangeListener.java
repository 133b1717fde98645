package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;

/**
 * Stand-in (stubs/spen) for the pen SDK's SpenTextChangeListener: hears a text box gain or lose
 * focus and its text settings change.
 */
public interface SpenTextChangeListener {
    boolean onSelectionChanged(int start, int end);

    void onChanged(SpenSettingTextInfo info, int keyCode);

    void onFocusChanged(boolean focused);

    void onMoreButtonDown(SpenObjectTextBox textBox);
}
