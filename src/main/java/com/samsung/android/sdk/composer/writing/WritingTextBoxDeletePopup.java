/*
 * Shows a small tappable "DELETE" label inside a parent layout, used to remove the last speech
 * input. The constructor calls init, which builds the TextView, adds it hidden to the parent and
 * attaches a touch handler. On a tap, that handler passes the stored start and end indices to the
 * listener and then hides the label. show() places the label from a cursor rectangle, keeps it
 * inside the parent and hides it again after 4000 ms unless shown again first. The indices are
 * read when the label is touched, so callers must set them before the tap.
 */
package com.samsung.android.sdk.composer.writing;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.sdk.pen.util.SpenControlUtil;

class WritingTextBoxDeletePopup {
    private static final int SDK_VERSION = Build.VERSION.SDK_INT;
    private Context mContext = null;
    private TextView mDeleteTextPopup = null;
    private ViewGroup mParentLayout = null;

    private int mStartIndexInput = 0;
    private int mEndIndexInput = 0;
    private Handler mDeletePopupHandler = null;

    /**
     * A single shared instance, so removeCallbacks in show can cancel a hide that is still
     * pending.
     */
    private final Runnable hideDeletePopupRunable = new Runnable() {
        public void run() {
            hide();
        }
    };

    public interface DeletePopupListener {
        public void onDeleteLastSpeechInput(int startIndex, int endIndex);
    }

    private DeletePopupListener mDeletePopupListener = null;

    public WritingTextBoxDeletePopup(Context context, ViewGroup parentLayout) {
        mContext = context;
        mParentLayout = parentLayout;
        init();
    }

    public void setListener(DeletePopupListener listener) {
        mDeletePopupListener = listener;
    }

    public TextView getDeleteTextPopupView() {
        return mDeleteTextPopup;
    }

    /**
     * A null cursor is treated as a zero rectangle, so the label is placed from the parent's
     * top-left corner.
     */
    public void show(RectF cursorInfo) {
        if (cursorInfo == null) {
            cursorInfo = new RectF(0, 0, 0, 0);
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDeleteTextPopup.getLayoutParams();
        // The label starts 40dp to the left of the cursor; at density 2, a cursor left of 200px
        // gives 200 - 80 = 120px.
        params.leftMargin = (int) cursorInfo.left - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, mContext.getResources().getDisplayMetrics());
        params.topMargin = (int) cursorInfo.top;
        // Before the first layout pass the view reports zero size, so the 85dp by 35dp layout
        // params size is used instead.
        int popupWidth = mDeleteTextPopup.getWidth() > 0 ? mDeleteTextPopup.getWidth() : params.width;
        int popupHeight = mDeleteTextPopup.getHeight() > 0 ? mDeleteTextPopup.getHeight() : params.height;

        // Clamps the label into the parent's bounds; with parent width 500, popup width 170 and
        // margin 400, the margin becomes 330.
        if (params.leftMargin < 0) {
            params.leftMargin = 0;
        } else if (params.leftMargin + popupWidth > mParentLayout.getWidth()) {
            params.leftMargin = mParentLayout.getWidth() - popupWidth;
        }

        if (params.topMargin < 0) {
            params.topMargin = 0;
        } else if (params.topMargin + popupHeight > mParentLayout.getHeight()) {
            params.topMargin = mParentLayout.getHeight() - popupHeight;
        }

        mDeleteTextPopup.setLayoutParams(params);
        mDeleteTextPopup.setVisibility(View.VISIBLE);
        mDeleteTextPopup.bringToFront();

        // Clears the earlier timer first, so each call restarts the full 4000 ms instead of
        // letting an older hide fire early.
        mDeletePopupHandler.removeCallbacks(hideDeletePopupRunable);
        mDeletePopupHandler.postDelayed(hideDeletePopupRunable, 4000);
    }

    public void hide() {
        // The check lets the delayed hide run without effect if the view was never assigned.
        if (mDeleteTextPopup != null) {
            mDeleteTextPopup.setVisibility(View.GONE);
        }
    }

    public void setStartIndexInput(int startIndexInput) {
        mStartIndexInput = startIndexInput;
    }

    public int getStartIndexInput() {
        return mStartIndexInput;
    }

    public void setEndIndexInput(int endIndexInput) {
        mEndIndexInput = endIndexInput;
    }

    public int getEndIndexInput() {
        return mEndIndexInput;
    }

    private void init() {
        // creating a new mDeleteTextPopup
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, displayMetrics),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, displayMetrics)
        );

        TextView newTextView = new TextView(mContext);
        newTextView.setLayoutParams(params);
        newTextView.setGravity(Gravity.CENTER);
        // This flat colour is replaced when setDeletePopupBackground runs below.
        newTextView.setBackgroundColor(0xFFDCDCDC);
        newTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        newTextView.setTypeface(null, Typeface.BOLD);

        // Used only when no localized string is returned for the preset key.
        String deleteText = "Delete".toUpperCase();
        String tempText = SpenControlUtil.getMultiLanguage(mContext, "pen_string_delete_preset");
        if (tempText != null) {
            deleteText = tempText.toUpperCase();
        }
        newTextView.setText(deleteText);
        newTextView.setTextColor(Color.BLACK);
        setDeletePopupBackground(newTextView);

        mParentLayout.addView(newTextView);
        // Stays hidden until show() makes it visible.
        newTextView.setVisibility(View.GONE);
        newTextView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_DOWN triggers the delete and consumes the event; every other action
                // returns false.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mDeletePopupListener != null) {
                        mDeletePopupListener.onDeleteLastSpeechInput(mStartIndexInput, mEndIndexInput);
                    }
                    hide();
                    return true;
                }
                return false;
            }
        });
        mDeleteTextPopup = newTextView;
        // The Handler binds to the looper of the thread running the constructor, so the delayed
        // hide runs on that thread.
        mDeletePopupHandler = new Handler();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setDeletePopupBackground(TextView newTextView) {
        Drawable background;
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        GradientDrawable borderDrawable = new GradientDrawable();
        borderDrawable.setColor(0xFFCACCCD);
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(0xFFDCDCDC);
        Drawable[] arrayDrawable = new Drawable[2];
        arrayDrawable[0] = borderDrawable;
        arrayDrawable[1] = backgroundDrawable;
        LayerDrawable layerDrawable = new LayerDrawable(arrayDrawable);
        // Insets the top layer (left, top, right, bottom) so the darker bottom layer shows as a
        // 1dp side edge, a 0.5dp top edge and a 2dp bottom edge.
        layerDrawable.setLayerInset(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, displayMetrics),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, displayMetrics));
        background = layerDrawable;

        // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
        if (SDK_VERSION < Build.VERSION_CODES.JELLY_BEAN) {
            newTextView.setBackgroundDrawable(background);
        } else {
            newTextView.setBackground(background);
        }
    }
}
