/*
 * Runs a horizontal swipe between the current page and its previous and next neighbours, turning
 * touch movement into source and destination rectangles for two page images that a Listener draws.
 * setCanvasInfo and setScreenResolution must run before setPageDoc, which works out each page's
 * scale and on-screen bounds from the canvas width and screen height. onTouch and drawAnimation do
 * nothing until setPageDoc has supplied a current page. On each move, calculateRect rewrites the
 * shared mLeftScreen and mRightScreen rects. On release, getDirection picks a transition effect,
 * and the listener is either told at once or a ValueAnimator slides the offset to its end and
 * reports through onUpdate, onFinished and onFinish.
 */
package com.samsung.android.sdk.pen.engine;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import com.samsung.android.sdk.pen.document.SpenPageDoc;

class SpenGLPageDragHandler {
    /**
     * Tolerance used in calculateRect to test whether mDownX sits exactly on the right canvas
     * edge.
     */
    private static final float EPSILON = 1.0E-7f;
    /**
     * Duration in milliseconds for turns started by the public startAnimator(int).
     */
    private static final int PAGE_ADD_ANIMATION_DURATION = 300;
    /**
     * Duration in milliseconds for the slide that follows a released drag.
     */
    private static final int PAGE_TURN_ANIMATION_DURATION = 200;
    /**
     * Release offsets beyond this many pixels, yet not far enough to turn the page, still animate
     * back into place.
     */
    private static final float PAGE_TURN_ANIMATION_THRESHOLD = 50.0f;
    /**
     * Horizontal travel, summed as absolute steps since the down event, that a gesture must reach
     * before it stops counting as a tap and starts drawing.
     */
    private static final float PAGE_TURN_TAP_THRESHOLD = 50.0f;
    /**
     * Effect values produced by getDirection and passed to the listener: LEFT shows the previous
     * page, RIGHT the next, NONE keeps the current one.
     */
    public static final int PAGE_TRANSITION_EFFECT_LEFT = 0;
    public static final int PAGE_TRANSITION_EFFECT_NONE = 2;
    public static final int PAGE_TRANSITION_EFFECT_RIGHT = 1;
    private int mCanvasHeight;
    private int mCanvasWidth;
    /**
     * Anchor x that every offset is measured from. calculateRect moves it to the finger when the
     * page in that direction is missing, so the page stays pinned.
     */
    private float mDownX;
    /**
     * One of the PAGE_DRAGGING_* values, set by calculateRect and passed through to
     * onDrawAnimation.
     */
    private int mDraggingDirection;
    private PageInfo mNextPageInfo;
    /**
     * Written by getDirection and cleared on each onTouch call, so only the decision taken during
     * the current release counts.
     */
    private boolean mNeedAnimation;
    /**
     * These two Screenshot objects are reused for every frame, and the listener receives the same
     * Rect instances on each call.
     */
    private Screenshot mLeftScreen;
    private Screenshot mRightScreen;
    private int mScreenWidth;
    private int mScreenHeight;
    private float mPrevX;
    /**
     * Running total of absolute x movement, so moving right 30 and back left 30 adds up to 60 even
     * though the net offset is 0.
     */
    private float mMoveSumX;
    private boolean mAnimating;
    private ValueAnimator mAnimator;
    public static final int PAGE_DRAGGING_NONE = 0;
    public static final int PAGE_DRAGGING_LEFT = 1;
    public static final int PAGE_DRAGGING_RIGHT = 2;
    private static final String TAG = "SpenGLPageDragHandler";
    private PageInfo mPageInfo;
    private PageInfo mPrevPageInfo;
    private Listener mListener = null;
    private boolean mWorking = false;
    /**
     * Offset of the shown pages from mDownX. finish uses it to pick the release effect, and a down
     * event during an animation uses it to resume from the displayed position.
     */
    private float mDx = 0.0f;
    private boolean mTap = false;
    /**
     * True while a turn started by startAnimator(int) is running. Until the animation's end
     * handler clears it, finish returns at once and onTouch ignores input.
     */
    private boolean mForceWorking = false;

    /**
     * Callbacks for drawing and state changes. onDrawAnimation gets dragging true from touch moves
     * and false from drawAnimation.
     */
    public interface Listener {
        void onDrag();

