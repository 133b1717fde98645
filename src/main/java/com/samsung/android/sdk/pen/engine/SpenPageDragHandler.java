/*
 * Turns a horizontal finger drag over the page canvas into a page-turn transition between the
 * current page and its previous or next neighbour. The caller sets screen and canvas geometry,
 * then the three pages through setPageDoc, then feeds motion events to onTouch. calculateRect maps
 * the horizontal offset to source and destination rectangles in two Screenshot slots, and
 * drawAnimation paints them with a shadow. On release, getDirection picks the effect and whether
 * to animate, and a ValueAnimator replays calculateRect each frame before reporting through
 * Listener.onFinish. The flags mWorking, mAnimating and mForceWorking are shared by the touch
 * path, the animator callbacks and finish.
 */
package com.samsung.android.sdk.pen.engine;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import com.samsung.android.sdk.pen.document.SpenPageDoc;

import java.util.ArrayList;

class SpenPageDragHandler {
    /**
     * LEFT means the previous page is revealed, with content sliding to the right (positive
     * offset); RIGHT reveals the next page (negative offset); NONE keeps the current page.
     */
    public static final int PAGE_TRANSITION_EFFECT_LEFT = 0;
    public static final int PAGE_TRANSITION_EFFECT_RIGHT = 1;
    public static final int PAGE_TRANSITION_EFFECT_NONE = 2;
    private static final String TAG = "SpenPageTurn";
    /**
     * Offset in pixels beyond which a release below one eighth of the canvas width still animates
     * the page back into place instead of snapping.
     */
    private static final float PAGE_TURN_ANIMATION_THRESHOLD = 50f;
    /**
     * Compared with the summed absolute horizontal travel of the finger, not with the net offset.
     */
    private static final float PAGE_TURN_TAP_THRESHOLD = 50f;
    /**
     * Durations in milliseconds: the shorter one for releasing a drag, the longer one for turns
     * started through startAnimator(int).
     */
    private static final int PAGE_TURN_ANIMATION_DURATION = 200;
    private static final int PAGE_ADD_ANIMATION_DURATION = 300;
    /**
     * Screen size is used to decide whether a background fill is needed and to centre neighbour
     * pages whose scaled height fits the screen.
     */
    private int mScreenWidth = 0, mScreenHeight = 0;
    private int mCanvasWidth = 0, mCanvasHeight = 0;
    /**
     * Geometry of the current page; the neighbours copy its horizontal extent in setPageDoc.
     */
    private PageInfo mPageInfo = null;
    private PageInfo mPrevPageInfo = null;
    private PageInfo mNextPageInfo = null;
    /**
     * The two slices drawn side by side during a drag; the shadow is drawn over the right one.
     */
    private Screenshot mLeftScreen = null;
    private Screenshot mRightScreen = null;
    private Drawable mDrawableShadow = null;
    private Paint mBackPaint;
    /**
     * mDownX is the anchor the offset is measured from, and mDx is the latest offset from it, kept
     * so a new touch or finish can pick up the gesture where it stands.
     */
    private float mDownX = 0, mDx = 0;
    /**
     * mMoveSumX sums the absolute horizontal steps since ACTION_DOWN, and mPrevX is the last X
     * used for that sum.
     */
    private float mMoveSumX = 0, mPrevX;
    /**
     * Set as a side effect of getDirection and read right after it on ACTION_UP.
     */
    private boolean mNeedAnimation;
    private SpenPageDragHandler.Listener mListener = null;
    /**
     * mWorking covers a drag or animation in progress, mAnimating only a running animator, and
     * mForceWorking a turn started by startAnimator(int), which ignores touches and finish until
     * it ends.
     */
    private boolean mWorking = false;
    private boolean mTap = false;
    private boolean mAnimating = false;
    private boolean mForceWorking = false;
    /**
     * Only meaningful while mAnimating is true; it is replaced on each animation start.
     */
    private ValueAnimator mAnimator = null;

    /**
     * Interface to notify the page drag status change to the parent class.
     */
    public interface Listener {
        void onRelease(int effect);
        void onFinish(int effect, float panY);
        void onUpdate();
        void onDrag();
    }

