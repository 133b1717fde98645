package kr.co.valnero.smartechart.Common;

/**
 * Text colours used with setTextColor (ARGB ints). The waiting list shows 접수 in DarkRed,
 * 진료중 in DarkGreen and 진료완료 in DarkBlue.
 */
public class MyColor {

    public static final int DarkRed = 0xFF8B0000;
    public static final int DarkGreen = 0xFF006400;
    public static final int DarkBlue = 0xFF00008B;
}