        void onDrawAnimation(Rect leftSrc, Rect leftDst, Rect rightSrc, Rect rightDst, Rect screenRect, int draggingDirection, boolean dragging);

        void onFinish(int effect, float panY);

        void onFinished();

        void onRelease(int effect);

        void onUpdate();
    }

    public void setPaint(Paint paint) {
    }

    public void setDrawableShadow(Drawable shadow) {
    }

    /**
     * The holders are allocated once here. setPageDoc and calculateRect then write into them in
     * place.
     */
    SpenGLPageDragHandler(Listener listener) {
        this.mMoveSumX = 0.0f;
        this.mAnimating = false;
        this.mAnimator = null;
        this.mListener = listener;
        this.mPageInfo = new PageInfo();
        this.mPrevPageInfo = new PageInfo();
        this.mNextPageInfo = new PageInfo();
        this.mLeftScreen = new Screenshot();
        this.mRightScreen = new Screenshot();
    }

    /**
     * src is a region in page units (page width and height, shifted by panY), and dst is where
     * that region lands on screen.
     */
    private static class Screenshot {
        public Rect src;
        public Rect dst;

        private Screenshot() {
            this.src = new Rect();
            this.dst = new Rect();
        }

        public void clean() {
            this.src.setEmpty();
            this.dst.setEmpty();
        }
    }

    /**
     * Size of a page document in page units, its scale to the canvas (ratio = canvas width / page
     * width), its screen bounds and its vertical scroll.
     */
    private static class PageInfo {
        SpenPageDoc pageDoc;
        public int height;
        public int width;
        public int startX;
        public int endX;
        public int startY;
        public int endY;
        public float ratio;
        public float panY;

        /**
         * Resets the holder to an empty page with a scale of 1.
         */
        public void clean() {
            this.pageDoc = null;
            this.width = 0;
            this.height = 0;
            this.ratio = 1.0f;
            this.startX = 0;
            this.endX = 0;
            this.startY = 0;
            this.endY = 0;
            this.panY = 0.0f;
        }
    }

    /**
     * Only the current page's top-left corner is stored here. Its right and bottom edges are
     * derived later in setPageDoc, so this call must come first.
     */
    public void setCanvasInfo(int startX, int startY, int width, int height) {
        Log.d(TAG, "page drag: setCanvasInfo: x = " + startX + ", y = " + startY + ", w = " + width + ", h = " + height);
        this.mPageInfo.startX = startX;
        this.mPageInfo.startY = startY;
        this.mCanvasWidth = width;
        this.mCanvasHeight = height;
    }

    public void setScreenResolution(int screenWidth, int screenHeight) {
        this.mScreenWidth = screenWidth;
        this.mScreenHeight = screenHeight;
    }

    /**
     * The value is truncated to a whole number before it is stored.
     */
    public void setPanY(float panY) {
        this.mPageInfo.panY = (int) panY;
    }

