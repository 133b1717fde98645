/*
 * Hosts one drawing surface over a background bitmap and forwards pen commands to it.
 * reloadSCanvas clears any existing drawings and starts a task that shows a centered spinner, then
 * builds a drawing view and a tag label. The constructor sets mSPenMode to false, so that drawing
 * view is a PenDrawingView. setImageBitmap stores a bitmap and starts a second task that hands it
 * to whichever drawing view exists. Tool, undo/redo and capture calls do nothing, or return false
 * or null, until a drawing view has been built.
 */
package kr.co.valnero.smartechart.Control.DivisionImageViewr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Control.ImageViewer.Info.Image;
import kr.co.valnero.smartechart.Control.Pen.PenDrawingView;
import kr.co.valnero.smartechart.Control.Spen.SPenDrawingView;
import kr.co.valnero.smartechart.Control.Spen.SPenDrawingViewOnTouchEventListener;

public class DivisionImageView extends FrameLayout {

    /**
     * Supplies the date and option text for the tag label; while null the label is empty.
     */
    private Image mImage;
    /**
     * Recycled and replaced on each setImageBitmap(Bitmap) call, and read by DoComplecatedJob.
     */
    private Bitmap mBackgroundImage;

    /**
     * Updated by onSizeChanged and read on the background thread of DoComplecatedJob; both stay 0
     * until the first layout.
     */
    private int mCanvasWidth;
    private int mCanvasHeight;

    Context mContext;

    public  SPenDrawingView mSPenDrawingView;
    public  PenDrawingView mPenDrawingView;
    private TextView mTextView_Tag;
    private ProgressBar mProgressMid;

    public boolean isDrawable = true;

    public boolean isLode = false;

    private boolean mSPenMode =true;