    /**
     * Every holder object is created here and nulled by close, so the handler cannot be used after
     * close.
     */
    SpenPageDragHandler(Listener listener) {
        mListener = listener;
        mPageInfo = new PageInfo();
        mPrevPageInfo = new PageInfo();
        mNextPageInfo = new PageInfo();
        mLeftScreen = new Screenshot();
        mRightScreen = new Screenshot();
    }

    public void setScreenResolution(int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
    }

    /**
     * Must run before setPageDoc, because the scale ratio there divides mCanvasWidth by the page
     * width.
     */
    public void setCanvasInfo(int left, int top, int width, int height) {
        Log.d(TAG, "page drag: setCanvasInfo: x = " + left + ", y = " + top + ", w = " + width + ", h = " + height);
        mPageInfo.startX = left;
        mPageInfo.startY = top;
        mCanvasWidth = width;
        mCanvasHeight = height;
    }

    public void setPanY(float y) {
        // Fractional scroll is dropped here, as it is on each touch event.
        mPageInfo.panY = (int)y;
    }

    /**
     * Scales each page so its width fills the canvas: a 720-wide page on a 1080-pixel canvas gives
     * ratio 1.5, so a 1000-high page ends 1500 pixels below startY. currDoc must not be null; prev
     * and next may be, and then only their document and layers are stored.
     */
    public void setPageDoc(SpenPageDoc prev, SpenPageDoc currDoc, SpenPageDoc next, ArrayList<Bitmap> prevCanvasLayer, ArrayList<Bitmap> currCanvasLayer, ArrayList<Bitmap> nextCanvasLayer) {
        // Page info
        mPageInfo.pageDoc = currDoc;
        mPageInfo.canvasLayer = currCanvasLayer;
        mPageInfo.width = currDoc.getWidth();
        mPageInfo.height = currDoc.getHeight();
        mPageInfo.ratio = (float)mCanvasWidth / (float)mPageInfo.width;
        mPageInfo.endX = mPageInfo.startX + mCanvasWidth;
        mPageInfo.endY = (int)((float)mPageInfo.startY + mPageInfo.ratio * (float)mPageInfo.height);

        // Prev page
        mPrevPageInfo.pageDoc = prev;
        mPrevPageInfo.canvasLayer = prevCanvasLayer;
        if (prev != null) {
           mPrevPageInfo.width = prev.getWidth();
           mPrevPageInfo.height = prev.getHeight();
           mPrevPageInfo.startX = mPageInfo.startX;
           mPrevPageInfo.endX = mPageInfo.endX;
           // A neighbour of the same size reuses the current page's vertical placement; otherwise
           // it is top-aligned when taller than the screen and centred when it fits.
           if (mPrevPageInfo.width == mPageInfo.width && mPrevPageInfo.height == mPageInfo.height) {
               mPrevPageInfo.ratio = mPageInfo.ratio;
               mPrevPageInfo.startY = mPageInfo.startY;
               mPrevPageInfo.endY = mPageInfo.endY;
           } else {
               mPrevPageInfo.ratio = (float)mCanvasWidth / (float)mPrevPageInfo.width;
               if ((mPrevPageInfo.ratio * (float)mPrevPageInfo.height) > (float)mScreenHeight) {
                   mPrevPageInfo.startY = 0;
               } else {
                   // Example: ratio 1.5 and height 800 give 1200 pixels; on a 2000-pixel screen
                   // startY is 400 and endY 1600.
                   mPrevPageInfo.startY = (int)(((float)mScreenHeight - mPrevPageInfo.ratio * (float)mPrevPageInfo.height) / 2);
               }
               mPrevPageInfo.endY = (int)((float)mPrevPageInfo.startY + mPrevPageInfo.ratio * (float)mPrevPageInfo.height);
           }
        }

        // Next page
        mNextPageInfo.pageDoc = next;
        mNextPageInfo.canvasLayer = nextCanvasLayer;
        if (next != null) {
            mNextPageInfo.width = next.getWidth();
            mNextPageInfo.height = next.getHeight();
            mNextPageInfo.startX = mPageInfo.startX;
            mNextPageInfo.endX = mPageInfo.endX;
            if (mNextPageInfo.width == mPageInfo.width && mNextPageInfo.height == mPageInfo.height) {
                mNextPageInfo.ratio = mPageInfo.ratio;
                mNextPageInfo.startY = mPageInfo.startY;
                mNextPageInfo.endY = mPageInfo.endY;
            } else {
                mNextPageInfo.ratio = (float)mCanvasWidth / (float)mNextPageInfo.width;
                if ((mNextPageInfo.ratio * (float)mNextPageInfo.height) > (float)mScreenHeight) {
                    mNextPageInfo.startY = 0;
                } else {
                    mNextPageInfo.startY = (int)(((float)mScreenHeight - mNextPageInfo.ratio * (float)mNextPageInfo.height) / 2);
                }
                mNextPageInfo.endY = (int)((float)mNextPageInfo.startY + mNextPageInfo.ratio * (float)mNextPageInfo.height);
            }
        }
        int screenHeightByPageRatio = (int)((float)mPageInfo.height * mPageInfo.ratio);
        // When the scaled page is taller than the given canvas by more than one pixel, the canvas
        // height is grown to match, so the background test and endY cover the whole page; the
        // one-pixel margin absorbs rounding.
        if ((screenHeightByPageRatio - mCanvasHeight) > 1) {
            mCanvasHeight = screenHeightByPageRatio;
            mPageInfo.endY = mPageInfo.startY + screenHeightByPageRatio;
        }
        Log.d(TAG,"page drag: pageWidth = " + mPageInfo.width + ", pageHeight = " + mPageInfo.height + ", ratio = " + mPageInfo.ratio);
    }