    /**
     * curDoc must be non-null because it is dereferenced at once. Example: canvas width 1080 and
     * page width 720 give a ratio of 1.5, so a page height of 1000 gives endY = startY + 1500. A
     * neighbour of the same size copies the current geometry. Otherwise it is scaled by its own
     * width and centred vertically if it fits the screen: with a screen height of 2000, a 540x800
     * neighbour gets ratio 2.0 and a scaled height of 1600, so startY = 200 and endY = 1800.
     */
    public void setPageDoc(SpenPageDoc prevDoc, SpenPageDoc curDoc, SpenPageDoc nextDoc) {
        this.mPageInfo.pageDoc = curDoc;
        this.mPageInfo.width = this.mPageInfo.pageDoc.getWidth();
        this.mPageInfo.height = this.mPageInfo.pageDoc.getHeight();
        this.mPageInfo.ratio = (float) this.mCanvasWidth / this.mPageInfo.width;
        this.mPageInfo.endX = this.mPageInfo.startX + this.mCanvasWidth;
        this.mPageInfo.endY = (int) (this.mPageInfo.startY + (this.mPageInfo.height * this.mPageInfo.ratio));
        // For a null neighbour only pageDoc is cleared and the other fields keep their earlier
        // values. The drag code checks pageDoc before laying out that side.
        this.mPrevPageInfo.pageDoc = prevDoc;
        if (prevDoc != null) {
            this.mPrevPageInfo.width = this.mPrevPageInfo.pageDoc.getWidth();
            this.mPrevPageInfo.height = this.mPrevPageInfo.pageDoc.getHeight();
            this.mPrevPageInfo.startX = this.mPageInfo.startX;
            this.mPrevPageInfo.endX = this.mPageInfo.endX;
            if (this.mPrevPageInfo.width == this.mPageInfo.width && this.mPrevPageInfo.height == this.mPageInfo.height) {
                this.mPrevPageInfo.ratio = this.mPageInfo.ratio;
                this.mPrevPageInfo.startY = this.mPageInfo.startY;
                this.mPrevPageInfo.endY = this.mPageInfo.endY;
            } else {
                this.mPrevPageInfo.ratio = (float) this.mCanvasWidth / this.mPrevPageInfo.width;
                float canvasHeight = this.mPrevPageInfo.ratio * this.mPrevPageInfo.height;
                // A neighbour taller than the screen once scaled is aligned to the top instead of
                // centred.
                if (canvasHeight > this.mScreenHeight) {
                    this.mPrevPageInfo.startY = 0;
                } else {
                    this.mPrevPageInfo.startY = (int) ((this.mScreenHeight - (this.mPrevPageInfo.ratio * this.mPrevPageInfo.height)) / 2.0f);
                }
                this.mPrevPageInfo.endY = (int) (this.mPrevPageInfo.startY + (this.mPrevPageInfo.ratio * this.mPrevPageInfo.height));
            }
        }
        this.mNextPageInfo.pageDoc = nextDoc;
        if (nextDoc != null) {
            this.mNextPageInfo.width = this.mNextPageInfo.pageDoc.getWidth();
            this.mNextPageInfo.height = this.mNextPageInfo.pageDoc.getHeight();
            this.mNextPageInfo.startX = this.mPageInfo.startX;
            this.mNextPageInfo.endX = this.mPageInfo.endX;
            if (this.mNextPageInfo.width == this.mPageInfo.width && this.mNextPageInfo.height == this.mPageInfo.height) {
                this.mNextPageInfo.ratio = this.mPageInfo.ratio;
                this.mNextPageInfo.startY = this.mPageInfo.startY;
                this.mNextPageInfo.endY = this.mPageInfo.endY;
            } else {
                this.mNextPageInfo.ratio = (float) this.mCanvasWidth / this.mNextPageInfo.width;
                float canvasHeight = this.mNextPageInfo.ratio * this.mNextPageInfo.height;
                if (canvasHeight > this.mScreenHeight) {
                    this.mNextPageInfo.startY = 0;
                } else {
                    this.mNextPageInfo.startY = (int) ((this.mScreenHeight - (this.mNextPageInfo.ratio * this.mNextPageInfo.height)) / 2.0f);
                }
                this.mNextPageInfo.endY = (int) (this.mNextPageInfo.startY + (this.mNextPageInfo.ratio * this.mNextPageInfo.height));
            }
        }
        // If the scaled page is more than 1 px taller than the height given to setCanvasInfo, the
        // canvas height grows to match and endY follows. For example, 1000 x 1.5 = 1500 replaces a
        // height of 1498, but a difference of 1 is left as rounding.
        int canvasHeightByRatio = (int) (this.mPageInfo.height * this.mPageInfo.ratio);
        if (canvasHeightByRatio - this.mCanvasHeight > 1) {
            this.mCanvasHeight = canvasHeightByRatio;
            this.mPageInfo.endY = this.mPageInfo.startY + this.mCanvasHeight;
        }
        Log.d(TAG, "page drag: pageWidth = " + this.mPageInfo.width + ", pageHeight = " + this.mPageInfo.height + ", ratio = " + this.mPageInfo.ratio);
    }

    public boolean isWorking() {
        return this.mWorking;
    }

    public boolean isForceWorking() {
        return this.mForceWorking;
    }

    public boolean isTap() {
        return this.mTap;
    }

