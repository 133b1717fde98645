/*
 * Draws one tooth cell as an Android View: the background swaps between a normal and a selected
 * image, and onDraw draws either a marker (I, X or =) or the tooth's label, adding coloured
 * diagonals from the plan status while confirm processing is on. matchNumber(idx) loads the
 * number, label, canal and image pair for an index 0–51 and clears the three marker flags. click,
 * selectTooth and unSelectTooth either change selection and background or, during confirm
 * processing, toggle the planStatus of a selected tooth. The marker flags start null, so
 * matchNumber or all three setters must run before the first draw.
 */
package kr.co.valnero.smartechart.Control.TeethControl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.R;

/**
 * One instance per tooth position; onDraw reads all its state from the fields below, so the
 * setters that change a drawn value call invalidate.
 */
public class Tooth extends View {
    /**
     * Stored by setMasterKey and returned by getMasterKey; nothing else in this class reads it.
     */
    private String masterKey;
    /**
     * Two-digit value set by matchNumber, for example "18" for index 0 or "55" for index 32;
     * getNumber returns it.
     */
    private String number; // key
    /**
     * Set per case by matchNumber to "1", "2" or "3"; null until matchNumber runs, because the
     * constructor leaves it unset.
     */
    private String canal;
    /**
     * Label drawn at the centre when no marker flag is set: the last digit of number for indices
     * 0–31, or a letter A–E for indices 32–51.
     */
    private String showNumber;
    /**
     * matchNumber replaces both images of this pair, and setBackImage, click, selectTooth and
     * unSelectTooth pick one of them according to selected.
     */
    private Drawable imageNormal;
    private Drawable imageSelected;
    /**
     * Changes only outside confirm processing; while that mode is on, it instead decides whether a
     * tap may change planStatus.
     */
    private boolean selected; // selected flag
    /**
     * Single Paint shared by every draw; onDraw changes its colour, text size and stroke width, so
     * each text branch sets colour and size again before drawing.
     */
    private Paint mPaint = new Paint();
    /**
     * Boxed Booleans that stay null until matchNumber or the set...YN setters assign them; onDraw
     * and getToothStatus unbox them, and a null reached there throws NullPointerException. When
     * several are true, implant wins over extraction and extraction wins over pontic.
     */
    private Boolean implant;
    private Boolean extraction;
    private Boolean pontic;
    private float scaledDensity;
    private float fontSize;
    /**
     * When true, taps edit planStatus instead of the selection, and onDraw adds the plan-status
     * lines over the label.
     */
    private boolean confirmProcessing = false;
    /**
     * Code that a tap writes into planStatus during confirm processing; with the empty default, a
     * tap on a selected tooth whose planStatus is "N" sets planStatus to "".
     */
    private String  confirmStatus = "";
    /**
     * onDraw draws lines only for "C", "E", "B" or "I", so the default "N" and "" draw none.
     */
    private String  planStatus = "N";



    public Tooth(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The application context must be an AppCommonClass, or this cast throws
        // ClassCastException.
        this.scaledDensity = ((AppCommonClass)context.getApplicationContext()).kScaledDensity;
        // Base label size of 10 scaled units; onDraw reuses it to restore the size after a marker
        // branch has enlarged it.
        this.fontSize = 10 * scaledDensity;
        mPaint.setColor(Color.BLACK);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(this.fontSize);
        // Centre alignment makes the x passed to drawText the horizontal middle of the text.
        mPaint.setTextAlign(Align.CENTER);

        // These defaults match matchNumber(0) for number, label and images, but canal and the
        // three marker flags stay null.
        this.number = "18";
        this.showNumber = "8";
        this.imageNormal = getResources().getDrawable(R.drawable.n0);
        this.imageSelected = getResources().getDrawable(R.drawable.s0);
        this.selected = false;
        // Applies the normal image right away, so the view has a background before matchNumber
        // runs.
        this.setBackImage();

    }

