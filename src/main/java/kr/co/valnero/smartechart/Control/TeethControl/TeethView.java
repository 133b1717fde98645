/*
 * Draws a compact dental chart as text. Each tooth code in a comma-separated list goes into one of
 * four blocks around a red centre cross, with upper teeth on one baseline and lower teeth on
 * another. The constructor chooses pixel positions, column width and text sizes from the layout
 * kind and scaled density held by the application object. A caller passes the list, a colour and
 * per-block status strings through setTeeth. onDraw reads one status character per tooth and hands
 * it to drawToothStatus, or falls back to drawTooth for a plain number. drawToothPlanStatus adds
 * line marks when plan strings are supplied.
 */
package kr.co.valnero.smartechart.Control.TeethControl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import kr.co.valnero.smartechart.Common.AppCommonClass;

/**
 * <p><div class="ko">
 * 치아 번호와 상태를 그려주는 뷰
 * </div>
 * <div class="en">
 * View that draws tooth numbers and their status
 * </div></p>
 */
public class TeethView extends View {

    /**
     * Paint for plain tooth numbers and for "P" or unrecognised statuses. onDraw sets it to
     * mToothColor at the start of each pass, because the centre cross at the end of the pass
     * paints with it in red.
     */
    private Paint mPaint;
    /**
     * Green paint, used only for status "I" labels in drawToothStatus.
     */
    private Paint mPaintI;
    /**
     * Red paint, used only for status "E" labels in drawToothStatus.
     */
    private Paint mPaintE;
    /**
     * Line paints for drawToothPlanStatus: the red one draws "C" and "B" marks, the blue one draws
     * "E" and "I" marks.
     */
    private Paint mPalnR;
    private Paint mPalnB;
    /**
     * Comma-separated two-digit tooth codes. The first digit picks the block: 1 and 5 are upper
     * left, 2 and 6 upper right, 3 and 7 lower right, 4 and 8 lower left. Entries are not trimmed,
     * so " 12" matches no case and draws nothing. This field must be non-null before the first
     * onDraw.
     */
    private String teeth;
    /**
     * Status strings for blocks 1/5, 2/6, 3/7 and 4/8. Each holds one character per tooth at odd
     * indexes 1 to 15, so it needs at least 16 characters. teeth1 and teeth4 run from tooth 8 down
     * to tooth 1, while teeth2 and teeth3 run from tooth 1 up to tooth 8.
     */
    private String teeth1;
    private String teeth2;
    private String teeth3;
    private String teeth4;
    private String planTeeth;
    /**
     * Plan status strings, laid out like teeth1 to teeth4 and read with the same index formulas.
     */
    private String planTeeth1;
    private String planTeeth2;
    private String planTeeth3;
    private String planTeeth4;
    /**
     * Drawing geometry in pixels. iTeeth18X is the left edge of the left blocks and iTeeth21X the
     * left edge of the right blocks. iTeeth18Y and iTeeth48Y are the upper and lower baselines,
     * and iToothWidth is the column step. These defaults remain only when the layout kind matches
     * none of the constructor's cases.
     */
    private int iTeeth18X = 4;  //8치아 첫번째 x좌표
    private int iTeeth18Y = 16; //8치아 첫번째 y좌표 유지
    private int iTeeth21X = 96;
    private int iTeeth48Y = 35;
    private int iToothWidth = 11;
    /**
     * Colour for plain numbers. setTeeth replaces it, and onDraw copies it into mPaint at the
     * start of every pass.
     */
    private int mToothColor = Color.BLUE;

    //region Constructors
    public TeethView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The five paints differ only in colour; their text sizes are set below according to the
        // layout.
        mPaint = new Paint();
        mPaint.setColor(mToothColor); // 이쪽에서 색상변경
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mPaint.setAntiAlias(true);

        mPaintI = new Paint();
        mPaintI.setColor(Color.rgb(0, 102, 0)); // 이쪽에서 색상변경
        mPaintI.setTypeface(Typeface.DEFAULT_BOLD);
        mPaintI.setAntiAlias(true);

        mPaintE = new Paint();
        mPaintE.setColor(Color.RED);
        mPaintE.setTypeface(Typeface.DEFAULT_BOLD);
        mPaintE.setAntiAlias(true);

        mPalnR = new Paint();
        mPalnR.setColor(Color.RED);
        mPalnR.setTypeface(Typeface.DEFAULT_BOLD);
        mPalnR.setAntiAlias(true);

        mPalnB = new Paint();
        mPalnB.setColor(Color.BLUE);
        mPalnB.setTypeface(Typeface.DEFAULT_BOLD);
        mPalnB.setAntiAlias(true);

