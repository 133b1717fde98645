package com.samsung.android.sdk.composer.writing;

/**
 * Stand-in (stubs/spen) for the composer's SettingViewDefaultInfo: the preset of each pen the
 * writing settings start with. The names are the pen class names SpenPenManager reports.
 */
class SettingViewDefaultInfo {
    static String[] penName = {"InkPen", "Pencil", "Marker", "Brush", "ChineseBrush", "MagicPen"};

    int[] penColor = {0xFF000000, 0xFF000000, 0x7FFFEB3B, 0xFF000000, 0xFF000000, 0x7F000000};
    float[] penSize = {10.0f, 8.0f, 30.0f, 20.0f, 20.0f, 40.0f};
    int[] penSizeLevel = {4, 3, 10, 7, 7, 14};
}