    /**
     * Shows imageSelected or imageNormal according to selected; it is called again after the image
     * pair or the selection may have changed.
     */
    private void setBackImage() {
        if (this.selected) this.setBackgroundDrawable(imageSelected);
        else this.setBackgroundDrawable(imageNormal);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only one branch draws, chosen by the first true flag in the order implant, extraction,
        // pontic; a null flag reached in this chain throws on unboxing.
        if (implant) {
            mPaint.setColor(Color.BLACK);
            mPaint.setTextSize(13 * this.scaledDensity);
            // Text is centred at width/2 + 1 with its baseline at height/2 + 5, raw pixel offsets
            // that density does not scale; in a 60×80 view the marker sits at x 31 with baseline
            // 45.
            canvas.drawText("I", this.getWidth() /2 + 1, this.getHeight()/2 + 5, mPaint);
        } else if (extraction) {
            // This branch sets size before colour, unlike the others; both are set before drawing,
            // so the order makes no difference.
            mPaint.setTextSize(13 * this.scaledDensity);
            mPaint.setColor(Color.RED);
            canvas.drawText("X", this.getWidth() /2 + 1, this.getHeight()/2 + 5, mPaint);
        } else if (pontic) {
            mPaint.setColor(Color.BLACK);
            mPaint.setTextSize(15 * this.scaledDensity);
            canvas.drawText("=", this.getWidth() /2 + 1, this.getHeight()/2 + 5, mPaint);
        } else {
            mPaint.setColor(Color.BLACK);
            // Restores the base size, because an earlier draw of a marker may have left the shared
            // Paint at 13 or 15 scaled units.
            mPaint.setTextSize(fontSize);
            canvas.drawText(showNumber, this.getWidth() /2 + 1, this.getHeight()/2 + 5, mPaint);

            // Plan lines are drawn over the label only in this branch, so a tooth with any marker
            // flag set never shows them, even during confirm processing.
            if (confirmProcessing) {
                // The null check means setToothPlanStatus(null) draws no lines here instead of
                // failing.
                if (planStatus != null) {
                    if (planStatus.equals("C")) {
                        mPaint.setColor(Color.RED);
                        mPaint.setStrokeWidth(3);
                        // Lines are inset 1 px from each edge; the first runs from top-left to
                        // bottom-right, the second from top-right to bottom-left.
                        canvas.drawLine(1, 1, this.getWidth() - 1, this.getHeight() - 1, mPaint);
                        canvas.drawLine(this.getWidth() - 1, 1, 1, this.getHeight() - 1, mPaint);
                    } else if (planStatus.equals("E")) {
                        mPaint.setColor(Color.BLUE);
                        mPaint.setStrokeWidth(3);
                        canvas.drawLine(1, 1, this.getWidth() - 1, this.getHeight() - 1, mPaint);
                        canvas.drawLine(this.getWidth() - 1, 1, 1, this.getHeight() - 1, mPaint);
                    } else if (planStatus.equals("B")) {
                        mPaint.setColor(Color.RED);
                        mPaint.setStrokeWidth(3);
                        // A single diagonal, the same line that C and E draw second.
                        canvas.drawLine(this.getWidth() - 1, 1, 1, this.getHeight() - 1, mPaint);
                    } else if (planStatus.equals("I")) {
                        mPaint.setColor(Color.BLUE);
                        mPaint.setStrokeWidth(3);
                        canvas.drawLine(this.getWidth() - 1, 1, 1, this.getHeight() - 1, mPaint);
                    }
                }
            }
        }
    }


    /**
     * Returns the value set by matchNumber, or "18" as set by the constructor.
     */
    public String getNumber(){
        return number;
    }

    /**
     * Null until matchNumber runs with an index from 0 to 51.
     */
    public String getCanal() {
        return canal;
    }

    /**
     * Each YN setter stores its flag and invalidates so that onDraw switches between marker and
     * label; a null passed here throws on the next draw that reaches this flag.
     */
    public void setImplantYN(Boolean tf) {
        this.implant = tf;
        this.invalidate();
    }

    public void setExtYN(Boolean tf) {
        this.extraction = tf;
        this.invalidate();
    }

    public void setPonticYN(Boolean tf) {
        this.pontic = tf;
        this.invalidate();
    }

    public String getMasterKey() {
        return masterKey;
    }

    public void setMasterKey(String key) {
        masterKey = key;
    }