        // The application context must be AppCommonClass, otherwise the cast throws
        // ClassCastException. The density is truncated to an int, so 2.625 becomes 2 and 3.5
        // becomes 3. The == 2, == 3, == 4 and >= 2 tests below compare against these truncated
        // values.
        int iScaledDensity = (int)((AppCommonClass)context.getApplicationContext()).kScaledDensity;
        float fHeightPixels = ((AppCommonClass)context.getApplicationContext()).kHeightPixels;
        String sLayoutKind = ((AppCommonClass)context.getApplicationContext()).kLayoutKind;
        // Layout kinds are compared after lowercasing. xlarge-mdpi gets the smallest grid: columns
        // 8 px apart, right block at x 72, baselines at 12 and 26, and 12 px text.
        if(sLayoutKind.toLowerCase().equals("layout-xlarge-mdpi") == true){
            iTeeth18X = 4;
            iTeeth18Y = 12;
            iTeeth21X = 72;
            iTeeth48Y = 26;
            iToothWidth = 8;
            mPaint.setTextSize(12);
            mPaintE.setTextSize(12);
            mPaintI.setTextSize(12);
            mPalnR.setTextSize(12);
            mPalnB.setTextSize(12);
        }else if(sLayoutKind.toLowerCase().equals("layout-large-xhdpi") == true || sLayoutKind.toLowerCase().equals("layout-normal-xhdpi") == true ){
            // For large or normal xhdpi, screens wider than 1280 px always get the 25 px text
            // grid. Screens of 1280 px or less get that grid only at truncated density 2, and the
            // 16 px grid otherwise.
            if(((AppCommonClass)context.getApplicationContext()).kWidthPixels <= 1280) {
                // The 25 px grid has 17 px columns and the right block at 144. On it, tooth 11
                // sits at x 4 + 17 * 7 = 123, leaving a 21 px gap before tooth 21.
                if (iScaledDensity == 2) {
                    iTeeth18X = 4;
                    iTeeth18Y = 24;
                    iTeeth21X = 144;
                    iTeeth48Y = 52;
                    iToothWidth = 17;
                    mPaint.setTextSize(25);
                    mPaintE.setTextSize(25);
                    mPaintI.setTextSize(25);
                    mPalnR.setTextSize(25);
                    mPalnB.setTextSize(25);
                } else {
                    iTeeth18X = 4;
                    iTeeth18Y = 14;
                    iTeeth21X = 96;
                    iTeeth48Y = 35;
                    iToothWidth = 11;
                    mPaint.setTextSize(16);
                    mPaintE.setTextSize(16);
                    mPaintI.setTextSize(16);
                    mPalnR.setTextSize(16);
                    mPalnB.setTextSize(16);
                }
            }else {
                iTeeth18X = 4;
                iTeeth18Y = 24;
                iTeeth21X = 144;
                iTeeth48Y = 52;
                iToothWidth = 17;
                mPaint.setTextSize(25);
                mPaintE.setTextSize(25);
                mPaintI.setTextSize(25);
                mPalnR.setTextSize(25);
                mPalnB.setTextSize(25);
            }
        }else if(sLayoutKind.toLowerCase().equals("layout-xlarge-xhdpi") == true){
            // xlarge-xhdpi uses the 25 px grid at truncated density 2 or more. Below that it uses
            // a 16 px grid with 12 px columns and the right block at 108.
            if(iScaledDensity >= 2) {
                iTeeth18X = 4;
                iTeeth18Y = 24;
                iTeeth21X = 144;
                iTeeth48Y = 52;
                iToothWidth = 17;
                mPaint.setTextSize(25);
                mPaintE.setTextSize(25);
                mPaintI.setTextSize(25);
                mPalnR.setTextSize(25);
                mPalnB.setTextSize(25);
            } else {
                iTeeth18X = 4;
                iTeeth18Y = 14;
                iTeeth21X = 108;
                iTeeth48Y = 35;
                iToothWidth = 12;
                mPaint.setTextSize(16);
                mPaintE.setTextSize(16);
                mPaintI.setTextSize(16);
                mPalnR.setTextSize(16);
                mPalnB.setTextSize(16);
            }
        }else if(sLayoutKind.toLowerCase().equals("layout-normal-xxxhdpi") == true) {
            // normal-xxxhdpi has three steps. Density 4 takes the 25 px grid. Density 3 takes an
            // intermediate grid with 14 px columns, mPaint at 22 and the other paints at 20. Any
            // other density takes the 16 px grid with the right block at 100.
            if(iScaledDensity == 4) {
                iTeeth18X = 4;
                iTeeth18Y = 24;
                iTeeth21X = 144;
                iTeeth48Y = 52;
                iToothWidth = 17;
                mPaint.setTextSize(25);
                mPaintE.setTextSize(25);
                mPaintI.setTextSize(25);
                mPalnR.setTextSize(25);
                mPalnB.setTextSize(25);

            }else if(iScaledDensity == 3) {
                iTeeth18X = 4;
                iTeeth18Y = 24;
                iTeeth21X = 130;
                iTeeth48Y = 52;
                iToothWidth = 14;
                mPaint.setTextSize(22);
                mPaintE.setTextSize(20);
                mPaintI.setTextSize(20);
                mPalnR.setTextSize(20);
                mPalnB.setTextSize(20);
            }else{
                iTeeth18X = 4;
                iTeeth18Y = 14;
                iTeeth21X = 100;
                iTeeth48Y = 35;
                iToothWidth = 11;
                mPaint.setTextSize(16);
                mPaintE.setTextSize(16);
                mPaintI.setTextSize(16);
                mPalnR.setTextSize(16);
                mPalnB.setTextSize(16);
            }

        }
    }
    //endregion

    //region Methods
