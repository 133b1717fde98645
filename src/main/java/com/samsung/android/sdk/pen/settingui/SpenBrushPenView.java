/*
 * A RelativeLayout that acts as one brush-type button in a pen palette. setPenInfo maps seven
 * preload pen class names to icon and mask image names. It then sets the icon, sizes and tints an
 * optional color mask with the pen's current color, and sets a spoken description. The layout must
 * provide the pen_hover_info icon view, which onFinishInflate looks up before any other method
 * runs; every mask method does nothing while color_mask is absent. Selecting the button slides it
 * up over 200 ms and deselecting slides it back. After close, the view should not be used again.
 */
package com.samsung.android.sdk.pen.settingui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.spen.R;

class SpenBrushPenView extends RelativeLayout {
    private static final String TAG = "SpenBrushPenView";
    /**
     * Read once and compared with M before calling setForeground, which needs API level 23.
     */
    private static final int SDK_VERSION = Build.VERSION.SDK_INT;
    private ImageView mColorMask;
    private ImageView mIconView;
    /**
     * Loads named images into views. This view owns it, and close() closes it and nulls it, so
     * setPenInfo must not run after close().
     */
    private SPenUtilImage mUtilImage;
    private ValueAnimator mSelectionAnimation;
    /**
     * These four values are filled from dimension resources by initialize(), and setPenInfo and
     * setSelected only read them.
     */
    private int PALETTE_PEN_TYPE_AIR_BRUSH_MASK_MARGIN_TOP;
    private int PALETTE_PEN_TYPE_MASK_HEIGHT;
    private int PALETTE_PEN_TYPE_MASK_CALI_HEIGHT;
    private float PALETTE_PEN_TYPE_BUTTON_TRANSLATION_Y;
    /**
     * While true, setPenContentDescription writes the icon's description on each setPenInfo.
     * setFixedContentDescription with a non-null text clears it so the pinned text survives later
     * pen changes.
     */
    private boolean mAutoDescriptionUpdate = true;

    public SpenBrushPenView(Context context) {
        super(context);
        mUtilImage = new SPenUtilImage(context, "", 1.0F);
        initialize();
    }