    public void setPaint(Paint paint) {
        mBackPaint = paint;
    }

    public void setDrawableShadow(Drawable drawable) {
        mDrawableShadow = drawable;
    }

    public boolean isWorking() {
        return mWorking;
    }

    public boolean isForceWorking() {
        return mForceWorking;
    }

    public boolean isTap() {
        return mTap;
    }

    /**
     * With forceFinish the current offset is reported as a release and finish at once, with no
     * animation; without it only the state is reset. A turn started by startAnimator(int) cannot
     * be stopped here.
     */
    public void finish(boolean forceFinish) {
        if (mForceWorking) {
            return;
        }
        if (mAnimating) {
            // Canceling runs onAnimationCancel before onAnimationEnd, so the end callback sees
            // mAnimating false and does not report onFinish a second time.
            mAnimator.cancel();
        }
        mWorking = false;
        if (forceFinish && mListener != null) {
            // getDirection also rewrites mNeedAnimation, which is not used on this path.
            int dir = getDirection(mDx);
            mListener.onRelease(dir);
            mListener.onFinish(dir, getPanY(dir));
        }
        mDx = 0;
        mTap = false;
    }

    public void close() {
        if (mAnimator != null && mAnimating) {
            mAnimator.cancel();
            mAnimator = null;
        }
        if (mPageInfo != null) {
            mPageInfo.clean();
            mPageInfo = null;
        }
        if (mPrevPageInfo != null) {
            mPrevPageInfo.clean();
            mPrevPageInfo = null;
        }
        if (mNextPageInfo != null) {
            mNextPageInfo.clean();
            mNextPageInfo = null;
        }
        if (mLeftScreen != null) {
            mLeftScreen.clean();
            mLeftScreen = null;
        }
        if (mRightScreen != null) {
            mRightScreen.clean();
            mRightScreen = null;
        }
        mListener = null;
    }

    /**
     * setPaint and setDrawableShadow must have been called first, since both are used without a
     * null check.
     */
    public void drawAnimation(Canvas canvas) {
        if (mPageInfo.pageDoc == null) {
            return;
        }
        if (mLeftScreen.layer == null || mRightScreen.layer == null) {
            Log.e(TAG, "page drag: screen is null. left = " + mLeftScreen.layer + ", right = " + mRightScreen.layer);
            return;
        }

        // Draw background
        if (mPageInfo.startX != 0 ||
                mPageInfo.startY != 0 ||
                mCanvasWidth != mScreenWidth ||
                mCanvasHeight != mScreenHeight) {
            canvas.drawRect(new RectF(0, 0, mScreenWidth, mScreenHeight), mBackPaint);
        }
        // Left slot first, then right, so the right slice paints over the left; a slot with empty
        // rectangles contributes nothing.
        for (Bitmap bitmap : mLeftScreen.layer) {
            canvas.drawBitmap(bitmap, mLeftScreen.src, mLeftScreen.dst, null);
        }
        for (Bitmap bitmap : mRightScreen.layer) {
            canvas.drawBitmap(bitmap, mRightScreen.src, mRightScreen.dst, null);
        }

        // Draw shadow
        mDrawableShadow.setBounds(mRightScreen.dst);
        mDrawableShadow.draw(canvas);
    }