/** @brief {@en
    This is a method that draw the Teeth objects on the screen. }
    @en{
    화면에 치아 객체를 그려주는 메소드임.   }*/
    @Override
    protected void onDraw(Canvas canvas) {
        // This reset is needed because the centre cross at the end of the method leaves mPaint
        // red. Without it, every draw after the first would show the numbers in red.
        mPaint.setColor(mToothColor);  // 이쪽에서 색상변경 //

        // A blank list skips all tooth drawing and sets the view GONE; the centre cross is still
        // painted in this pass.
        if (!teeth.trim().equals("")) {
            String teeth1arr[] = teeth.split(",");
            for(String tooth : teeth1arr) {
                // Statuses are drawn only when all four status strings are present. If any of them
                // is null, every tooth falls back to its plain number.
                if (teeth1 != null && teeth2 != null && teeth3 != null && teeth4 != null) {
                    try {
                        // The first digit maps to a kind code. The pairs (0,1), (2,3), (4,5) and
                        // (6,7) share a status string, joining permanent block 1 with primary
                        // block 5, 4 with 8, 2 with 6, and 3 with 7. An unknown digit leaves kind
                        // at -1, so the tooth is skipped entirely.
                        int kind = -1;
                        switch (tooth.substring(0, 1)) {
                            case "1":
                                kind = 0;
                                break;
                            case "2":
                                kind = 4;
                                break;
                            case "3":
                                kind = 6;
                                break;
                            case "4":
                                kind = 2;
                                break;
                            case "5":
                                kind = 1;
                                break;
                            case "6":
                                kind = 5;
                                break;
                            case "7":
                                kind = 7;
                                break;
                            case "8":
                                kind = 3;
                                break;
                        }

                        // The kind only selects which status string to read. The tooth code still
                        // decides the position inside drawToothStatus.
                        switch (kind) {
                            case 0:
                            case 1:
                                // Left-hand upper blocks store tooth 8 first, so the index is (8 -
                                // n) * 2 + 1. Tooth 18 reads character 1 and tooth 11 reads
                                // character 15. Each substring is exactly one character long.
                                drawToothStatus(canvas, tooth, teeth1.substring(Integer.valueOf(9 - 1 - Integer.valueOf(tooth.substring(1))) * 2 + 1, (Integer.valueOf(9 - 1 - Integer.valueOf(tooth.substring(1)))) * 2 + 2));
                                break;
                            case 2:
                            case 3:
                                // Uses the same reversed indexing as teeth1, applied to lower-left
                                // blocks 4 and 8; tooth 46 reads character 5.
                                drawToothStatus(canvas, tooth, teeth4.substring(Integer.valueOf(9 - 1 - Integer.valueOf(tooth.substring(1))) * 2 + 1, (Integer.valueOf(9 - 1 - Integer.valueOf(tooth.substring(1)))) * 2 + 2));
                                break;
                            case 4:
                            case 5:
                                // Right-hand blocks store tooth 1 first, so the index is n * 2 -
                                // 1. Tooth 21 reads character 1 and tooth 28 reads character 15.
                                drawToothStatus(canvas, tooth, teeth2.substring(Integer.valueOf(tooth.substring(1)) * 2 - 1, Integer.valueOf(tooth.substring(1)) * 2));
                                break;
                            case 6:
                            case 7:
                                drawToothStatus(canvas, tooth, teeth3.substring(Integer.valueOf(tooth.substring(1)) * 2 - 1, Integer.valueOf(tooth.substring(1)) * 2));
                                break;
                        }
                    } catch (Exception ex) {
                        // Any failure draws the plain number instead of dropping the tooth.
                        // Examples are a status string shorter than the index needs, or a
                        // one-character or non-numeric code that makes Integer.valueOf throw.
                        drawTooth(canvas, tooth); // 넘어온 치아정보로 치아 그리기
                    }
                } else {
                    drawTooth(canvas, tooth); // 넘어온 치아정보로 치아 그리기
                }
            }
            // Visibility follows the list: VISIBLE when it has content, GONE when it is blank.
            setVisibility(VISIBLE);
            // Plan marks are drawn only when planTeeth1 is set; the other three plan strings are
            // not checked here. A null one throws inside the loop, and the catch then redraws that
            // tooth's plain number.
            if (planTeeth1 != null) {
                // Walks the same tooth list as the status pass. For example, tooth 17 reads
                // planTeeth1 character (8 - 7) * 2 + 1 = 3.
                String planteeth1arr[] = teeth.split(",");
                for (String tooth : planteeth1arr) {
                    try {
                        // Selects the plan string directly from the first digit rather than
                        // through kind codes; the block pairing is the same as in the status pass.
                        switch (tooth.substring(0, 1)) {
                            case "1":
                            case "5":
                                drawToothPlanStatus(canvas, tooth, planTeeth1.substring(Integer.valueOf(9 - 1 - Integer.valueOf(tooth.substring(1))) * 2 + 1, (Integer.valueOf(9 - 1 - Integer.valueOf(tooth.substring(1)))) * 2 + 2));
                                break;
                            case "4":
                            case "8":
                                drawToothPlanStatus(canvas, tooth, planTeeth4.substring(Integer.valueOf(9 - 1 - Integer.valueOf(tooth.substring(1))) * 2 + 1, (Integer.valueOf(9 - 1 - Integer.valueOf(tooth.substring(1)))) * 2 + 2));
                                break;
                            case "2":
                            case "6":
                                drawToothPlanStatus(canvas, tooth, planTeeth2.substring(Integer.valueOf(tooth.substring(1)) * 2 - 1, Integer.valueOf(tooth.substring(1)) * 2));
                                break;
                            case "3":
                            case "7":
                                drawToothPlanStatus(canvas, tooth, planTeeth3.substring(Integer.valueOf(tooth.substring(1)) * 2 - 1, Integer.valueOf(tooth.substring(1)) * 2));
                                break;
                        }

                    } catch (Exception ex) {
                        // The plain number is drawn in mPaint on top of whatever the status pass
                        // already drew for this tooth.
                        drawTooth(canvas, tooth); // 넘어온 치아정보로 치아 그리기
                    }
                }
            }
        } else {
            // With GONE set, the view takes no layout space until a non-blank list is drawn.
            setVisibility(GONE);
        }
        // 빨간색 중심선(가로/세로) 그리기
        mPaint.setColor(Color.RED);  // 이쪽에서 색상변경 //
        // One-pixel red bars through the middle of the view, drawn last so they cover the numbers.
        // With a height of 60, the horizontal bar spans y 29 to 30.
        canvas.drawRect(0, (getHeight()/2)-1, getWidth(), getHeight()/2, mPaint); //h
        canvas.drawRect((getWidth()/2) - 1, 0, getWidth()/2, getHeight(), mPaint); //H
        super.onDraw(canvas);
    }

    /**
     * Tooth Draw Method
     * @param canvas
     * @param tooth Tooth No
     */
    private void drawTooth(Canvas canvas, String tooth) {
        // Primary teeth share columns with permanent ones. In block 5, E to A sit at the columns
        // of 5 to 1; in block 6, A to E sit at the columns of 1 to 5. On the default grid tooth 11
        // lands at x 4 + 11 * 7 = 81 and tooth 21 at 96. Codes not listed draw nothing.
        if (tooth.equals("18"))
            canvas.drawText("8", iTeeth18X, iTeeth18Y, mPaint);
        else if (tooth.equals("17"))
            canvas.drawText("7", iTeeth18X + iToothWidth, iTeeth18Y, mPaint);
        else if (tooth.equals("16"))
            canvas.drawText("6", iTeeth18X + iToothWidth * 2, iTeeth18Y, mPaint);
        else if (tooth.equals("15"))
            canvas.drawText("5", iTeeth18X + iToothWidth * 3, iTeeth18Y, mPaint);
        else if (tooth.equals("14"))
            canvas.drawText("4", iTeeth18X + iToothWidth * 4, iTeeth18Y, mPaint);
        else if (tooth.equals("13"))
            canvas.drawText("3", iTeeth18X + iToothWidth * 5, iTeeth18Y, mPaint);
        else if (tooth.equals("12"))
            canvas.drawText("2", iTeeth18X + iToothWidth * 6, iTeeth18Y, mPaint);
        else if (tooth.equals("11"))
            canvas.drawText("1", iTeeth18X + iToothWidth * 7, iTeeth18Y, mPaint);
        else if (tooth.equals("55"))
            canvas.drawText("E", iTeeth18X + iToothWidth * 3, iTeeth18Y, mPaint);
        else if (tooth.equals("54"))
            canvas.drawText("D", iTeeth18X + iToothWidth * 4, iTeeth18Y, mPaint);
        else if (tooth.equals("53"))
            canvas.drawText("C", iTeeth18X + iToothWidth * 5, iTeeth18Y, mPaint);
        else if (tooth.equals("52"))
            canvas.drawText("B", iTeeth18X + iToothWidth * 6, iTeeth18Y, mPaint);
        else if (tooth.equals("51"))
            canvas.drawText("A", iTeeth18X + iToothWidth * 7, iTeeth18Y, mPaint);
        else if (tooth.equals("61"))
            canvas.drawText("A", iTeeth21X, iTeeth18Y, mPaint);
        else if (tooth.equals("62"))
            canvas.drawText("B", iTeeth21X + iToothWidth, iTeeth18Y, mPaint);
        else if (tooth.equals("63"))
            canvas.drawText("C", iTeeth21X + iToothWidth * 2, iTeeth18Y, mPaint);
        else if (tooth.equals("64"))
            canvas.drawText("D", iTeeth21X + iToothWidth * 3, iTeeth18Y, mPaint);
        else if (tooth.equals("65"))
            canvas.drawText("E", iTeeth21X + iToothWidth * 4, iTeeth18Y, mPaint);
        else if (tooth.equals("21"))
            canvas.drawText("1", iTeeth21X, iTeeth18Y, mPaint);
        else if (tooth.equals("22"))
            canvas.drawText("2", iTeeth21X + iToothWidth, iTeeth18Y, mPaint);
        else if (tooth.equals("23"))
            canvas.drawText("3", iTeeth21X + iToothWidth * 2, iTeeth18Y, mPaint);
        else if (tooth.equals("24"))
            canvas.drawText("4", iTeeth21X + iToothWidth * 3, iTeeth18Y, mPaint);
        else if (tooth.equals("25"))
            canvas.drawText("5", iTeeth21X + iToothWidth * 4, iTeeth18Y, mPaint);
        else if (tooth.equals("26"))
            canvas.drawText("6", iTeeth21X + iToothWidth * 5, iTeeth18Y, mPaint);
        else if (tooth.equals("27"))
            canvas.drawText("7", iTeeth21X + iToothWidth * 6, iTeeth18Y, mPaint);
        else if (tooth.equals("28"))
            canvas.drawText("8", iTeeth21X + iToothWidth * 7, iTeeth18Y, mPaint);
        else if (tooth.equals("48"))
            canvas.drawText("8", iTeeth18X, iTeeth48Y, mPaint);
        else if (tooth.equals("47"))
            canvas.drawText("7", iTeeth18X + iToothWidth, iTeeth48Y, mPaint);
        else if (tooth.equals("46"))
            canvas.drawText("6", iTeeth18X + iToothWidth * 2, iTeeth48Y, mPaint);
        else if (tooth.equals("45"))
            canvas.drawText("5", iTeeth18X + iToothWidth * 3, iTeeth48Y, mPaint);
        else if (tooth.equals("44"))
            canvas.drawText("4", iTeeth18X + iToothWidth * 4, iTeeth48Y, mPaint);
        else if (tooth.equals("43"))
            canvas.drawText("3", iTeeth18X + iToothWidth * 5, iTeeth48Y, mPaint);
        else if (tooth.equals("42"))
            canvas.drawText("2", iTeeth18X + iToothWidth * 6, iTeeth48Y, mPaint);
        else if (tooth.equals("41"))
            canvas.drawText("1", iTeeth18X + iToothWidth * 7, iTeeth48Y, mPaint);
        else if (tooth.equals("85"))
            canvas.drawText("E", iTeeth18X + iToothWidth * 3, iTeeth48Y, mPaint);
        else if (tooth.equals("84"))
            canvas.drawText("D", iTeeth18X + iToothWidth * 4, iTeeth48Y, mPaint);
        else if (tooth.equals("83"))
            canvas.drawText("C", iTeeth18X + iToothWidth * 5, iTeeth48Y, mPaint);
        else if (tooth.equals("82"))
            canvas.drawText("B", iTeeth18X + iToothWidth * 6, iTeeth48Y, mPaint);
        else if (tooth.equals("81"))
            canvas.drawText("A", iTeeth18X + iToothWidth * 7, iTeeth48Y, mPaint);
        else if (tooth.equals("71"))
            canvas.drawText("A", iTeeth21X, iTeeth48Y, mPaint);
        else if (tooth.equals("72"))
            canvas.drawText("B", iTeeth21X + iToothWidth, iTeeth48Y, mPaint);
        else if (tooth.equals("73"))
            canvas.drawText("C", iTeeth21X + iToothWidth * 2, iTeeth48Y, mPaint);
        else if (tooth.equals("74"))
            canvas.drawText("D", iTeeth21X + iToothWidth * 3, iTeeth48Y, mPaint);
        else if (tooth.equals("75"))
            canvas.drawText("E", iTeeth21X + iToothWidth * 4, iTeeth48Y, mPaint);
        else if (tooth.equals("31"))
            canvas.drawText("1", iTeeth21X, iTeeth48Y, mPaint);
        else if (tooth.equals("32"))
            canvas.drawText("2", iTeeth21X + iToothWidth, iTeeth48Y, mPaint);
        else if (tooth.equals("33"))
            canvas.drawText("3", iTeeth21X + iToothWidth * 2, iTeeth48Y, mPaint);
        else if (tooth.equals("34"))
            canvas.drawText("4", iTeeth21X + iToothWidth * 3, iTeeth48Y, mPaint);
        else if (tooth.equals("35"))
            canvas.drawText("5", iTeeth21X + iToothWidth * 4, iTeeth48Y, mPaint);
        else if (tooth.equals("36"))
            canvas.drawText("6", iTeeth21X + iToothWidth * 5, iTeeth48Y, mPaint);
        else if (tooth.equals("37"))
            canvas.drawText("7", iTeeth21X + iToothWidth * 6, iTeeth48Y, mPaint);
        else if (tooth.equals("38"))
            canvas.drawText("8", iTeeth21X + iToothWidth * 7, iTeeth48Y, mPaint);
    }

    /**
     * Draws one status label in the tooth's cell, using the same positions as drawTooth. The label
     * and paint both come from the single status character that onDraw passes in.
     */
    private void drawToothStatus(Canvas canvas, String tooth, String teethstatus) {
        // 다음 치아상태를 그려주는 부분
        Paint paint = mPaint;
        String label;
        // Status "P" replaces the label with "=" and keeps mPaint, so it appears in the caller's
        // tooth colour.
        if(teethstatus.equals("P")){
            label = "=";
        }else {
            // This is a string comparison on the first character. Codes starting with "4" or
            // lower, which covers permanent blocks 1 to 4, show their second digit. Primary blocks
            // 5 to 8 map 1 to 5 onto A to E, and any other second digit uses the whole code as the
            // label.
            if (tooth.substring(0, 1).compareTo("4") <= 0) {
                label = tooth.substring(1);
            } else {
                switch (tooth.substring(1)) {
                    case "1":
                        label = "A";
                        break;
                    case "2":
                        label = "B";
                        break;
                    case "3":
                        label = "C";
                        break;
                    case "4":
                        label = "D";
                        break;
                    case "5":
                        label = "E";
                        break;
                    default:
                        label = tooth;
                        break;
                }
            }
            // Only "I" and "E" change the colour, to green and red; any other status keeps mPaint.
            // For example, tooth 64 with "E" draws a red "D" on the upper baseline at iTeeth21X
            // plus three columns.
            if(teethstatus.equals("I"))  //Implant
                paint = mPaintI;
            else if(teethstatus.equals("E")) //Extraction
                paint = mPaintE;
        }
        // Codes not listed below draw nothing, so the label is dropped without error.
        if (tooth.equals("18"))
            canvas.drawText(label, iTeeth18X, iTeeth18Y, paint);
        else if (tooth.equals("17"))
            canvas.drawText(label, iTeeth18X + iToothWidth, iTeeth18Y, paint);
        else if (tooth.equals("16"))
            canvas.drawText(label, iTeeth18X + iToothWidth * 2, iTeeth18Y, paint);
        else if (tooth.equals("15"))
            canvas.drawText(label, iTeeth18X + iToothWidth * 3, iTeeth18Y, paint);
        else if (tooth.equals("14"))
            canvas.drawText(label, iTeeth18X + iToothWidth * 4, iTeeth18Y, paint);
        else if (tooth.equals("13"))
            canvas.drawText(label, iTeeth18X + iToothWidth * 5, iTeeth18Y, paint);
        else if (tooth.equals("12"))
            canvas.drawText(label, iTeeth18X + iToothWidth * 6, iTeeth18Y, paint);
        else if (tooth.equals("11"))
            canvas.drawText(label, iTeeth18X + iToothWidth * 7, iTeeth18Y, paint);
        else if (tooth.equals("55"))
            canvas.drawText(label, iTeeth18X + iToothWidth * 3, iTeeth18Y, paint);
        else if (tooth.equals("54"))
            canvas.drawText(label, iTeeth18X + iToothWidth * 4, iTeeth18Y, paint);
        else if (tooth.equals("53"))
            canvas.drawText(label, iTeeth18X + iToothWidth * 5, iTeeth18Y, paint);
        else if (tooth.equals("52"))
            canvas.drawText(label, iTeeth18X + iToothWidth * 6, iTeeth18Y, paint);
        else if (tooth.equals("51"))
            canvas.drawText(label, iTeeth18X + iToothWidth * 7, iTeeth18Y, paint);
        else if (tooth.equals("61"))
            canvas.drawText(label, iTeeth21X, iTeeth18Y, paint);
        else if (tooth.equals("62"))
            canvas.drawText(label, iTeeth21X + iToothWidth, iTeeth18Y, paint);
        else if (tooth.equals("63"))
            canvas.drawText(label, iTeeth21X + iToothWidth * 2, iTeeth18Y, paint);
        else if (tooth.equals("64"))
            canvas.drawText(label, iTeeth21X + iToothWidth * 3, iTeeth18Y, paint);
        else if (tooth.equals("65"))
            canvas.drawText(label, iTeeth21X + iToothWidth * 4, iTeeth18Y, paint);
        else if (tooth.equals("21"))
            canvas.drawText(label, iTeeth21X, iTeeth18Y, paint);
        else if (tooth.equals("22"))
            canvas.drawText(label, iTeeth21X + iToothWidth, iTeeth18Y, paint);
        else if (tooth.equals("23"))
            canvas.drawText(label, iTeeth21X + iToothWidth * 2, iTeeth18Y, paint);
        else if (tooth.equals("24"))
            canvas.drawText(label, iTeeth21X + iToothWidth * 3, iTeeth18Y, paint);
        else if (tooth.equals("25"))
            canvas.drawText(label, iTeeth21X + iToothWidth * 4, iTeeth18Y, paint);
        else if (tooth.equals("26"))
            canvas.drawText(label, iTeeth21X + iToothWidth * 5, iTeeth18Y, paint);
        else if (tooth.equals("27"))
            canvas.drawText(label, iTeeth21X + iToothWidth * 6, iTeeth18Y, paint);
        else if (tooth.equals("28"))
            canvas.drawText(label, iTeeth21X + iToothWidth * 7, iTeeth18Y, paint);
        else if (tooth.equals("48"))
            canvas.drawText(label, iTeeth18X, iTeeth48Y, paint);
        else if (tooth.equals("47"))
            canvas.drawText(label, iTeeth18X + iToothWidth, iTeeth48Y, paint);
        else if (tooth.equals("46"))
            canvas.drawText(label, iTeeth18X + iToothWidth * 2, iTeeth48Y, paint);
        else if (tooth.equals("45"))
            canvas.drawText(label, iTeeth18X + iToothWidth * 3, iTeeth48Y, paint);
        else if (tooth.equals("44"))
            canvas.drawText(label, iTeeth18X + iToothWidth * 4, iTeeth48Y, paint);
        else if (tooth.equals("43"))
            canvas.drawText(label, iTeeth18X + iToothWidth * 5, iTeeth48Y, paint);
        else if (tooth.equals("42"))
            canvas.drawText(label, iTeeth18X + iToothWidth * 6, iTeeth48Y, paint);
        else if (tooth.equals("41"))
            canvas.drawText(label, iTeeth18X + iToothWidth * 7, iTeeth48Y, paint);
        else if (tooth.equals("85"))
            canvas.drawText(label, iTeeth18X + iToothWidth * 3, iTeeth48Y, paint);
        else if (tooth.equals("84"))
            canvas.drawText(label, iTeeth18X + iToothWidth * 4, iTeeth48Y, paint);
        else if (tooth.equals("83"))
            canvas.drawText(label, iTeeth18X + iToothWidth * 5, iTeeth48Y, paint);
        else if (tooth.equals("82"))
            canvas.drawText(label, iTeeth18X + iToothWidth * 6, iTeeth48Y, paint);
        else if (tooth.equals("81"))
            canvas.drawText(label, iTeeth18X + iToothWidth * 7, iTeeth48Y, paint);
        else if (tooth.equals("71"))
            canvas.drawText(label, iTeeth21X, iTeeth48Y, paint);
        else if (tooth.equals("72"))
            canvas.drawText(label, iTeeth21X + iToothWidth, iTeeth48Y, paint);
        else if (tooth.equals("73"))
            canvas.drawText(label, iTeeth21X + iToothWidth * 2, iTeeth48Y, paint);
        else if (tooth.equals("74"))
            canvas.drawText(label, iTeeth21X + iToothWidth * 3, iTeeth48Y, paint);
        else if (tooth.equals("75"))
            canvas.drawText(label, iTeeth21X + iToothWidth * 4, iTeeth48Y, paint);
        else if (tooth.equals("31"))
            canvas.drawText(label, iTeeth21X, iTeeth48Y, paint);
        else if (tooth.equals("32"))
            canvas.drawText(label, iTeeth21X + iToothWidth, iTeeth48Y, paint);
        else if (tooth.equals("33"))
            canvas.drawText(label, iTeeth21X + iToothWidth * 2, iTeeth48Y, paint);
        else if (tooth.equals("34"))
            canvas.drawText(label, iTeeth21X + iToothWidth * 3, iTeeth48Y, paint);
        else if (tooth.equals("35"))
            canvas.drawText(label, iTeeth21X + iToothWidth * 4, iTeeth48Y, paint);
        else if (tooth.equals("36"))
            canvas.drawText(label, iTeeth21X + iToothWidth * 5, iTeeth48Y, paint);
        else if (tooth.equals("37"))
            canvas.drawText(label, iTeeth21X + iToothWidth * 6, iTeeth48Y, paint);
        else if (tooth.equals("38"))
            canvas.drawText(label, iTeeth21X + iToothWidth * 7, iTeeth48Y, paint);
    }


    /**
     * Plan Tooth Draw Method
     * @param canvas
     * @param tooth Tooth No
     * @param teethstatus Tooth Status
     */
    private void drawToothPlanStatus(Canvas canvas, String tooth, String teethstatus) {
        //그려주기
        Paint paint = mPalnR;
        if(teethstatus.equals("I")  || teethstatus.equals("E")) //Implant / Extraction
            paint = mPalnB;
        else
        if(teethstatus.equals("B")  || teethstatus.equals("C")) //Bar / C
            paint = mPalnR;

        // Plan marks are lines rather than text. Upper blocks draw between y 0 and iTeeth48Y / 2,
        // and lower blocks between iTeeth48Y / 2 and iTeeth48Y; with the default 35, integer
        // division splits at 17. "E" and "C" draw an X across the cell in blue or red. "B" and "I"
        // draw one diagonal from upper right to lower left in red or blue. Other statuses draw
        // nothing.
        if(tooth.substring(0, 1).equals("1") || tooth.substring(0, 1).equals("5")){
            // Left blocks are reversed: loc1 = 8 - n, so tooth 18 is column 0 and tooth 11 is
            // column 7. Primary tooth 55 takes column 3, the same as tooth 15.
            int loc1 = (Integer.valueOf(tooth.substring(1, 2)) - 8) * -1; //right pos
            if(teethstatus.equals("E")){
                // Each line spans one column, from iTeeth18X + iToothWidth * loc1 to the next
                // column edge. For tooth 16 on the default grid, loc1 is 2, so the X spans x 26 to
                // 37.
                canvas.drawLine(iTeeth18X + (iToothWidth * loc1) , 0, iTeeth18X + (iToothWidth * (loc1 + 1)), iTeeth48Y / 2, mPalnB);
                canvas.drawLine(iTeeth18X + (iToothWidth * (loc1 + 1)) , 0, iTeeth18X + (iToothWidth * loc1), iTeeth48Y / 2, mPalnB);

            } else
            if(teethstatus.equals("C")){
                canvas.drawLine(iTeeth18X + (iToothWidth * loc1) , 0, iTeeth18X + (iToothWidth * (loc1 + 1)), iTeeth48Y / 2, mPalnR);
                canvas.drawLine(iTeeth18X + (iToothWidth * (loc1 + 1)) , 0, iTeeth18X + (iToothWidth * loc1), iTeeth48Y / 2, mPalnR);
            } else
            if(teethstatus.equals("B")){
                // A single stroke, the second diagonal of the X, marks "B"; "I" draws the same
                // stroke in blue.
                canvas.drawLine(iTeeth18X + (iToothWidth * (loc1 + 1)) , 0, iTeeth18X + (iToothWidth * loc1), iTeeth48Y / 2, mPalnR);
            } else
            if(teethstatus.equals("I")){
                canvas.drawLine(iTeeth18X + (iToothWidth * (loc1 + 1)) , 0, iTeeth18X + (iToothWidth * loc1), iTeeth48Y / 2, mPalnB);
            }
        } else
        if(tooth.substring(0, 1).equals("2") || tooth.substring(0, 1).equals("6")){
            // Right blocks count forward: loc1 = n - 1. Tooth 21 is column 0, and tooth 26 is
            // column 5, spanning x 151 to 162 on the default grid.
            int loc1 = Integer.valueOf(tooth.substring(1, 2)) - 1; //left pos
            if(teethstatus.equals("E")){
                canvas.drawLine(iTeeth21X + (iToothWidth * loc1) , 0, iTeeth21X + (iToothWidth * (loc1 + 1)), iTeeth48Y / 2, mPalnB);
                canvas.drawLine(iTeeth21X + (iToothWidth * (loc1 + 1)) , 0, iTeeth21X + (iToothWidth * loc1), iTeeth48Y / 2, mPalnB);
            } else
            if(teethstatus.equals("C")){
                canvas.drawLine(iTeeth21X + (iToothWidth * loc1) , 0, iTeeth21X + (iToothWidth * (loc1 + 1)), iTeeth48Y / 2, mPalnR);
                canvas.drawLine(iTeeth21X + (iToothWidth * (loc1 + 1)) , 0, iTeeth21X + (iToothWidth * loc1), iTeeth48Y / 2, mPalnR);
            } else
            if(teethstatus.equals("B")){
                canvas.drawLine(iTeeth21X + (iToothWidth * (loc1 + 1)) , 0, iTeeth21X + (iToothWidth * loc1), iTeeth48Y / 2, mPalnR);
            } else
            if(teethstatus.equals("I")){
                canvas.drawLine(iTeeth21X + (iToothWidth * (loc1 + 1)) , 0, iTeeth21X + (iToothWidth * loc1), iTeeth48Y / 2, mPalnB);
            }
        }
        else if(tooth.substring(0, 1).equals("3") || tooth.substring(0, 1).equals("7")){
            // Lower-right blocks reuse the forward columns of blocks 2 and 6, but draw in the
            // lower half of the height range.
            int loc1 = Integer.valueOf(tooth.substring(1, 2)) - 1; //left pos
            if(teethstatus.equals("E")){
                // The lines start at iTeeth48Y / 2 and end at the lower baseline iTeeth48Y, so the
                // marks stay below the split between the two rows.
                canvas.drawLine(iTeeth21X + (iToothWidth * loc1) , iTeeth48Y / 2, iTeeth21X + (iToothWidth * (loc1 + 1)), iTeeth48Y, mPalnB);
                canvas.drawLine(iTeeth21X + (iToothWidth * (loc1 + 1)) , iTeeth48Y / 2, iTeeth21X + (iToothWidth * loc1), iTeeth48Y, mPalnB);
            } else
            if(teethstatus.equals("C")){
                canvas.drawLine(iTeeth21X + (iToothWidth * loc1) , iTeeth48Y / 2, iTeeth21X + (iToothWidth * (loc1 + 1)), iTeeth48Y, mPalnR);
                canvas.drawLine(iTeeth21X + (iToothWidth * (loc1 + 1)) , iTeeth48Y / 2, iTeeth21X + (iToothWidth * loc1), iTeeth48Y, mPalnR);
            } else
            if(teethstatus.equals("B")){
                canvas.drawLine(iTeeth21X + (iToothWidth * (loc1 + 1)) , iTeeth48Y / 2, iTeeth21X + (iToothWidth * loc1), iTeeth48Y, mPalnR);
            } else
            if(teethstatus.equals("I")){
                canvas.drawLine(iTeeth21X + (iToothWidth * (loc1 + 1)) , iTeeth48Y / 2, iTeeth21X + (iToothWidth * loc1), iTeeth48Y, mPalnB);
            }
        } else
        if(tooth.substring(0, 1).equals("4") || tooth.substring(0, 1).equals("8")) {
            // Lower-left blocks reuse the reversed column rule of blocks 1 and 5, drawn in the
            // lower half.
            int loc1 = (Integer.valueOf(tooth.substring(1, 2)) - 8) * -1; //right pos
            if (teethstatus.equals("E")) {
                canvas.drawLine(iTeeth18X + (iToothWidth * loc1), iTeeth48Y / 2, iTeeth18X + (iToothWidth * (loc1 + 1)), iTeeth48Y, mPalnB);
                canvas.drawLine(iTeeth18X + (iToothWidth * (loc1 + 1)), iTeeth48Y / 2, iTeeth18X + (iToothWidth * loc1), iTeeth48Y, mPalnB);
            } else if (teethstatus.equals("C")) {
                canvas.drawLine(iTeeth18X + (iToothWidth * loc1), iTeeth48Y / 2, iTeeth18X + (iToothWidth * (loc1 + 1)), iTeeth48Y, mPalnR);
                canvas.drawLine(iTeeth18X + (iToothWidth * (loc1 + 1)), iTeeth48Y / 2, iTeeth18X + (iToothWidth * loc1), iTeeth48Y, mPalnR);
            } else if (teethstatus.equals("B")) {
                canvas.drawLine(iTeeth18X + (iToothWidth * (loc1 + 1)), iTeeth48Y / 2, iTeeth18X + (iToothWidth * loc1), iTeeth48Y, mPalnR);
            } else if (teethstatus.equals("I")) {
                canvas.drawLine(iTeeth18X + (iToothWidth * (loc1 + 1)), iTeeth48Y / 2, iTeeth18X + (iToothWidth * loc1), iTeeth48Y, mPalnB);
            }
        }
    }

    /**
     * Returns the tooth number list
     * @return Tooth number list (trimmed)
     */
    public String getTeeth() {
        // teeth must already be set. The whole string is trimmed, but spaces inside individual
        // entries are kept.
        return teeth.trim();
    }

    /**
     * Sets the tooth number list without redrawing
     * @param value
     */
    public void setTeeth(String value) {
        // Only stores the list; the view is not invalidated, so the change appears at the next
        // redraw triggered elsewhere. The status and plan strings keep their previous values.
        teeth = value;
    }

    /**
     Set teeth with their status and redraw
     @param value	치아번호리스트 ("11,12,13, ٫٫٫,46,47,48")
     @param color	치아번호 색상값
     @param value1	1x/5x 치아 상태 문자열
     @param value2	2x/6x 치아 상태 문자열
     @param value3	3x/7x 치아 상태 문자열
     @param value4	4x/8x 치아 상태 문자열
     */
    public void setTeeth(String value, int color, String value1, String value2,String value3,String value4) {
        // Replaces the list, the colour and the four status strings, then requests a redraw. Plan
        // strings from an earlier ten-argument call are kept, so their lines still appear.
        teeth = value;
        mToothColor = color;
        teeth1 = value1;
        teeth2 = value2;
        teeth3 = value3;
        teeth4 = value4;
        invalidate();
    }

    /**
     Set teeth with their status and plan status and redraw
     @param value	치아번호리스트 ("11,12,13, ٫٫٫,46,47,48")
     @param color	치아번호 색상값
     @param value1	1x/5x 치아 상태 문자열
     @param value2	2x/6x 치아 상태 문자열
     @param value3	3x/7x 치아 상태 문자열
     @param value4	4x/8x 치아 상태 문자열
     @param value5	1x/5x 치아 계획 상태 문자열
     @param value6	2x/6x 치아 계획 상태 문자열
     @param value7	3x/7x 치아 계획 상태 문자열
     @param value8	4x/8x 치아 계획 상태 문자열
     */
    public void setTeeth(String value, int color, String value1, String value2,String value3,String value4,String value5,String value6,String value7,String value8) {
        // Replaces every input and requests a redraw. Passing null as value5 turns plan drawing
        // off, because onDraw checks only planTeeth1.
        teeth = value;
        mToothColor = color;
        teeth1 = value1;
        teeth2 = value2;
        teeth3 = value3;
        teeth4 = value4;
        planTeeth1 = value5;
        planTeeth2 = value6;
        planTeeth3 = value7;
        planTeeth4 = value8;
        invalidate();
    }
    //endregion

}