    public SpenBrushPenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mUtilImage = new SPenUtilImage(context, "", 1.0F);
        initialize();
    }

    /**
     * Only drops references and closes the image helper. setPenInfo, setPenListContentDescription
     * and setFixedContentDescription all dereference these fields, so call this only when the
     * button is discarded.
     */
    public void close() {
        mColorMask = null;
        mIconView = null;
        mSelectionAnimation = null;
        mUtilImage.close();
        mUtilImage = null;
    }

    private void initialize() {
        Resources resources = getResources();
        PALETTE_PEN_TYPE_AIR_BRUSH_MASK_MARGIN_TOP = resources.getDimensionPixelSize(R.dimen.drawing_brush_type_button_airbrush_mask_margin_top);
        PALETTE_PEN_TYPE_MASK_HEIGHT = resources.getDimensionPixelSize(R.dimen.drawing_brush_type_button_mask_height);
        PALETTE_PEN_TYPE_MASK_CALI_HEIGHT = resources.getDimensionPixelSize(R.dimen.drawing_brush_type_button_mask_cali_height);
        // The factor is negative, so a selected button moves up. For example, a 100 px button
        // height gives a translation of -24 px.
        PALETTE_PEN_TYPE_BUTTON_TRANSLATION_Y = -0.24f * resources.getDimensionPixelSize(R.dimen.drawing_brush_type_button_height);
    }

    /**
     * Returns false without touching any view for a pen outside the seven listed names. Otherwise
     * it returns true, whether or not a color mask exists. The icon view must already be found by
     * onFinishInflate.
     */
    public boolean setPenInfo(@NonNull SpenPenPluginInfo penPluginInfo, @NonNull SpenPenPluginManager penPluginManager) {
        String penName = penPluginInfo.getPenName();
        // Result is unused; the call only dereferences the plugin's icon uri.
        penPluginInfo.getPluginInfo().iconImageUri.equals("iconImageUri");
        int brushIcon;
        String iconImageUri;
        String iconImageSelectedUri;
        switch(penName) {
            case "com.samsung.android.sdk.pen.pen.preload.Crayon2":
                iconImageUri = "note_brush_color_pencil";
                iconImageSelectedUri = "note_brush_color_pencil_mask";
                brushIcon = R.drawable.note_brush_color_pencil_mask_stroke;
                break;
            case "com.samsung.android.sdk.pen.pen.preload.Marker2":
                iconImageUri = "note_brush_maker";
                iconImageSelectedUri = "note_brush_maker_mask";
                brushIcon = R.drawable.note_brush_maker_mask_stroke;
                break;
            case "com.samsung.android.sdk.pen.pen.preload.Pencil3":
                iconImageUri = "note_brush_pencil";
                iconImageSelectedUri = "note_brush_pencil_mask";
                brushIcon = R.drawable.note_brush_pencil_mask_stroke;
                break;
            case "com.samsung.android.sdk.pen.pen.preload.AirBrushPen":
                iconImageUri = "note_brush_airbrush";
                iconImageSelectedUri = "note_brush_airbrush_mask";
                // The airbrush has no stroke drawable. A 0 here fails the brushIcon > 0 test
                // below, so the mask foreground is set to null and any stroke left from a previous
                // pen is cleared.
                brushIcon = 0;
                break;
            case "com.samsung.android.sdk.pen.pen.preload.BrushPen":
                iconImageUri = "note_brush_cali";
                iconImageSelectedUri = "note_brush_cali_mask";
                brushIcon = R.drawable.note_brush_cali_mask_stroke;
                break;
            case "com.samsung.android.sdk.pen.pen.preload.OilBrush3":
                iconImageUri = "note_brush_oil";
                iconImageSelectedUri = "note_brush_oil_mask";
                brushIcon = R.drawable.note_brush_oil_mask_stroke;
                break;
            case "com.samsung.android.sdk.pen.pen.preload.WaterColorBrush":
                iconImageUri = "note_brush_water";
                iconImageSelectedUri = "note_brush_water_mask";
                brushIcon = R.drawable.note_brush_water_mask_stroke;
                break;
            default:
                Log.d("SpenBrushPenView", "not supported pen! " + penName);
                return false;
        }

        mUtilImage.setSprViewBackground(mIconView, iconImageUri);
        setTag(penPluginInfo.getPenName());
        setPenContentDescription(penPluginInfo.getPenName());
        // The lookup runs on every call. A layout without color_mask gets the icon and description
        // only and still reports success.
        mColorMask = findViewById(R.id.color_mask);
        if (mColorMask == null) {
            return true;
        } else {
            LayoutParams lp = (LayoutParams)mColorMask.getLayoutParams();
            // Margin and height are reset before the per-pen adjustments, so a button reused for
            // another pen does not keep the previous pen's geometry.
            lp.topMargin = 0;
            lp.height = PALETTE_PEN_TYPE_MASK_HEIGHT;
            // "AirBrushPen" also contains "BrushPen", so this test must come first. Otherwise the
            // airbrush would get the shorter calligraphy height instead of its top margin. The
            // other five pens keep the plain height with no margin.
            if (penPluginInfo.getPenName().contains("AirBrushPen")) {
                lp.topMargin = PALETTE_PEN_TYPE_AIR_BRUSH_MASK_MARGIN_TOP;
            } else if (penPluginInfo.getPenName().contains("BrushPen")) {
                lp.height = PALETTE_PEN_TYPE_MASK_CALI_HEIGHT;
            }

            mColorMask.setLayoutParams(lp);
            mUtilImage.setSprImageViewDrawable(mColorMask, iconImageSelectedUri);
            if (SDK_VERSION >= Build.VERSION_CODES.M) {
                Drawable maskStroke = null;
                if (brushIcon > 0) {
                    maskStroke = getResources().getDrawable(brushIcon, this.getContext().getTheme());
                }

                // This runs even when maskStroke is null, so switching to the airbrush removes the
                // old outline.
                mColorMask.setForeground(maskStroke);
            }

            // An unloaded plugin is loaded through the manager, then the object is checked again.
            // If loading still yields null, the mask keeps whatever tint it had before.
            if (penPluginInfo.getPenPluginObject() == null) {
                Log.i("SpenBrushPenView", "pen is not loaded : " + penPluginInfo.getPenName());
                penPluginManager.loadPenPlugin(this.getContext(), penPluginInfo.getPenName());
            }

            if (penPluginInfo.getPenPluginObject() != null) {
                int color = penPluginInfo.getPenPluginObject().getColor();
                Log.i("SpenBrushPenView", "color=" + color + " : " + penPluginInfo.getPenName());
                setPenColor(color);
                Log.d("SpenBrushPenView", "mPenTypeLayout setColorFilter=" + color + ", name=" + penPluginInfo.getPenName() + " mask height " + lp.height);
            }

            return true;
        }
    }

    public void setPenColor(int color) {
        if (mColorMask != null) {
            // OR-ing with 0xFF000000 forces full alpha, so 0x00FF0000 becomes opaque red
            // 0xFFFF0000 and a transparent pen color still shows. SRC_ATOP tints only the opaque
            // pixels of the mask image.
            mColorMask.setColorFilter(color | -16777216, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void enablePenMask(boolean enable) {
        if (mColorMask != null) {
            if (enable) {
                mColorMask.setVisibility(VISIBLE);
            } else {
                // GONE rather than INVISIBLE, so the hidden mask takes no space in the layout.
                mColorMask.setVisibility(GONE);
            }
        }
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        // If the inflated layout has no pen_hover_info view, the next line throws. The icon is
        // made non-focusable so focus lands on this layout, whose onFocusChanged draws the
        // highlight.
        mIconView = findViewById(R.id.pen_hover_info);
        mIconView.setFocusable(false);
    }

    /**
     * Cancelling a running animator lets the next one start from the current translationY, rather
     * than two animators writing the property at once.
     */
    private void clearSelectionAnimation() {
        if (mSelectionAnimation != null && mSelectionAnimation.isRunning()) {
            mSelectionAnimation.cancel();
        }

    }

    @Override
    public void setSelected(boolean selected) {
        // Animations start only on a real state change, so repeated setSelected(true) calls do not
        // restart the slide. super.setSelected runs last because isSelected() must still report
        // the old state for this comparison.
        if (selected && !isSelected()) {
            clearSelectionAnimation();
            // With a single value, ObjectAnimator starts from the current translationY, so a
            // half-finished slide reverses smoothly.
            mSelectionAnimation = ObjectAnimator.ofFloat(this, "translationY", PALETTE_PEN_TYPE_BUTTON_TRANSLATION_Y);
            mSelectionAnimation.setInterpolator(new PathInterpolator(0.0F, 0.0F, 0.2F, 1.0F));
            mSelectionAnimation.setDuration(200L);
            mSelectionAnimation.start();
        } else if (!selected && isSelected()) {
            clearSelectionAnimation();
            mSelectionAnimation = ObjectAnimator.ofFloat(this, "translationY", 0.0F);
            mSelectionAnimation.setInterpolator(new PathInterpolator(0.33F, 0.0F, 0.1F, 1.0F));
            mSelectionAnimation.setDuration(200L);
            mSelectionAnimation.start();
        }

        super.setSelected(selected);
    }

    protected void onFocusChanged(boolean focused, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            // 536870912 is 0x20000000, which is black at alpha 0x20 (about 12.5 %), a light shade
            // drawn while this button has focus.
            this.setBackgroundColor(536870912);
        } else {
            this.setBackgroundColor(Color.TRANSPARENT);
        }

    }

    /**
     * The last dot-separated segment of the pen name is mapped to a type code, and the code is
     * mapped to a localized string. For example, "...preload.BrushPen" gives "BrushPen", then 17,
     * then the Chinese brush string. Codes 10 and 12, 11 and 13, and 1 and 17 share strings.
     */
    private void setPenContentDescription(String penName) {
        Context context = this.getContext();
        String[] penNameArray = penName.split("\\.");
        int type;
        // Pens without a localized name keep their short class name as description.
        String contentDescription = penNameArray[penNameArray.length - 1];
        switch(contentDescription) {
            case "Pencil3":
            case "Pencil2":
            case "Pencil":
                type = 4;
                break;
            case "OilBrush3":
            case "OilBrush2":
            case "OilBrush":
                type = 14;
                break;
            case "MagicPen":
                type = 9;
                break;
            case "ChineseBrush":
                type = 1;
                break;
            case "WaterColorBrush":
                type = 19;
                break;
            case "Smudge":
                type = 31;
                break;
            case "ArtPencil":
                type = 21;
                break;
            case "ChineseBrushSmall":
                type = 23;
                break;
            case "BrushPen":
                type = 17;
                break;
            case "Brush":
                type = 0;
                break;
            case "Crayon2":
            case "Crayon":
                type = 7;
                break;
            case "Marker2":
                type = 18;
                break;
            case "Pencil503":
                type = 30;
                break;
            case "Pastel":
                type = 26;
                break;
            case "PatternPen":
                type = 27;
                break;
            case "MontblancCalligraphyPen":
                type = 13;
                break;
            case "Eraser":
                type = 24;
                break;
            case "ChineseBrushBig":
                type = 22;
                break;
            case "ObliquePen":
                type = 11;
                break;
            case "FountainPen":
                type = 10;
                break;
            case "AirBrushPen":
                type = 20;
                break;
            case "Pencil501":
                type = 28;
                break;
            case "MontblancFountainPen":
                type = 12;
                break;
            case "Pencil502":
                type = 29;
                break;
            case "OilPastel":
                type = 25;
                break;
            case "Marker":
                type = 3;
                break;
            case "InkPen":
                type = 2;
                break;
            default:
                type = -1;
        }

        // Unknown names get type -1, hit the default and return without setting anything, so the
        // icon keeps its previous description. Codes 21 to 31 fall through and keep the short
        // class name.
        switch(type) {
            case 0:
                contentDescription = context.getResources().getString(R.string.pen_string_brush);
                break;
            case 1:
                contentDescription = context.getResources().getString(R.string.pen_string_chinese_brush);
                break;
            case 2:
                contentDescription = context.getResources().getString(R.string.pen_string_pen);
                break;
            case 3:
                contentDescription = context.getResources().getString(R.string.pen_string_highlighter_pen);
                break;
            case 4:
                contentDescription = context.getResources().getString(R.string.pen_string_pencil);
                break;
            case 7:
                contentDescription = context.getResources().getString(R.string.pen_string_crayon);
                break;
            case 9:
                contentDescription = context.getResources().getString(R.string.pen_string_correction_pen);
                break;
            case 10:
                contentDescription = context.getResources().getString(R.string.pen_string_fountain_pen);
                break;
            case 11:
                contentDescription = context.getResources().getString(R.string.pen_string_calligraphy_pen);
                break;
            case 12:
                contentDescription = context.getResources().getString(R.string.pen_string_fountain_pen);
                break;
            case 13:
                contentDescription = context.getResources().getString(R.string.pen_string_calligraphy_pen);
                break;
            case 14:
                contentDescription = context.getResources().getString(R.string.pen_string_oil_brush);
                break;
            case 17:
                contentDescription = context.getResources().getString(R.string.pen_string_chinese_brush);
                break;
            case 18:
                contentDescription = context.getResources().getString(R.string.pen_string_marker_pen);
                break;
            case 19:
                contentDescription = context.getResources().getString(R.string.pen_string_water_color_brush);
                break;
            case 20:
                contentDescription = context.getResources().getString(R.string.pen_string_air_brush);
                break;
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
                break;
            default:
                return;
        }

        // When a fixed description is in force, the computed text is discarded.
        if (mAutoDescriptionUpdate) {
            mIconView.setContentDescription(contentDescription);
        }

    }

    /**
     * Appends the list position to the icon's description and sets the result on this layout, not
     * on the icon. The icon must already have a description, or toString() fails. For example,
     * index 0 of 5 passes 1 and 5 to the format string. A negative index or an empty list leaves
     * the description unchanged.
     */
    public void setPenListContentDescription(int index, int listSize) {
        String TTSContentDescription = mIconView.getContentDescription().toString();
        if (listSize > 0 && index >= 0) {
            String hintMessage = getContext().getResources().getString(R.string.pen_string_tab_selected_tts);
            String penIndexDescription = getContext().getResources().getString(R.string.pen_string_color_double_tap_to_apply);
            TTSContentDescription = TTSContentDescription + "," + String.format(hintMessage, index + 1, listSize) + ", " + penIndexDescription;
            this.setContentDescription(TTSContentDescription);
        }

    }

    /**
     * A null argument re-enables automatic updates but does not restore the derived text. That
     * waits until the next setPenInfo call.
     */
    public void setFixedContentDescription(String TTSContentDescription) {
        if (TTSContentDescription != null) {
            mIconView.setContentDescription(TTSContentDescription);
            mAutoDescriptionUpdate = false;
        } else {
            mAutoDescriptionUpdate = true;
        }

    }
}