    /**
     * Ends the gesture at once, without a slide. With release true, the listener also gets
     * onRelease and onFinish for the effect that the current mDx maps to.
     */
    public void finish(boolean release) {
        if (this.mForceWorking) {
            return;
        }
        // ValueAnimator.cancel calls onAnimationCancel before onAnimationEnd. mAnimating is
        // therefore already false when the end handler runs, so it skips its own onFinish report
        // and only this method reports.
        if (this.mAnimating) {
            this.mAnimator.cancel();
        }
        this.mWorking = false;
        if (this.mListener != null && !this.mWorking) {
            this.mListener.onFinished();
        }
        if (release && this.mListener != null) {
            // getDirection also updates mNeedAnimation here, but the page change is reported
            // directly and is not animated.
            int result = getDirection(this.mDx);
            this.mListener.onRelease(result);
            this.mListener.onFinish(result, getPanY(result));
        }
        this.mDx = 0.0f;
        this.mTap = false;
    }

    /**
     * Cancels a running slide and drops the page holders, rects and listener.
     */
    public void close() {
        if (this.mAnimator != null && this.mAnimating) {
            this.mAnimator.cancel();
            this.mAnimator = null;
        }
        if (this.mPageInfo != null) {
            this.mPageInfo.clean();
            this.mPageInfo = null;
        }
        if (this.mPrevPageInfo != null) {
            this.mPrevPageInfo.clean();
            this.mPrevPageInfo = null;
        }
        if (this.mNextPageInfo != null) {
            this.mNextPageInfo.clean();
            this.mNextPageInfo = null;
        }
        if (this.mLeftScreen != null) {
            this.mLeftScreen.clean();
            this.mLeftScreen = null;
        }
        if (this.mRightScreen != null) {
            this.mRightScreen.clean();
            this.mRightScreen = null;
        }
        this.mListener = null;
    }

    /**
     * Asks the listener to redraw the rects left by the last calculateRect, with dragging set to
     * false. The screen rect is built fresh on each call.
     */
    public void drawAnimation(Canvas canvas) {
        if (this.mPageInfo.pageDoc == null || this.mListener == null) {
            return;
        }
        this.mListener.onDrawAnimation(this.mLeftScreen.src, this.mLeftScreen.dst, this.mRightScreen.src, this.mRightScreen.dst, new Rect(0, 0, this.mScreenWidth, this.mScreenHeight), this.mDraggingDirection, false);
    }