    /**
     * panY is the current vertical scroll, stored on every event so neighbour scroll and the
     * reported pan follow it.
     */
    public void onTouch(MotionEvent event, float panY) {
        if (mPageInfo.pageDoc == null) {
            return;
        }
        // A stylus arriving as a second pointer during a drag commits the drag at its current
        // offset.
        if (mWorking && event.getPointerCount() > 1 && event.getToolType(1) == MotionEvent.TOOL_TYPE_STYLUS) {
            finish(true);
            return;
        }

        int action = event.getAction() & MotionEvent.ACTION_MASK;
        mPageInfo.panY = (int)panY;

        // Cleared on every event so only the getDirection call on ACTION_UP decides whether the
        // release animates.
        mNeedAnimation = false;
        // During a programmatic turn all touches are ignored and the drag offset is discarded.
        if (mForceWorking) {
            mDx = 0;
            mTap = false;
            return;
        }

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // Touching during an animation takes over the page at its current offset: with mDx
            // -300 and a touch at X 500, the anchor becomes 800, so the page does not jump.
            if (mAnimating) {
                mDownX = event.getX() - mDx;
                mAnimator.cancel();
            } else {
                mWorking = true;
                mDownX = event.getX();
                mPrevX = mDownX;
                mMoveSumX = 0;
                mDx = 0;
            }
            calculateRect(mDownX);
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            // A second finger ends the drag and commits it with its current offset.
            finish(true);
            break;
        case MotionEvent.ACTION_UP:
            if (mWorking) {
                float currentX = event.getX();
                // The direction is taken from the net offset of the lifting finger; this call also
                // sets mNeedAnimation.
                int dir = getDirection(currentX - mDownX);
                if (mNeedAnimation) {
                    // onRelease comes first and onFinish only when the animation ends on its own.
                    mListener.onRelease(dir);
                    startAnimator(dir, currentX, PAGE_TURN_ANIMATION_DURATION);
                } else {
                    // Without animation the slices return to zero offset; a tap sends no callbacks
                    // at all.
                    calculateRect(mDownX);
                    mWorking = false;
                    if (!mTap) {
                        mListener.onRelease(dir);
                        mListener.onFinish(dir, getPanY(dir));
                    }
                    mDx = 0;
                }
                mTap = false;
            } else {
                return;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mWorking) {
                return;
            }
            float currentX = event.getX();
            mMoveSumX += Math.abs(currentX - mPrevX);
            mPrevX = currentX;
            // The offset is recorded even inside the tap range, so a release there still measures
            // it.
            mDx = currentX - mDownX;
            // Until the total movement reaches 50 pixels the gesture counts as a tap. The
            // rectangles are then left unchanged, and no onDrag is sent.
            if (mMoveSumX < PAGE_TURN_TAP_THRESHOLD && mMoveSumX > -PAGE_TURN_TAP_THRESHOLD) {
                mTap = true;
            } else {
                mTap = false;
                if (mListener != null) {
                    mListener.onDrag();
                }
                // Past the tap range each move re-slices the pages and tells the listener a drag
                // is under way.
                calculateRect(event.getX());
                mDx = currentX - mDownX;
                mPrevX = currentX;
            }
            break;
        }
    }

    /**
     * Starts a turn without a touch by placing the anchor on the left canvas edge (LEFT) or the
     * right canvas edge (RIGHT) and animating a full canvas width from there over
     * PAGE_ADD_ANIMATION_DURATION. NONE does nothing.
     */
    public void startAnimator(int dir) {
        switch (dir) {
        case PAGE_TRANSITION_EFFECT_LEFT:
            mDownX = 0;
            mWorking = true;
            mForceWorking = true;
            if (mListener != null) {
                mListener.onRelease(dir);
            }
            startAnimator(dir, mDownX, PAGE_ADD_ANIMATION_DURATION);
            break;
        case PAGE_TRANSITION_EFFECT_RIGHT:
            mDownX = mPageInfo.startX + mCanvasWidth;
            mWorking = true;
            mForceWorking = true;
            if (mListener != null) {
                mListener.onRelease(dir);
            }
            startAnimator(dir, mDownX, PAGE_ADD_ANIMATION_DURATION);
            break;
        case PAGE_TRANSITION_EFFECT_NONE:
        default:
            break;
        }
    }

    /**
     * Builds both slots from the offset of currentX against mDownX, clamped to plus or minus the
     * canvas width. A positive offset pairs the previous page with the current one, a negative one
     * the current page with the next one.
     */
    private void calculateRect(float currentX) {
        final int LEFT_PAGE = 0;
        final int RIGHT_PAGE = 1;
        int page = LEFT_PAGE;

        float dx = currentX - mDownX;
        if (dx < -(mCanvasWidth)) {
            dx = -(mCanvasWidth);
        } else if (dx > (mCanvasWidth)) {
            dx = (mCanvasWidth);
        }

        if (dx > 0) {
            page = LEFT_PAGE;
        } else {
            if (dx < 0) {
                // At zero offset the anchor tells a programmatic start apart: 0 for a LEFT turn,
                // the right canvas edge for a RIGHT turn. Any other anchor uses the current page
                // in both slots.
                page = RIGHT_PAGE;
            } else if (mDownX == 0) {
                page = LEFT_PAGE;
            } else if (Math.abs(mDownX - (mPageInfo.startX + mCanvasWidth)) < 0.0000001f) {
                page = RIGHT_PAGE;
            } else {
                page = 2;
            }
        }

        PageInfo pLeft = mPageInfo;
        PageInfo pRight = mPageInfo;
        float leftDiff = 0;
        float rightDiff = 0;
        if (page == LEFT_PAGE) {
            mLeftScreen.layer = mPrevPageInfo.canvasLayer;
            mRightScreen.layer = mPageInfo.canvasLayer;
            // The neighbour scrolls with the current page only when it is top-aligned; it is then
            // clamped to its scaled height minus the screen height, so 1500 scaled on a 1200-pixel
            // screen caps a pan of 500 at 300.
            if (mPageInfo.panY == 0) {
                mPrevPageInfo.panY = 0;
            } else {
                if (mPrevPageInfo.startY == 0) {
                    mPrevPageInfo.panY = mPageInfo.panY;
                    float maxScrollY = (float)mPrevPageInfo.height * mPrevPageInfo.ratio - (float)mScreenHeight;
                    if (mPrevPageInfo.panY > maxScrollY) {
                        mPrevPageInfo.panY = maxScrollY;
                    }
                } else {
                    mPrevPageInfo.panY = 0;
                }
            }
            pLeft = mPrevPageInfo;
            pRight = mPageInfo;
            // Screen offset converted to page units for the source rectangles: an offset of 300 at
            // ratio 1.5 is 200 page pixels.
            leftDiff = dx / pLeft.ratio;
            rightDiff = dx / pRight.ratio;
        } else if (page == RIGHT_PAGE) {
            mLeftScreen.layer = mPageInfo.canvasLayer;
            mRightScreen.layer = mNextPageInfo.canvasLayer;
            if (mPageInfo.panY == 0) {
                mNextPageInfo.panY = 0;
            } else {
                if (mNextPageInfo.startY == 0) {
                    mNextPageInfo.panY = mPageInfo.panY;
                    float maxScrollY = (float)mNextPageInfo.height * mNextPageInfo.ratio - (float)mScreenHeight;
                    if (mNextPageInfo.panY > maxScrollY) {
                        mNextPageInfo.panY = maxScrollY;
                    }
                } else {
                    mNextPageInfo.panY = 0;
                }
            }
            pLeft = mPageInfo;
            pRight = mNextPageInfo;
            leftDiff = dx / pLeft.ratio;
            rightDiff = dx / pRight.ratio;
        } else {
            mLeftScreen.layer = mRightScreen.layer = mPageInfo.canvasLayer;
        }

        // Example with canvas 1080 at X 0, page width 720, ratio 1.5 and offset 300: previous-page
        // columns 520 to 720 go to screen 0 to 300, and current-page columns 0 to 520 go to 300 to
        // 1080.
        if (dx > 0) {
            if (mPrevPageInfo.pageDoc != null) {
                mLeftScreen.src.set(pLeft.width - (int)leftDiff,
                        (int)pLeft.panY,
                        pLeft.width,
                        pLeft.height + (int)pLeft.panY);
                mLeftScreen.dst.set(pLeft.startX,
                        pLeft.startY,
                        (int)(pLeft.startX + dx),
                        pLeft.endY);
                mRightScreen.src.set(0, (int)pRight.panY, pRight.width - (int)rightDiff, pRight.height + (int)pRight.panY);
                mRightScreen.dst.set((int)(pRight.startX + dx),
                        pRight.startY,
                        pRight.endX,
                        pRight.endY);
            } else {
                // With no previous page the anchor follows the finger, so the offset stays at zero
                // and the current page is drawn whole without a gap.
                mDownX = currentX;
                mLeftScreen.src.setEmpty();
                mLeftScreen.dst.setEmpty();
                mRightScreen.src.set(0, (int)pRight.panY, pRight.width, pRight.height + (int)pRight.panY);
                mRightScreen.dst.set(pRight.startX,
                        pRight.startY,
                        pRight.endX,
                        pRight.endY);
            }
        } else if (dx < 0) {
            if (mNextPageInfo.pageDoc != null) {
                // Mirror of the positive case: the current page loses its first columns and ends
                // at endX plus the offset, while the next page's first columns fill the freed
                // strip at the right edge.
                mLeftScreen.src.set(-(int)leftDiff, (int)pLeft.panY, pLeft.width, pLeft.height + (int)pLeft.panY);
                mLeftScreen.dst.set(pLeft.startX, pLeft.startY, pLeft.endX + (int)dx, pLeft.endY);
                mRightScreen.src.set(0, (int)pRight.panY, -(int)rightDiff, pRight.height + (int)pRight.panY);
                mRightScreen.dst.set(pRight.endX + (int)dx,
                        pRight.startY,
                        pRight.endX,
                        pRight.endY);
            } else {
                // With no next page the anchor follows the finger, and the current page is drawn
                // whole in the left slot.
                mDownX = currentX;
                mLeftScreen.src.set(0, (int)pLeft.panY, pLeft.width, pLeft.height + (int)pLeft.panY);
                mLeftScreen.dst.set(pLeft.startX,
                        pLeft.startY,
                        pLeft.endX,
                        pLeft.endY);
                mRightScreen.src.setEmpty();
                mRightScreen.dst.setEmpty();
            }
        } else {
            // At zero offset the whole current page sits in one slot: the right slot for an anchor
            // of 0, the left slot otherwise.
            if (mDownX == 0) {
                mLeftScreen.src.setEmpty();
                mLeftScreen.dst.setEmpty();
                mRightScreen.src.set(0, (int)pRight.panY, pRight.width, pRight.height + (int)pRight.panY);
                mRightScreen.dst.set(pRight.startX,
                        pRight.startY,
                        pRight.endX,
                        pRight.endY);
            } else {
                mLeftScreen.src.set(0, (int)pLeft.panY, pLeft.width, pLeft.height + (int)pLeft.panY);
                mLeftScreen.dst.set(pLeft.startX,
                        pLeft.startY,
                        pLeft.endX,
                        pLeft.endY);
                mRightScreen.src.setEmpty();
                mRightScreen.dst.setEmpty();
            }
        }
    }

    /**
     * Animates the touch X from currentX to a target: a full canvas width right of the anchor for
     * LEFT, left of it for RIGHT, or back to the anchor for NONE. Example: anchor 800 and release
     * at 500 with NONE animate from 500 to 800.
     */
    private void startAnimator(int dir, float currentX, int duration) {
        float diff = currentX - mDownX;
        float start = currentX;
        float end = 0;
        switch (dir) {
        case PAGE_TRANSITION_EFFECT_LEFT:
            end = mDownX + mCanvasWidth;
            break;
        case PAGE_TRANSITION_EFFECT_RIGHT:
            end = mDownX - mCanvasWidth;
            break;
        case PAGE_TRANSITION_EFFECT_NONE:
            end = currentX - diff;
            break;
        default:
            end = 0;
            break;
        }
        mAnimator = ValueAnimator.ofFloat(start, end);
        // On API 21 and later an ease-out curve is used; older versions use a linear interpolator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mAnimator.setInterpolator(new PathInterpolator(0.0f, 0.0f, 0.2f, 1f));
        } else {
            LinearInterpolator interpolator = new LinearInterpolator();
            interpolator.getInterpolation(0.8f);
            mAnimator.setInterpolator(interpolator);
        }
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float)animation.getAnimatedValue();
                // A frame still at the start value is skipped, since the slices already match it.
                if (start == value) {
                    return;
                }
                calculateRect(value);
                // mDx is kept current each frame so a touch during the animation can take over
                // from this offset.
                mDx = value - mDownX;
                if (mListener != null) {
                    mListener.onUpdate();
                }
            }
        });
        mAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                mAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only an animation that ran to its end reports onFinish; after a cancel
                // mAnimating is already false. The forced flag is cleared on both paths.
                if (mAnimating) {
                    mWorking = false;
                    mAnimating = false;
                    if (mListener != null) {
                        mListener.onFinish(dir, getPanY(dir));
                    }
                    mDx = 0;
                }
                mForceWorking = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        mAnimator.start();
    }

    /**
     * Takes an offset, not a position. A full canvas width turns without animation; more than one
     * eighth turns with animation if that neighbour exists, otherwise it snaps back. Between 50
     * pixels and one eighth it animates back, and below that it snaps back. With canvas 1080 (one
     * eighth is 135): 200 gives LEFT animated, 100 gives NONE animated, 30 gives NONE without
     * animation.
     */
    private int getDirection(float currentX) {
        int dir = PAGE_TRANSITION_EFFECT_NONE;
        if (currentX >= mCanvasWidth) {
            dir = PAGE_TRANSITION_EFFECT_LEFT;
            mNeedAnimation = false;
        } else if (currentX <= -(mCanvasWidth)) {
            dir = PAGE_TRANSITION_EFFECT_RIGHT;
            mNeedAnimation = false;
        } else if (currentX == 0) {
            mNeedAnimation = false;
        } else if (currentX > mCanvasWidth / 8f) {
            if (mPrevPageInfo.pageDoc != null) {
                dir = PAGE_TRANSITION_EFFECT_LEFT;
                mNeedAnimation = true;
            } else {
                mNeedAnimation = false;
            }
        } else if (currentX < -(mCanvasWidth / 8f)) {
            if (mNextPageInfo.pageDoc != null) {
                dir = PAGE_TRANSITION_EFFECT_RIGHT;
                mNeedAnimation = true;
            } else {
                mNeedAnimation = false;
            }
        } else if (currentX > PAGE_TURN_ANIMATION_THRESHOLD
                || currentX < -PAGE_TURN_ANIMATION_THRESHOLD) {
            mNeedAnimation = true;
        } else {
            mNeedAnimation = false;
        }
        return dir;
    }

    /**
     * Returns the scroll of the page that becomes current, as set by the last calculateRect for a
     * neighbour, so the caller can keep the vertical position after the turn.
     */
    private float getPanY(int effect) {
        float panY = 0;
        switch (effect) {
        case PAGE_TRANSITION_EFFECT_LEFT:
            panY = mPrevPageInfo.panY;
            break;
        case PAGE_TRANSITION_EFFECT_RIGHT:
            panY = mNextPageInfo.panY;
            break;
        case PAGE_TRANSITION_EFFECT_NONE:
            panY = mPageInfo.panY;
            break;
        }
        return panY;
    }

    /**
     * Placement of one page: width and height in page units, ratio as screen pixels per page
     * pixel, start and end bounds on screen, and panY as the vertical scroll used for the source
     * rectangles.
     */
    private static class PageInfo {
        SpenPageDoc pageDoc;
        ArrayList<Bitmap> canvasLayer;
        public int width;
        public int height;
        public float ratio;
        public int startX, endX;
        public int startY, endY;
        public float panY;

        public void clean() {
            pageDoc = null;
            canvasLayer = null;
            width = 0;
            height = 0;
            // Ratio resets to 1 rather than 0, so a division by it cannot be by zero.
            ratio = 1f;
            startX = 0;
            endX = 0;
            startY = 0;
            endY = 0;
            panY = 0;
        }
    }

    /**
     * One drawing slot: the layer bitmaps of a page, a source rectangle in page units and a
     * destination rectangle on screen. The layer list is the list passed to setPageDoc, stored by
     * reference.
     */
    private static class Screenshot {
        public Rect src = new Rect();
        public Rect dst = new Rect();
        public ArrayList<Bitmap> layer;

        public void clean() {
            src.setEmpty();
            dst.setEmpty();
            layer = null;
        }
    }
}