    /**
     * Only stores the code for later taps; it does not invalidate, because nothing drawn depends
     * on it until a tap copies it into planStatus.
     */
    public void setConfirmStatus(String status) {
        this.confirmStatus = status;
    }


    /**
     * Switches how click, selectTooth and unSelectTooth behave; it does not invalidate, so plan
     * lines appear or vanish only on the view's next redraw.
     */
    public void setStatusProcessing(boolean tf) {
        confirmProcessing = tf;
    }


    /**
     * Uses the same priority as onDraw, so the code names the marker actually shown: implant "I",
     * extraction "E", pontic "P", otherwise "N"; it unboxes the flags, so they must be set first.
     */
    public String getToothStatus() {
        if (implant) return "I";
        else if(extraction) return "E";
        else if(pontic) return "P";
        else return "N";
    }

    /**
     * Sets the plan code directly and redraws; unlike a tap, it does not depend on selected or on
     * confirm processing.
     */
    public void setToothPlanStatus(String status) {
        planStatus = status;
        this.invalidate();
    }

    public String getToothPlanStatus() {
        return planStatus;
    }


    /**
     * Returns the image that matches the current selection; click uses it right after toggling
     * selected.
     */
    public Drawable selectedImage()
    {
        if(selected) return imageSelected;
        else return imageNormal;
    }

    /**
     * During confirm processing, a selected tooth toggles planStatus: with confirmStatus "C" and
     * planStatus "N", one tap gives "C" (red X) and a second tap gives "" (no lines), while an
     * unselected tooth is left as it is. Otherwise a tap flips selected and swaps the background.
     */
    public void click()
    {
        if (confirmProcessing) {
            if (selected) {
                // equals is called on planStatus, so planStatus must not be null when a tap
                // arrives in this mode.
                if (planStatus.equals(confirmStatus)) planStatus = "";
                else planStatus = confirmStatus;
            }
        } else {
            // Selection changes only outside confirm processing, so the set of selected teeth
            // stays fixed while plans are edited.
            selected = !selected;
            this.setBackgroundDrawable(selectedImage());
        }
        // Invalidates in both modes, so either the new plan lines or the new background state are
        // drawn.
        this.invalidate();
    }

    /**
     * Outside confirm processing it forces the selection on, so repeated calls keep the tooth
     * selected; during confirm processing it toggles planStatus exactly as click does.
     */
    public void selectTooth() {
        if (confirmProcessing) {
            if (selected) {
                if (planStatus.equals(confirmStatus)) planStatus = "";
                else planStatus = confirmStatus;
            }
        } else {
            selected = true;
            this.setBackgroundDrawable(imageSelected);
        }
        this.invalidate();
    }

    /**
     * Outside confirm processing it forces the selection off; during confirm processing it toggles
     * planStatus on a selected tooth just as selectTooth does, and does not clear the plan.
     */
    public void unSelectTooth() {
        if (confirmProcessing) {
            if (selected) {
                if (planStatus.equals(confirmStatus)) planStatus = "";
                else planStatus = confirmStatus;
            }
        } else {
            selected = false;
            this.setBackgroundDrawable(imageNormal);
        }
        this.invalidate();
    }

    /**
     * Reports the selection, which taps during confirm processing leave unchanged.
     */
    public boolean isSelectedTooth()
    {
        return selected;
    }