    public void onTouch(MotionEvent event, float panY) {
        if (this.mPageInfo.pageDoc == null) {
            return;
        }
        // A stylus arriving as a second pointer ends the drag as a release.
        if (this.mWorking && event.getPointerCount() > 1 && event.getToolType(1) == MotionEvent.TOOL_TYPE_STYLUS) {
            finish(true);
            // finish returns early during a forced turn and leaves mWorking set. Flow then
            // continues and stops at the mForceWorking check below.
            if (!this.mWorking) {
                return;
            }
        }
        // The caller's current scroll is stored on every event, so calculateRect can give the
        // neighbours a matching scroll.
        this.mPageInfo.panY = (int) panY;
        this.mNeedAnimation = false;
        if (this.mForceWorking) {
            this.mDx = 0.0f;
            this.mTap = false;
            return;
        }
        boolean tap = false;
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A touch that lands during the slide catches the pages. Setting mDownX to x - mDx
                // keeps the offset: with mDx 300 and a touch at 500, mDownX becomes 200.
                // Cancelling clears mAnimating before the end handler runs, so mWorking stays true
                // and the drag carries on.
                if (this.mAnimating) {
                    this.mDownX = event.getX() - this.mDx;
                    this.mAnimator.cancel();
                } else {
                    this.mWorking = true;
                    this.mMoveSumX = 0.0f;
                    this.mDownX = event.getX();
                    this.mPrevX = this.mDownX;
                    this.mDx = 0.0f;
                }
                // With curX equal to mDownX the offset is zero, so calculateRect lays out only the
                // current page, unless mDownX is exactly 0 or exactly on the right canvas edge.
                calculateRect(this.mDownX);
                return;
            case MotionEvent.ACTION_UP:
                if (!this.mWorking) {
                    return;
                }
                float lastX = event.getX();
                // The release effect depends on the net offset since the down event, not on the
                // travel summed for tap detection.
                float dx = lastX - this.mDownX;
                int result = getDirection(dx);
                if (this.mNeedAnimation) {
                    this.mListener.onRelease(result);
                    // mWorking stays true until the slide's end handler runs, and that handler
                    // makes the onFinish call.
                    startAnimator(result, lastX, PAGE_TURN_ANIMATION_DURATION);
                } else {
                    // No slide is needed: the layout returns to zero offset and the gesture ends
                    // here. A gesture still flagged as a tap reports only onFinished, and any
                    // other gesture also gets onRelease and onFinish (for example, a 30 px drag
                    // yields NONE).
                    calculateRect(this.mDownX);
                    this.mWorking = false;
                    if (this.mListener != null && !this.mWorking) {
                        this.mListener.onFinished();
                    }
                    if (!this.mTap && this.mListener != null) {
                        this.mListener.onRelease(result);
                        this.mListener.onFinish(result, getPanY(result));
                    }
                    this.mDx = 0.0f;
                }
                this.mTap = false;
                return;
            case MotionEvent.ACTION_MOVE:
                if (!this.mWorking) {
                    return;
                }
                float moveX = event.getX();
                // Each step adds its absolute size, so the sum only grows, and once past the tap
                // threshold the gesture stays a drag.
                this.mMoveSumX += Math.abs(moveX - this.mPrevX);
                this.mPrevX = moveX;
                this.mDx = moveX - this.mDownX;
                if (this.mMoveSumX >= PAGE_TURN_TAP_THRESHOLD || this.mMoveSumX <= -PAGE_TURN_TAP_THRESHOLD) {
                    tap = false;
                } else {
                    tap = true;
                }
                this.mTap = tap;
                // Tap-sized movement is tracked but not drawn, so small jitters do not shift the
                // pages.
                if (!this.mTap) {
                    if (this.mListener != null) {
                        this.mListener.onDrag();
                    }
                    calculateRect(event.getX());
                    // Recomputed after calculateRect because that call may have moved mDownX to
                    // the finger when the page in that direction is missing. The offset then
                    // becomes 0 and the page stays put.
                    this.mDx = moveX - this.mDownX;
                    this.mPrevX = moveX;
                    if (this.mListener != null) {
                        this.mListener.onDrawAnimation(this.mLeftScreen.src, this.mLeftScreen.dst, this.mRightScreen.src, this.mRightScreen.dst, new Rect(0, 0, this.mScreenWidth, this.mScreenHeight), this.mDraggingDirection, true);
                        return;
                    }
                    return;
                }
                return;
            // A second finger ends the gesture as a release.
            case MotionEvent.ACTION_POINTER_DOWN:
                finish(true);
                return;
            default:
                return;
        }
    }

    /**
     * Turns the page without a touch: PAGE_TRANSITION_EFFECT_LEFT slides in the previous page and
     * PAGE_TRANSITION_EFFECT_RIGHT the next, and any other value is ignored. Placing mDownX at the
     * matching canvas edge gives a zero starting offset that calculateRect still resolves to the
     * right neighbour.
     */
    public void startAnimator(int result) {
        switch (result) {
            case PAGE_TRANSITION_EFFECT_LEFT:
                this.mDownX = 0.0f;
                break;
            case PAGE_TRANSITION_EFFECT_RIGHT:
                this.mDownX = this.mPageInfo.startX + this.mCanvasWidth;
                break;
            default:
                return;
        }
        // mForceWorking makes touches and finish calls wait until the end handler clears it.
        this.mWorking = true;
        this.mForceWorking = true;
        if (this.mListener != null) {
            this.mListener.onRelease(result);
        }
        // The slide starts at mDownX itself, so its starting offset is zero, and the update
        // listener skips frames equal to that start.
        startAnimator(result, this.mDownX, PAGE_ADD_ANIMATION_DURATION);
    }

    // Computes the source and destination rects of the two pages shown while dragging to curX.
    private void calculateRect(float curX) {
        char page;
        float dx = curX - this.mDownX;
        // The offset is clamped to one canvas width, so a 1300 px drag on a 1080 px canvas is
        // treated as 1080 and the neighbour never slides past full view.
        if (dx < (-this.mCanvasWidth)) {
            dx = -this.mCanvasWidth;
        } else if (dx > this.mCanvasWidth) {
            dx = this.mCanvasWidth;
        }
        // dx > 0 drags right toward the previous page (PAGE_DRAGGING_LEFT); dx < 0 drags left
        // toward the next (PAGE_DRAGGING_RIGHT). page selects the neighbour: 0 previous, 1 next,
        // 2 none.
        if (dx > 0.0f) {
            this.mDraggingDirection = PAGE_DRAGGING_LEFT;
            page = 0;
        } else if (dx < 0.0f) {
            this.mDraggingDirection = PAGE_DRAGGING_RIGHT;
            page = 1;
        } else if (this.mDownX == 0.0f) {
            this.mDraggingDirection = PAGE_DRAGGING_LEFT;
            page = 0;
        } else if (Math.abs(this.mDownX - (this.mPageInfo.startX + this.mCanvasWidth)) < EPSILON) {
            this.mDraggingDirection = PAGE_DRAGGING_RIGHT;
            page = 1;
        } else {
            this.mDraggingDirection = PAGE_DRAGGING_NONE;
            page = 2;
        }
        // backRatio and frontRatio convert the screen offset into page units of the back and front
        // pages.
        float backRatio = 0.0f;
        PageInfo frontPage = this.mPageInfo;
        PageInfo backPage = this.mPageInfo;
        if (page == 0) {
            // A neighbour starts at its top when the current page is unscrolled or the neighbour
            // is centred. A top-aligned neighbour borrows the current scroll, capped at its scaled
            // height minus the screen height. For example, 1200 x 2 = 2400 on a 2000 px screen
            // gives a limit of 400, so a scroll of 600 becomes 400.
            if (this.mPageInfo.panY == 0.0f) {
                this.mPrevPageInfo.panY = 0.0f;
            } else if (this.mPrevPageInfo.startY == 0) {
                this.mPrevPageInfo.panY = this.mPageInfo.panY;
                float panYLimit = (this.mPrevPageInfo.height * this.mPrevPageInfo.ratio) - this.mScreenHeight;
                if (this.mPrevPageInfo.panY > panYLimit) {
                    this.mPrevPageInfo.panY = panYLimit;
                }
            } else {
                this.mPrevPageInfo.panY = 0.0f;
            }
            frontPage = this.mPrevPageInfo;
            backPage = this.mPageInfo;
            backRatio = dx / backPage.ratio;
        } else if (page == 1) {
            if (this.mPageInfo.panY == 0.0f) {
                this.mNextPageInfo.panY = 0.0f;
            } else if (this.mNextPageInfo.startY == 0) {
                this.mNextPageInfo.panY = this.mPageInfo.panY;
                float panYLimit = (this.mNextPageInfo.height * this.mNextPageInfo.ratio) - this.mScreenHeight;
                if (this.mNextPageInfo.panY > panYLimit) {
                    this.mNextPageInfo.panY = panYLimit;
                }
            } else {
                this.mNextPageInfo.panY = 0.0f;
            }
            frontPage = this.mPageInfo;
            backPage = this.mNextPageInfo;
            backRatio = dx / backPage.ratio;
        }
        // For example, an offset of 300 on a page with ratio 1.5 is 200 page units.
        float frontRatio = dx / frontPage.ratio;
        // Dragging right: the rightmost frontRatio units of the previous page fill the strip from
        // startX to startX + dx, and the current page loses its right backRatio units and shifts
        // right by dx. With width 720, ratio 1.5 and dx 300, the previous page's source x range is
        // 520 to 720.
        if (dx > 0.0f) {
            if (this.mPrevPageInfo.pageDoc != null) {
                this.mLeftScreen.src.set(this.mPrevPageInfo.width - ((int) frontRatio), (int) this.mPrevPageInfo.panY, this.mPrevPageInfo.width, this.mPrevPageInfo.height + ((int) this.mPrevPageInfo.panY));
                this.mLeftScreen.dst.set(this.mPrevPageInfo.startX, this.mPrevPageInfo.startY, (int) (this.mPrevPageInfo.startX + dx), this.mPrevPageInfo.endY);
                this.mRightScreen.src.set(0, (int) this.mPageInfo.panY, this.mPageInfo.width - ((int) backRatio), this.mPageInfo.height + ((int) this.mPageInfo.panY));
                this.mRightScreen.dst.set((int) (this.mPageInfo.startX + dx), this.mPageInfo.startY, this.mPageInfo.endX, this.mPageInfo.endY);
                return;
            }
            // With no previous page, the anchor follows the finger and the current page is drawn
            // whole, with the left slot emptied.
            this.mDownX = curX;
            this.mLeftScreen.src.setEmpty();
            this.mLeftScreen.dst.setEmpty();
            this.mRightScreen.src.set(0, (int) this.mPageInfo.panY, this.mPageInfo.width, this.mPageInfo.height + ((int) this.mPageInfo.panY));
            this.mRightScreen.dst.set(this.mPageInfo.startX, this.mPageInfo.startY, this.mPageInfo.endX, this.mPageInfo.endY);
        } else if (dx < 0.0f) {
            if (this.mNextPageInfo.pageDoc != null) {
                this.mLeftScreen.src.set(0 - ((int) frontRatio), (int) frontPage.panY, frontPage.width, frontPage.height + ((int) frontPage.panY));
                this.mLeftScreen.dst.set(frontPage.startX, frontPage.startY, frontPage.endX + ((int) dx), frontPage.endY);
                this.mRightScreen.src.set(0, (int) backPage.panY, 0 - ((int) backRatio), backPage.height + ((int) backPage.panY));
                this.mRightScreen.dst.set(backPage.endX + ((int) dx), backPage.startY, backPage.endX, backPage.endY);
                return;
            }
            // With no next page, the anchor follows the finger and the current page is drawn
            // whole, with the right slot emptied.
            this.mDownX = curX;
            this.mLeftScreen.src.set(0, (int) frontPage.panY, frontPage.width, frontPage.height + ((int) frontPage.panY));
            this.mLeftScreen.dst.set(frontPage.startX, frontPage.startY, frontPage.endX, frontPage.endY);
            this.mRightScreen.src.setEmpty();
            this.mRightScreen.dst.setEmpty();
        } else if (this.mDownX == 0.0f) {
            this.mLeftScreen.src.setEmpty();
            this.mLeftScreen.dst.setEmpty();
            this.mRightScreen.src.set(0, (int) backPage.panY, backPage.width, backPage.height + ((int) backPage.panY));
            this.mRightScreen.dst.set(backPage.startX, backPage.startY, backPage.endX, backPage.endY);
        } else {
            this.mLeftScreen.src.set(0, (int) frontPage.panY, frontPage.width, frontPage.height + ((int) frontPage.panY));
            this.mLeftScreen.dst.set(frontPage.startX, frontPage.startY, frontPage.endX, frontPage.endY);
            this.mRightScreen.src.setEmpty();
            this.mRightScreen.dst.setEmpty();
        }
    }

    /**
     * The slide runs from initX to the point whose offset finishes the effect. LEFT ends at mDownX
     * + canvas width (previous page fully shown), RIGHT at mDownX - canvas width, and NONE at
     * mDownX (spring back). For example, with mDownX 100, a width of 1080 and a release at 400,
     * LEFT animates from 400 to 1180.
     */
    private void startAnimator(final int result, final float initX, int duration) {
        float endX;
        float dx = initX - this.mDownX;
        switch (result) {
            case PAGE_TRANSITION_EFFECT_LEFT:
                endX = this.mDownX + this.mCanvasWidth;
                break;
            case PAGE_TRANSITION_EFFECT_RIGHT:
                endX = this.mDownX - this.mCanvasWidth;
                break;
            case PAGE_TRANSITION_EFFECT_NONE:
                endX = initX - dx;
                break;
            default:
                endX = 0.0f;
                break;
        }
        this.mAnimator = ValueAnimator.ofFloat(initX, endX);
        // On API 21 and later, a cubic Bezier curve with control points (0, 0) and (0.2, 1) is
        // used, which starts fast and slows toward the end. Older versions move at a constant
        // speed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.mAnimator.setInterpolator(new PathInterpolator(0.0f, 0.0f, 0.2f, 1.0f));
        } else {
            LinearInterpolator interpolator = new LinearInterpolator();
            interpolator.getInterpolation(0.8f);
            this.mAnimator.setInterpolator(interpolator);
        }
        this.mAnimator.setDuration(duration);
        this.mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curX = (Float) animation.getAnimatedValue();
                // Frames still at the starting value are skipped, so the unchanged first position
                // is not redrawn.
                if (initX == curX) {
                    return;
                }
                SpenGLPageDragHandler.this.calculateRect(curX);
                // mDx tracks the animated offset so that a touch catching the slide, or a call to
                // finish, sees the displayed position.
                SpenGLPageDragHandler.this.mDx = curX - SpenGLPageDragHandler.this.mDownX;
                if (SpenGLPageDragHandler.this.mListener != null) {
                    SpenGLPageDragHandler.this.mListener.onUpdate();
                }
            }
        });
        this.mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                SpenGLPageDragHandler.this.mAnimating = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After a cancel, mAnimating is already false, so only a slide that ends naturally
                // reports onFinished and onFinish. mForceWorking is cleared in both cases.
                if (SpenGLPageDragHandler.this.mAnimating) {
                    SpenGLPageDragHandler.this.mWorking = false;
                    SpenGLPageDragHandler.this.mAnimating = false;
                    if (SpenGLPageDragHandler.this.mListener != null && !SpenGLPageDragHandler.this.mWorking) {
                        SpenGLPageDragHandler.this.mListener.onFinished();
                    }
                    if (SpenGLPageDragHandler.this.mListener != null) {
                        // result is the effect chosen when the slide started, and getPanY gives
                        // the scroll that calculateRect worked out for the page that ends up
                        // shown.
                        SpenGLPageDragHandler.this.mListener.onFinish(result, SpenGLPageDragHandler.this.getPanY(result));
                    }
                    SpenGLPageDragHandler.this.mDx = 0.0f;
                }
                SpenGLPageDragHandler.this.mForceWorking = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                SpenGLPageDragHandler.this.mAnimating = false;
            }
        });
        this.mAnimator.start();
    }

    /**
     * Maps a horizontal offset to a transition effect: PAGE_TRANSITION_EFFECT_LEFT reveals the
     * previous page, PAGE_TRANSITION_EFFECT_RIGHT the next, PAGE_TRANSITION_EFFECT_NONE keeps the
     * current one. It also records in mNeedAnimation whether the release must animate.
     * With a canvas 800 wide, an offset of 120 turns back when a previous page exists (above 800 /
     * 8 = 100). An offset of 70 springs back with animation, and 30 snaps back without one. A
     * full-width offset needs no animation since the page is already in place.
     */
    private int getDirection(float distance) {
        // A full-width offset means the slide has already reached its end, so no further animation
        // is needed.
        if (distance >= this.mCanvasWidth) {
            this.mNeedAnimation = false;
            return PAGE_TRANSITION_EFFECT_LEFT;
        } else if (distance <= (-this.mCanvasWidth)) {
            this.mNeedAnimation = false;
            return PAGE_TRANSITION_EFFECT_RIGHT;
        } else if (distance == 0.0f) {
            this.mNeedAnimation = false;
            return PAGE_TRANSITION_EFFECT_NONE;
        } else if (distance > this.mCanvasWidth / 8.0f) {
            if (this.mPrevPageInfo.pageDoc != null) {
                this.mNeedAnimation = true;
                return PAGE_TRANSITION_EFFECT_LEFT;
            }
            this.mNeedAnimation = false;
            return PAGE_TRANSITION_EFFECT_NONE;
        } else if (distance < (-this.mCanvasWidth) / 8.0f) {
            if (this.mNextPageInfo.pageDoc != null) {
                this.mNeedAnimation = true;
                return PAGE_TRANSITION_EFFECT_RIGHT;
            }
            this.mNeedAnimation = false;
            return PAGE_TRANSITION_EFFECT_NONE;
        } else if (distance > PAGE_TURN_ANIMATION_THRESHOLD || distance < -PAGE_TURN_ANIMATION_THRESHOLD) {
            this.mNeedAnimation = true;
            return PAGE_TRANSITION_EFFECT_NONE;
        } else {
            this.mNeedAnimation = false;
            return PAGE_TRANSITION_EFFECT_NONE;
        }
    }

    /**
     * Returns the vertical scroll of the page that an effect leaves on screen. The neighbours'
     * values come from the last calculateRect, and an unknown effect gives 0.
     */
    private float getPanY(int pageTransitionEffect) {
        switch (pageTransitionEffect) {
            case PAGE_TRANSITION_EFFECT_LEFT:
                return this.mPrevPageInfo.panY;
            case PAGE_TRANSITION_EFFECT_RIGHT:
                return this.mNextPageInfo.panY;
            case PAGE_TRANSITION_EFFECT_NONE:
                return this.mPageInfo.panY;
            default:
                return 0.0f;
        }
    }
}