    AppCommonClass appCommonClass;
    DivisionImageViewInterface mDivisionImageViewInterface;
    /**
     * Self reference, so the inner task classes and the touch listener can reach this view group.
     */
    DivisionImageView mThisViewGroup;


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mCanvasWidth = w;
        mCanvasHeight = h;
    }

    /**
     * The application context must be an AppCommonClass and the context must implement
     * DivisionImageViewInterface; otherwise the casts below throw ClassCastException.
     */
    public DivisionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);


        this.mContext = context;

        mThisViewGroup = this;

        appCommonClass=(AppCommonClass)mContext.getApplicationContext();

        mDivisionImageViewInterface = (DivisionImageViewInterface)context;

        setBackgroundColor(Color.WHITE);

        // Overrides the field's initial true, so DoComplecatedJob2 takes the PenDrawingView
        // branch.
        mSPenMode=false;

    }

    /**
     * Scales the bitmap to fit inside the view, keeping its aspect ratio, and returns a rect
     * anchored at 0,0. For example, a 400x300 bitmap in a 1000x600 view gives video_ratio 1.667 >
     * screen_ratio 1.333, so the factor is 600/300 = 2 and the rect is 800x600. A 400x200 bitmap
     * in the same view gives 1.667 < 2, so the factor is 1000/400 = 2.5 and the rect is 1000x500.
     * Square bitmaps take the portrait branch, and the sizes are truncated to int.
     */
    private Rect getResizingSize(int iBitmapWidth,
                                 int iBitmapHeight, int iDrawingViewWidth,
                                 int iDrawingViewHeight) {

        float video_ratio = 1;
        float screen_ratio = 1;
        float resize_factor = 1;

        if(iBitmapWidth > iBitmapHeight) {
            video_ratio = (float)iDrawingViewWidth/ (float)iDrawingViewHeight;
            screen_ratio = (float) iBitmapWidth / (float) iBitmapHeight;
        } else {
            video_ratio = (float)iDrawingViewHeight/(float)iDrawingViewWidth;
            screen_ratio = (float)iBitmapHeight/ (float)iBitmapWidth;
        }
        if( video_ratio > screen_ratio ) {

            if(iBitmapWidth > iBitmapHeight) {
                resize_factor = (float)iDrawingViewHeight/ (float)iBitmapHeight;
            } else {
                resize_factor = (float)iDrawingViewWidth/ (float)iBitmapWidth;
            }
            //현재 이미지와 스크린의 비율이 맞지 않음 tall or wide
        } else{
            if(iBitmapWidth > iBitmapHeight) {
                resize_factor = (float)iDrawingViewWidth/ (float)iBitmapWidth;
            } else {
                resize_factor = (float)iDrawingViewHeight/ (float)iBitmapHeight;
            }
            //비율이 맞음.
        }

        return new Rect(0, 0, (int)(iBitmapWidth * resize_factor), (int)(iBitmapHeight * resize_factor));
    }

    public void setImage(Image iImage) {
        mImage = iImage;
    }

    /**
     * Clears the drawings of the current views, cancels a pending rebuild and hides its spinner,
     * then starts a new rebuild. Earlier children are not removed, so after the rebuild the fields
     * refer only to the newest drawing view and label.
     */
    public void reloadSCanvas() {
        isLode = true;
        if(mSPenDrawingView != null) {
            mSPenDrawingView.removeAllObject();
        }
        if(mPenDrawingView != null) {
            mPenDrawingView.clearView();
        }
        if(doComplecatedJob2 != null) {
            doComplecatedJob2.cancel(true);
            doComplecatedJob2 = null;
            mProgressMid.setVisibility(View.GONE);
        }
        // On HONEYCOMB and later the task runs on the thread pool instead of queuing behind other
        // AsyncTasks on the default serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            doComplecatedJob2 = (DoComplecatedJob2) new DoComplecatedJob2().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            doComplecatedJob2 = (DoComplecatedJob2)new DoComplecatedJob2().execute();
        }


    }

    /**
     * Cancels both tasks before removing the children; cancel keeps their onPostExecute from
     * running, so views cannot be re-added afterwards.
     */
    public void removeAllViewsObject() {
        if(doComplecatedJob != null) {
            doComplecatedJob.cancel(true);
            doComplecatedJob = null;
        }
        if(doComplecatedJob2 != null) {
            doComplecatedJob2.cancel(true);
            doComplecatedJob2 = null;
        }
        removeAllViews();
    }

    DoComplecatedJob doComplecatedJob;
    /**
     * Skipped while the view is GONE; cancelling the previous push means only the latest bitmap
     * reaches the drawing view.
     */
    public void setImageBitmap() {

        if(mThisViewGroup.getVisibility() == View.GONE) {
            return;
        }

        if(doComplecatedJob != null) {
            doComplecatedJob.cancel(true);
            doComplecatedJob = null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            doComplecatedJob = (DoComplecatedJob) new DoComplecatedJob().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            doComplecatedJob = (DoComplecatedJob) new DoComplecatedJob().execute();
        }
    }

    /**
     * The previous bitmap is recycled even when the view is GONE, so a GONE view ends up with no
     * background. A null argument likewise leaves no background, and the push that follows changes
     * nothing.
     */
    public void setImageBitmap(Bitmap iImageBitmap) {

        if(mBackgroundImage != null) {
            mBackgroundImage.recycle();
            mBackgroundImage = null;
        }
        if(mThisViewGroup.getVisibility() == View.GONE) {
            return;
        }
        if(iImageBitmap != null) {
            mBackgroundImage = Bitmap.createBitmap(iImageBitmap);
        }

        setImageBitmap();
    }

    DoComplecatedJob2 doComplecatedJob2;
    /**
     * All of its work runs on the UI thread in onPreExecute and onPostExecute; the empty
     * doInBackground only delays the build until after one background round trip.
     */
    private class DoComplecatedJob2 extends AsyncTask<Object, Void, Void> {

        @Override
        protected void onPreExecute() {

            // The third constructor argument is the gravity; it starts at 0 and is replaced with
            // CENTER below.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, 0);
            params.gravity = Gravity.CENTER;

            mProgressMid = new ProgressBar(mContext, null,
                    android.R.attr.progressBarStyleInverse);
            mProgressMid.setLayoutParams(params);
            mProgressMid.setVisibility(View.VISIBLE);
            mProgressMid.setIndeterminate(true);
            mProgressMid.setMax(100);

            // The spinner is only hidden at the end, or when reloadSCanvas cancels this rebuild, never
            // removed, and it stays under views added later.
            mThisViewGroup.addView(mProgressMid);


            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Object... params) {


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // False after construction, so the else branch builds a PenDrawingView.
            if(mSPenMode) {

                mSPenDrawingView = new SPenDrawingView(mContext, null);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, 0);

                mSPenDrawingView.setLayoutParams(params);
                mSPenDrawingView.setVisibleTeethControl(false); //치아 설정 및 라인 삭제 비활성화.
                mSPenDrawingView.setVisibleMainMenuToolbar(false); // 메인 툴바 비 활성화
                mSPenDrawingView.setVisibleSimpleMenuToolbar(false); // 간편 툴바 비 활성화
                mSPenDrawingView.setVisiblePreSetButton(false);
                mSPenDrawingView.setEnableZoomable(true); // 줌 활성화
                mThisViewGroup.addView(mSPenDrawingView);

                mSPenDrawingView.setOnSPenDrawingViewTouchEvent(onTouchListener_SPenDrwingView);
            } else {
                mPenDrawingView = new PenDrawingView(mContext);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, 0);

                mPenDrawingView.setLayoutParams(params);
                mPenDrawingView.setVisibleCommandBar(false); //툴바 비활성화
                mPenDrawingView.setVisibleTeethControl(false); //치아 비 활성화
                mPenDrawingView.setZoom(true); // 줌 활성화
                mPenDrawingView.setDivisionMode(true);

                mThisViewGroup.addView(mPenDrawingView);
            }


            // The label's background is white at alpha 120 of 255, so the drawing shows through
            // it.
            mTextView_Tag = new TextView(mContext);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, 0);

            mTextView_Tag.setLayoutParams(params);
            mTextView_Tag.setBackgroundColor(Color.argb(120, 255, 255, 255));
            mTextView_Tag.setTextColor(Color.BLACK);
            mThisViewGroup.addView(mTextView_Tag);

            // Pushes the current background into the new drawing view and fills the label; both
            // need the views created above.
            setImageBitmap();
            setText();

            mProgressMid.setVisibility(View.GONE);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new DoComplecatedJob3().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new DoComplecatedJob3().execute();
            }


            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }


    private class DoComplecatedJob3 extends AsyncTask<Object, Void, Void> {

        @Override
        protected void onPreExecute() {



            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Object... params) {


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {


            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }


    /**
     * Computes the fitted rect off the UI thread from mBackgroundImage and the canvas size, then
     * hands the bitmap to whichever drawing view exists.
     */
    private class DoComplecatedJob extends AsyncTask<Void, Void, Rect> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected Rect doInBackground(Void... docs) {

            Rect bgRect = null;

            if(mBackgroundImage != null) {


                bgRect = getResizingSize( mBackgroundImage.getWidth(),
                        mBackgroundImage.getHeight(), mCanvasWidth, mCanvasHeight);
            }

            return bgRect;
        }

        @Override
        protected void onPostExecute(Rect iRect) {

            // The SPen view gets the bitmap in its top-aligned background mode.
            if (mSPenDrawingView != null) {
                if(mBackgroundImage != null) {
                    mSPenDrawingView.setBackgroundImage(mBackgroundImage, SPenDrawingView.BACKGROUND_IMAGE_MODE_TOP);
                }
            }
            if (mPenDrawingView != null) {
                if(mBackgroundImage != null) {
                    mPenDrawingView.setCanvasBitmap(mBackgroundImage);
                }
            }

            super.onPostExecute(iRect);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Clears the label while the view is GONE. Otherwise it shows the image's date and option text
     * joined with no separator, or an empty string when no image is set.
     */
    public void setText() {

        if(mThisViewGroup.getVisibility() == View.GONE) {
            if(mTextView_Tag != null) {
                mTextView_Tag.setText("");
            }
            return;
        }

        if(mTextView_Tag != null) {
            if(mImage != null) {
                mTextView_Tag.setText(mImage.getDate() + mImage.getSimpleOption());
            } else {
                mTextView_Tag.setText("");
            }
        }
    }

    /**
     * The SPen view gets the color with 0 as the width argument, and setPenStrokeWidth passes 0 as
     * the color.
     */
    public void setPenStrokeColor(int mColor) {
        if(mSPenDrawingView != null) {
            mSPenDrawingView.setPenStroke(mColor, 0);
        }
        if(mPenDrawingView != null) {
            mPenDrawingView.setDrawColor(mColor);
        }
    }

    public void setPenStrokeWidth(int mSize) {
        if(mSPenDrawingView != null) {
            mSPenDrawingView.setPenStroke(0, mSize);
        }
        if(mPenDrawingView != null) {
            mPenDrawingView.setLineWidth(mSize);
        }
    }

    public void clearView() {
        if(mSPenDrawingView != null) {
            mSPenDrawingView.removeAllObject();
        }
        if(mPenDrawingView != null) {
            mPenDrawingView.clearView();
        }
    }

    /**
     * Only the SPen view has this setting; in pen-view mode the call does nothing.
     */
    public void isFingerControlPenDrawing (boolean isDraw) {
        if(mSPenDrawingView != null) {
            mSPenDrawingView.setFingerControlPenDrawing(isDraw);
        }
    }

    /**
     * Only the SPen view receives the lasso flag. The pen view is switched to kMenuSelect whatever
     * the flag is.
     */
    public void isSelectMode(boolean lasso) {
        if(mSPenDrawingView != null) {
            mSPenDrawingView.setSelectMode(lasso);
        }
        if(mPenDrawingView != null) {
            mPenDrawingView.setDrawKindButton(PenDrawingView.kMenuSelect);
        }
    }

    public void undo() {

        if(mSPenDrawingView != null) {
            mSPenDrawingView.setUndo();
        }
        if(mPenDrawingView != null) {
            mPenDrawingView.setUndo();
        }
    }

    public void redo() {
        if(mSPenDrawingView != null) {
            mSPenDrawingView.setRedo();
        }
        if(mPenDrawingView != null) {
            mPenDrawingView.setRedo();
        }
    }

    /**
     * Reflects only the SPen view, so it returns false in pen-view mode even though undo() still
     * forwards to the pen view.
     */
    public boolean isUndoable() {
        if(mSPenDrawingView == null)
            return false;

        return mSPenDrawingView.isUndoable();
    }

    public boolean isRedoable() {
        if(mSPenDrawingView == null) {
            return false;
        }
        return mSPenDrawingView.isRedoable();
    }

    public void focusedView(DivisionImageView focusedView) {
        mDivisionImageViewInterface.focusedView(focusedView);
    }

    /**
     * If both drawing views exist, the SPen capture is returned.
     */
    public Bitmap getCaptureBitmap() {
        if(mSPenDrawingView != null) {
            return mSPenDrawingView.getSaveCaptureBitmap(true, true, false);
        }
        if(mPenDrawingView != null) {
            return mPenDrawingView.getCaptureBitmap(true);
        }
        return null;
    }
    public Bitmap getCaptureCurrentView(boolean isPainting) {
        if(mSPenDrawingView != null) {
            return mSPenDrawingView.getCaptureCurrentView(true);

        }
        if(mPenDrawingView != null) {
            return mPenDrawingView.getCaptureBitmap(true);
        }
        return null;
    }

    public void callEraserSettingView() {
        if(mSPenDrawingView != null) {
            mSPenDrawingView.callEraserSettingView();
        }
        if(mPenDrawingView != null) {
            mPenDrawingView.setDrawKindButton(PenDrawingView.kMenuEraser);
        }
    }

    public void callPenSettingView() {
        if(mSPenDrawingView != null) {
            mSPenDrawingView.callPenSettingView();
        }
        if(mPenDrawingView != null) {
            mPenDrawingView.setDrawKindButton(PenDrawingView.kMenuFreeLine);
        }
    }

    /**
     * Only the pen view has a marker tool; the SPen view is left unchanged.
     */
    public void callMarkerSettingView() {
        if(mPenDrawingView != null) {
            mPenDrawingView.setDrawKindButton(PenDrawingView.kMenuMarker);
        }
    }

    public void callTextSettingView() {
        if(mSPenDrawingView != null) {
            mSPenDrawingView.callTextSettingView();
        }
        if(mPenDrawingView != null) {
            mPenDrawingView.setDrawKindButton(PenDrawingView.kMenuText);
        }
    }

    /**
     * Always reports the group itself as unfocused, whatever its children hold.
     */
    @Override
    public boolean isFocused() {
        return false;
    }

    /**
     * Reports this view as focused to the host when a touch ends. It is registered only on the
     * SPen view, so pen-view mode does not report focus through it.
     */
    private  SPenDrawingViewOnTouchEventListener onTouchListener_SPenDrwingView =  new SPenDrawingViewOnTouchEventListener() {
        @Override
        public void onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_UP) {
                focusedView(mThisViewGroup);
            }
        }
    };


}