    /**
     * Maps a position index to a tooth: indices 0–31 give numbers 18–11, 21–28, 48–41 and 31–38 in
     * that order, and indices 32–51 give 55–51, 61–65, 85–81 and 71–75. The index also selects the
     * drawables nX and sX. Every case clears the three marker flags. An index outside 0–51 matches
     * no case and leaves every field as it was.
     */
    public void matchNumber(int idx)
    {
        switch(idx)
        {
            //---------------------------------------------------UPPER RIGHT--------------------------------------
            // n??? : normal image, s??? : selected image
            case 0:
                // Index 0 is number 18 drawn as "8"; for indices 0–31 the label is always the last
                // digit of number.
                number="18";
                showNumber = "8";
                canal = "3";
                imageNormal = getResources().getDrawable(R.drawable.n0);
                imageSelected = getResources().getDrawable(R.drawable.s0);
                // Assigning false here is what makes the marker flags non-null, so a later onDraw
                // or getToothStatus can unbox them.
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 1:
                number="17";
                showNumber = "7";
                canal = "3";
                imageNormal = getResources().getDrawable(R.drawable.n1);
                imageSelected = getResources().getDrawable(R.drawable.s1);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 2:
                number="16";
                showNumber = "6";
                canal = "3";
                imageNormal = getResources().getDrawable(R.drawable.n2);
                imageSelected = getResources().getDrawable(R.drawable.s2);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 3:
                number="15";
                showNumber = "5";
                // Canal values follow no formula in the code, for example index 3 gets "1" and
                // index 4 gets "2", so any change has to be made case by case.
                canal = "1";
                imageNormal = getResources().getDrawable(R.drawable.n3);
                imageSelected = getResources().getDrawable(R.drawable.s3);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 4:
                number="14";
                showNumber = "4";
                canal = "2";
                imageNormal = getResources().getDrawable(R.drawable.n4);
                imageSelected = getResources().getDrawable(R.drawable.s4);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 5:
                number="13";
                showNumber = "3";
                canal = "1";
                imageNormal = getResources().getDrawable(R.drawable.n5);
                imageSelected = getResources().getDrawable(R.drawable.s5);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 6:
                number="12";
                showNumber = "2";
                canal = "1";
                imageNormal = getResources().getDrawable(R.drawable.n6);
                imageSelected = getResources().getDrawable(R.drawable.s6);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 7:
                number="11";
                showNumber = "1";
                canal = "1";
                imageNormal = getResources().getDrawable(R.drawable.n7);
                imageSelected = getResources().getDrawable(R.drawable.s7);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            //---------------------------------------------------UPPER LEFT--------------------------------------
            case 8:
                // Indices 8–15 ascend from 21 to 28, while indices 0–7 descend from 18 to 11.
                number="21";
                showNumber = "1";
                canal = "1";
                imageNormal = getResources().getDrawable(R.drawable.n8);
                imageSelected = getResources().getDrawable(R.drawable.s8);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 9:
                number="22";
                showNumber = "2";
                canal = "1";
                imageNormal = getResources().getDrawable(R.drawable.n9);
                imageSelected = getResources().getDrawable(R.drawable.s9);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 10:
                number="23";
                showNumber = "3";
                canal = "1";
                imageNormal = getResources().getDrawable(R.drawable.n10);
                imageSelected = getResources().getDrawable(R.drawable.s10);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 11:
                number="24";
                showNumber = "4";
                canal = "2";
                imageNormal = getResources().getDrawable(R.drawable.n11);
                imageSelected = getResources().getDrawable(R.drawable.s11);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 12:
                number="25";
                showNumber = "5";
                canal = "1";
                imageNormal = getResources().getDrawable(R.drawable.n12);
                imageSelected = getResources().getDrawable(R.drawable.s12);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 13:
                number="26";
                showNumber = "6";
                canal = "3";
                imageNormal = getResources().getDrawable(R.drawable.n13);
                imageSelected = getResources().getDrawable(R.drawable.s13);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 14:
                number="27";
                showNumber = "7";
                canal = "3";
                imageNormal = getResources().getDrawable(R.drawable.n14);
                imageSelected = getResources().getDrawable(R.drawable.s14);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 15:
                number="28";
                showNumber = "8";
                canal = "3";
                imageNormal = getResources().getDrawable(R.drawable.n15);
                imageSelected = getResources().getDrawable(R.drawable.s15);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            //---------------------------------------------------LOWER RIGHT--------------------------------------
            case 16:
                // Indices 16–23 descend from 48 to 41, in the same order as indices 0–7.
                number="48";
                showNumber = "8";
                canal = "3";
                imageNormal = getResources().getDrawable(R.drawable.n16);
                imageSelected = getResources().getDrawable(R.drawable.s16);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 17:
                number="47";
                showNumber = "7";
                canal = "3";
                imageNormal = getResources().getDrawable(R.drawable.n17);
                imageSelected = getResources().getDrawable(R.drawable.s17);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 18:
                number="46";
                showNumber = "6";
                canal = "3";
                imageNormal = getResources().getDrawable(R.drawable.n18);
                imageSelected = getResources().getDrawable(R.drawable.s18);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 19:
                number="45";
                showNumber = "5";
                canal = "1";
                imageNormal = getResources().getDrawable(R.drawable.n19);
                imageSelected = getResources().getDrawable(R.drawable.s19);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 20:
                number="44";
                showNumber = "4";
                canal = "1";
                imageNormal = getResources().getDrawable(R.drawable.n20);
                imageSelected = getResources().getDrawable(R.drawable.s20);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 21:
                number="43";
                showNumber = "3";
                canal = "1";
                imageNormal = getResources().getDrawable(R.drawable.n21);
                imageSelected = getResources().getDrawable(R.drawable.s21);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 22:
                number="42";
                showNumber = "2";
                canal = "1";
                imageNormal = getResources().getDrawable(R.drawable.n22);
                imageSelected = getResources().getDrawable(R.drawable.s22);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 23:
                number="41";
                showNumber = "1";
                canal = "1";
                imageNormal = getResources().getDrawable(R.drawable.n23);
                imageSelected = getResources().getDrawable(R.drawable.s23);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            //---------------------------------------------------LOWER LEFT--------------------------------------
            case 24:
                // Indices 24–31 ascend from 31 to 38, mirroring indices 16–23.
                number="31";
                showNumber = "1";
                canal = "1";
                imageNormal = getResources().getDrawable(R.drawable.n24);
                imageSelected = getResources().getDrawable(R.drawable.s24);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 25:
                number="32";
                showNumber = "2";
                canal = "1";
                imageNormal = getResources().getDrawable(R.drawable.n25);
                imageSelected = getResources().getDrawable(R.drawable.s25);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 26:
                number="33";
                showNumber = "3";
                canal = "1";
                imageNormal = getResources().getDrawable(R.drawable.n26);
                imageSelected = getResources().getDrawable(R.drawable.s26);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 27:
                number="34";
                showNumber = "4";
                canal = "1";
                imageNormal = getResources().getDrawable(R.drawable.n27);
                imageSelected = getResources().getDrawable(R.drawable.s27);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 28:
                number="35";
                showNumber = "5";
                canal = "1";
                imageNormal = getResources().getDrawable(R.drawable.n28);
                imageSelected = getResources().getDrawable(R.drawable.s28);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 29:
                number="36";
                showNumber = "6";
                canal = "3";
                imageNormal = getResources().getDrawable(R.drawable.n29);
                imageSelected = getResources().getDrawable(R.drawable.s29);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 30:
                number="37";
                showNumber = "7";
                canal = "3";
                imageNormal = getResources().getDrawable(R.drawable.n30);
                imageSelected = getResources().getDrawable(R.drawable.s30);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 31:
                number="38";
                showNumber = "8";
                canal = "3";
                imageNormal = getResources().getDrawable(R.drawable.n31);
                imageSelected = getResources().getDrawable(R.drawable.s31);
                this.implant = false; this.pontic = false; this.extraction = false;
                break;
            //---------------------------------------------------UPPER RIGHT--------------------------------------
            case 32:
                // From here on the label is a letter: the last digit 5 of number 55 becomes "E",
                // and 4, 3, 2 and 1 become D, C, B and A.
                number="55";
                showNumber = "E";
                canal = "3";
                imageNormal = getResources().getDrawable(R.drawable.n32);
                imageSelected = getResources().getDrawable(R.drawable.s32);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 33:
                number="54";
                showNumber = "D";
                canal = "3";
                imageNormal = getResources().getDrawable(R.drawable.n33);
                imageSelected = getResources().getDrawable(R.drawable.s33);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 34:
                number="53";
                showNumber = "C";
                canal = "1";
                imageNormal = getResources().getDrawable(R.drawable.n34);
                imageSelected = getResources().getDrawable(R.drawable.s34);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 35:
                number="52";
                showNumber = "B";
                canal = "1";
                imageNormal = getResources().getDrawable(R.drawable.n35);
                imageSelected = getResources().getDrawable(R.drawable.s35);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 36:
                number="51";
                showNumber = "A";
                canal = "1";
                imageNormal = getResources().getDrawable(R.drawable.n36);
                imageSelected = getResources().getDrawable(R.drawable.s36);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            //---------------------------------------------------UPPER LEFT--------------------------------------
            case 37:
                // Indices 37–41 ascend from 61 to 65 with labels A to E, mirroring 55–51 with
                // labels E to A.
                number="61";
                showNumber = "A";
                canal = "1";
                imageNormal = getResources().getDrawable(R.drawable.n37);
                imageSelected = getResources().getDrawable(R.drawable.s37);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 38:
                number="62";
                showNumber = "B";
                canal = "1";
                imageNormal = getResources().getDrawable(R.drawable.n38);
                imageSelected = getResources().getDrawable(R.drawable.s38);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 39:
                number="63";
                showNumber = "C";
                canal = "1";
                imageNormal = getResources().getDrawable(R.drawable.n39);
                imageSelected = getResources().getDrawable(R.drawable.s39);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 40:
                number="64";
                showNumber = "D";
                canal = "3";
                imageNormal = getResources().getDrawable(R.drawable.n40);
                imageSelected = getResources().getDrawable(R.drawable.s40);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 41:
                number="65";
                showNumber = "E";
                canal = "3";
                imageNormal = getResources().getDrawable(R.drawable.n41);
                imageSelected = getResources().getDrawable(R.drawable.s41);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            //---------------------------------------------------LOWER RIGHT-------------------------------------------

            case 42:
                // Indices 42–46 descend from 85 to 81 with labels E to A.
                number="85";
                showNumber = "E";
                canal = "3";
                imageNormal = getResources().getDrawable(R.drawable.n42);
                imageSelected = getResources().getDrawable(R.drawable.s42);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 43:
                number="84";
                showNumber = "D";
                canal = "3";
                imageNormal = getResources().getDrawable(R.drawable.n43);
                imageSelected = getResources().getDrawable(R.drawable.s43);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 44:
                number="83";
                showNumber = "C";
                canal = "1";
                imageNormal = getResources().getDrawable(R.drawable.n44);
                imageSelected = getResources().getDrawable(R.drawable.s44);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 45:
                number="82";
                showNumber = "B";
                canal = "1";
                imageNormal = getResources().getDrawable(R.drawable.n45);
                imageSelected = getResources().getDrawable(R.drawable.s45);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 46:
                number="81";
                showNumber = "A";
                canal = "1";
                imageNormal = getResources().getDrawable(R.drawable.n46);
                imageSelected = getResources().getDrawable(R.drawable.s46);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            //---------------------------------------------------LOWER LEFT--------------------------------------
            case 47:
                // Indices 47–51 ascend from 71 to 75 with labels A to E; 51 is the highest index
                // handled.
                number="71";
                showNumber = "A";
                canal = "1";
                imageNormal = getResources().getDrawable(R.drawable.n47);
                imageSelected = getResources().getDrawable(R.drawable.s47);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 48:
                number="72";
                showNumber = "B";
                canal = "1";
                imageNormal = getResources().getDrawable(R.drawable.n48);
                imageSelected = getResources().getDrawable(R.drawable.s48);
                this.implant = false; this.extraction = false; this.pontic = false;
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 49:
                number="73";
                showNumber = "C";
                canal = "1";
                imageNormal = getResources().getDrawable(R.drawable.n49);
                imageSelected = getResources().getDrawable(R.drawable.s49);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 50:
                number="74";
                showNumber = "D";
                canal = "3";
                imageNormal = getResources().getDrawable(R.drawable.n50);
                imageSelected = getResources().getDrawable(R.drawable.s50);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
            case 51:
                number="75";
                showNumber = "E";
                canal = "3";
                imageNormal = getResources().getDrawable(R.drawable.n51);
                imageSelected = getResources().getDrawable(R.drawable.s51);
                this.implant = false; this.extraction = false; this.pontic = false;
                break;
        }
        // Reapplies the background from the new image pair; selected is not reset, so a selected
        // tooth shows its new selected image. This line also runs for an unmatched index and then
        // reapplies the old image.
        this.setBackImage();
    }
}
