/*
 * A finger-driven ruler overlay: a 1600 by 300 rectangle, centred on the screen, that is drawn
 * from a drawable image and can be dragged, rotated by either end, or rotated with two fingers.
 * onTouchEvent maps each touch into the ruler's unrotated frame, chooses a mode on ACTION_DOWN and
 * updates mRect or mRotate on each move. onDraw rotates the canvas about the rect centre, draws
 * the image and posts UPDATE to UpdateHandler, which invalidates again. The view therefore keeps
 * redrawing while mShow is set and the image exists. getProjectionInfo reuses mRect and mRotate to
 * snap a point onto the ruler's top edge, so setScreenSize must have placed the rect first.
 */
package com.samsung.android.sdk.pen.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EdgeEffect;

import com.samsung.android.sdk.pen.util.SPenUtilImage;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

class SpenRuler extends View {
    private static final String TAG = "SpenRuler";
    /**
     * Ruler size in pixels; setScreenSize centres a rect of this size on the screen.
     */
    private static final int RULER_WIDTH = 1600;
    private static final int RULER_HEIGHT = 300;
    private static final int TOUCH_ACTION_TYPE_NORMAL = 0;
    private static final int TOUCH_ACTION_TYPE_MOVE = 1;
    private static final int TOUCH_ACTION_TYPE_TWO_FINGER_ROTATE = 2;
    private static final int TOUCH_ACTION_TYPE_LEFT_EDGE_ROTATE = 3;
    private static final int TOUCH_ACTION_TYPE_RIGHT_EDGE_ROTATE = 4;
    private static final int INVALID_POINTER_ID = -1;
    /**
     * Width in pixels of each end zone, measured along the unrotated ruler, where a touch-down
     * rotates the ruler instead of moving it. With the 1600-pixel ruler, the middle 1200 pixels
     * are left for dragging.
     */
    private static final int EDGE_ROTATE_REGION_WIDTH = 200;

    private boolean mEnable;
    private boolean mShow = false;

    private Rect mRect;
    private Paint mPaint;
    private float mLastTouchX;
    private float mLastTouchY;
    private Drawable mBgImage;
    private SPenUtilImage mDrawableImg;
    private UpdateHandler mHandler;

    /**
     * Rotation in whole degrees within [0, 360), clockwise in the view's y-down coordinates. It is
     * applied to the canvas about the rect centre, and the hit tests undo it by rotating through
     * its negative.
     */
    private float mRotate;

    private int mScreenW;
    private int mScreenH;
    private int mRatioBitmapW;
    private int mRatioBitmapH;
    private int mRtoCvsItstFrmWidth;
    private int mRtoCvsItstFrmHeight;
    private int mFrameStartX;
    private int mFrameStartY;

    /**
     * Rotated top-left corner (A), top-right corner (B) and centre (C) of the ruler, and the
     * length of its top edge. getProjectionInfo recomputes these on each call, and setScreenSize
     * seeds them for an unrotated rect.
     */
    private double mAX;
    private double mAY;
    private double mBX;
    private double mBY;
    private double mCX;
    private double mCY;
    private double mLength;

    private float mDeltaX;
    private float mDeltaY;
    private float mMaxDeltaX;
    private float mMaxDeltaY;

    /**
     * The two points whose direction sets mRotate: the ordered finger pair in two-finger mode, or
     * the finger and the rect centre in end-rotate mode.
     */
    private int prevX1 = 0;
    private int prevY1 = 0;
    private int prevX2 = 0;
    private int prevY2 = 0;

    private int mActivePointerId = INVALID_POINTER_ID;
    private int mTouchActionType = TOUCH_ACTION_TYPE_NORMAL;

    /**
     * Maps a tool type to a touch action type. Keys that are not present read as 0, which equals
     * TOUCH_ACTION_TYPE_NORMAL.
     */
    private SparseIntArray mToolAndActionMap = new SparseIntArray(10);

    /**
     * Result of getProjectionInfo: the foot of the perpendicular from the touch point to the line
     * of the ruler's top edge, and the length of that perpendicular.
     */
    public static class ProjectionInfo {
        float x;
        float y;
        float distance;
    }

    public SpenRuler(Context context) {
        super(context);
        init(context);
    }

    public SpenRuler(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SpenRuler(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * mShow starts true here, so the ruler is drawn as soon as it has an image and a non-empty
     * rect. mEnable starts false and is only a flag that callers read back through isEnable.
     */
    private void init(Context context) {
        Log.d(TAG, " !!! !!! init() Called");
        mEnable = false;
        mShow = true;
        mRect = new Rect();
        mRotate = 0;
        mPaint = new Paint();
        mPaint.setColor(0x80a1a3a5);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        // Loads the ruler's background drawable by name through the SDK image helper.
        mDrawableImg = new SPenUtilImage(context, "", 1);
        mBgImage = mDrawableImg.setDrawableImg("tool_ruler");

        mHandler = new UpdateHandler(this);

        mToolAndActionMap.put(5, TOUCH_ACTION_TYPE_MOVE);
    }

    /**
     * Releases the rect, paint, tool map and image helper. The fields are left null, so the view
     * should not be touched, drawn or projected against after this call.
     */
    public void close() {
        mRect = null;
        mPaint = null;

        if (mToolAndActionMap != null) {
            mToolAndActionMap.clear();
            mToolAndActionMap = null;
        }

        if (mDrawableImg != null) {
            mDrawableImg.close();
            mDrawableImg = null;
        }
    }

    /**
     * Consumes only finger input. For any other tool it returns false, so those events stay with
     * whatever handles them beneath.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int toolType = event.getToolType(0);

        if (toolType != MotionEvent.TOOL_TYPE_FINGER) {
            return false;
        }

        final int action = event.getAction();
        final int x = (int) event.getX();
        final int y = (int) event.getY();

        // The hit test uses pointer index 0 for every action, moves and ups included. A move whose
        // first pointer has left the ruler's area is therefore ignored and leaves the rect and
        // rotation unchanged.
        if (isPointinRuler(x, y) == false) {
            return false;
        }

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                PointF pointRotate;
                final float newX = event.getX();
                final float newY = event.getY();

                // Rotates the touch back by the current angle so that it can be compared with the
                // axis-aligned mRect, and the end zones follow the ruler as it turns.
                if (mRotate != 0.0f) {
                    pointRotate = getRotatePoint(newX, newY, mRotate, mRect.centerX(), mRect.centerY());
                } else {
                    pointRotate = new PointF(newX, newY);
                }

                // The left end zone is checked first. A point that falls in both zones, which only
                // happens if the rect is at most 400 pixels wide, is treated as a left-end
                // rotation.
                if ((mRect.left <= pointRotate.x) && (pointRotate.x <= mRect.left + EDGE_ROTATE_REGION_WIDTH)) {
                    mTouchActionType = TOUCH_ACTION_TYPE_LEFT_EDGE_ROTATE;
                } else if (((mRect.right - EDGE_ROTATE_REGION_WIDTH) <= pointRotate.x)
                    && (pointRotate.x <= mRect.right)) {
                    mTouchActionType = TOUCH_ACTION_TYPE_RIGHT_EDGE_ROTATE;
                } else {
                    mTouchActionType = TOUCH_ACTION_TYPE_MOVE;
                }

                mLastTouchX = newX;
                mLastTouchY = newY;
                mActivePointerId = event.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // A drag shifts all four edges by the same amount, which keeps the ruler's size.
                // The deltas are cut to whole pixels before they are added.
                if (mTouchActionType == TOUCH_ACTION_TYPE_MOVE) {
                    final int pointerIndex = event.findPointerIndex(mActivePointerId);

                    final float newX = event.getX(pointerIndex);
                    final float newY = event.getY(pointerIndex);
                    final float deltaX = newX - mLastTouchX;
                    final float deltaY = newY - mLastTouchY;

                    mRect.left += (int) deltaX;
                    mRect.top += (int) deltaY;
                    mRect.right += (int) deltaX;
                    mRect.bottom += (int) deltaY;

                    mLastTouchX = newX;
                    mLastTouchY = newY;
                } else if (mTouchActionType == TOUCH_ACTION_TYPE_TWO_FINGER_ROTATE) {
                    // With other than two pointers present, rotation ends and later moves do
                    // nothing until a new down or pointer change sets a mode.
                    if (!findRotatePoint(event)) {
                        mTouchActionType = TOUCH_ACTION_TYPE_NORMAL;
                        break;
                    }
                    float deltaX = prevX2 - prevX1;
                    float deltaY = prevY2 - prevY1;
                    // The angle from the left finger to the right finger becomes the new rotation.
                    // For example, fingers at (100,100) and (200,200) give atan2(100,100) = 45
                    // degrees. A result of -30 is shifted by 360 to 330.
                    float r1 = (int) Math.toDegrees(Math.atan2(deltaY, deltaX));
                    Log.e(TAG, " !!! !!! onTouchEvent() - KEYACTION - ROTATE - " + r1);
                    if (r1 < 0) {
                        r1 += 360;
                        Log.e(TAG, " !!! !!! onTouchEvent() - KEYACTION - ROTATE EEEE - " + r1);
                    }
                    Log.e(TAG, " !!! !!! onTouchEvent() - KEYACTION - ROTATE - " + r1);
                    mRotate = r1;
                } else if (mTouchActionType == TOUCH_ACTION_TYPE_LEFT_EDGE_ROTATE) {
                    final int pointerIndex = event.findPointerIndex(mActivePointerId);
                    prevX1 = (int) event.getX(pointerIndex);
                    prevY1 = (int) event.getY(pointerIndex);
                    Log.e(TAG, " !!! !!! edge 111111111  00 r1 " + mRotate);
                    Log.e(TAG, " !!! !!! edge 111111111  00 " + getRotatePoint(mRect.right,
                        (mRect.top + mRect.bottom) / 2, mRotate, mRect.centerX(), mRect.centerY()));
                    prevX2 = mRect.centerX();
                    prevY2 = mRect.centerY();
                    float deltaX = prevX2 - prevX1;
                    float deltaY = prevY2 - prevY1;
                    float rotation = (int) Math.toDegrees(Math.atan2(deltaY, deltaX));
                    rotation = (rotation < 0 ? rotation + 360 : rotation);
                    mRotate = rotation;
                } else if (mTouchActionType == TOUCH_ACTION_TYPE_RIGHT_EDGE_ROTATE) {
                    final int pointerIndex = event.findPointerIndex(mActivePointerId);
                    prevX1 = mRect.centerX();
                    prevY1 = mRect.centerY();
                    Log.e(TAG, " !!! !!! edge 111111111  00 r1 " + mRotate);
                    Log.e(TAG, " !!! !!! edge 111111111  00 " + getRotatePoint(mRect.right,
                        (mRect.top + mRect.bottom) / 2, mRotate, mRect.centerX(), mRect.centerY()));
                    prevX2 = (int) event.getX(pointerIndex);
                    prevY2 = (int) event.getY(pointerIndex);
                    float deltaX = prevX2 - prevX1;
                    float deltaY = prevY2 - prevY1;
                    float rotation = (int) Math.toDegrees(Math.atan2(deltaY, deltaX));
                    rotation = (rotation < 0 ? rotation + 360 : rotation);
                    mRotate = rotation;
                }
                break;
            }
            // A second finger switches to two-finger rotation only when it lands inside the ruler.
            // Otherwise the current mode is kept.
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndex);
                final int inx = (pointerId == mActivePointerId) ? 0 : (int) event.getX(pointerIndex);
                final int iny = (pointerId == mActivePointerId) ? 0 : (int) event.getY(pointerIndex);

                if (!isPointinRuler(inx, iny)) {
                    break;
                }
                mTouchActionType = TOUCH_ACTION_TYPE_TWO_FINGER_ROTATE;
                break;
            }
            // If the tracked pointer lifts, tracking moves to the other of indices 0 and 1, and
            // the last-touch point is reset there so that the next drag delta does not jump. Any
            // pointer-up returns to drag mode.
            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == mActivePointerId) {
                    final int newPointerIndex = (pointerIndex == 0) ? 1 : 0;
                    mLastTouchX = event.getX(newPointerIndex);
                    mLastTouchY = event.getY(newPointerIndex);
                    mActivePointerId = event.getPointerId(newPointerIndex);
                }
                mTouchActionType = TOUCH_ACTION_TYPE_MOVE;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            // ACTION_UP and ACTION_CANCEL clear the tracked pointer and mode and then fall through
            // to the empty default.
            case MotionEvent.ACTION_UP:
                mActivePointerId = INVALID_POINTER_ID;
                mTouchActionType = TOUCH_ACTION_TYPE_NORMAL;
            default:
                break;
        }

        return true;
    }

    @Override
    @SuppressLint("NewApi")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        boolean isInval = false;
        // The centre is an averaged float, so odd-sized rects rotate about a half-pixel point.
        float centerX = mRect.left + mRect.right;
        float centerY = mRect.top + mRect.bottom;
        centerX /= 2.0f;
        centerY /= 2.0f;

        // canvas.save and canvas.restore are paired under the same condition, so the rotation
        // affects only the ruler image.
        if (mRotate != 0.0f) {
            canvas.save();
            canvas.rotate(mRotate, centerX, centerY);
        }

        if (mBgImage != null && mShow == true) {
            mBgImage.setBounds(mRect.left, mRect.top, mRect.right, mRect.bottom);
            mBgImage.draw(canvas);
            isInval = true;
        }

        if (mRotate != 0.0f) {
            canvas.restore();
        }

        // Posting UPDATE makes the handler invalidate the view, which leads back to onDraw. The
        // cycle continues until mShow becomes false or the image is null.
        if (isInval) {
            mHandler.sendEmptyMessage(UpdateHandler.UPDATE);
        }
    }

    /**
     * The corners A and B are found by rotating the top-left and top-right corners about the
     * centre by mRotate. u is the unit vector from A to B, and v = P - A. The dot product gives
     * the signed distance along the edge, and the absolute cross product gives the perpendicular
     * distance. The foot is not clamped, so it can lie beyond either corner. For example, with no
     * rotation and the rect -260..1340 by 810..1110, P = (100,900) gives dot 360, a foot at
     * (100,810) and a distance of 90. A zero-width rect makes mLength zero.
     */
    public ProjectionInfo getProjectionInfo(MotionEvent motionEvent) {
        float pX = motionEvent.getX();
        float pY = motionEvent.getY();
        double rad = Math.toRadians(mRotate);
        double sin = Math.sin(rad);
        double cos = Math.cos(rad);
        mCX = (mRect.right + mRect.left) / 2f;
        mCY = (mRect.bottom + mRect.top) / 2f;
        mAX = mCX + ((mRect.left - mCX) * cos) - ((mRect.top - mCY) * sin);
        mAY = mCY + ((mRect.left - mCX) * sin) + ((mRect.top - mCY) * cos);
        mBX = mCX + ((mRect.right - mCX) * cos) - ((mRect.top - mCY) * sin);
        mBY = mCY + ((mRect.right - mCX) * sin) + ((mRect.top - mCY) * cos);

        mLength = Math.sqrt((mAX - mBX) * (mAX - mBX) + (mAY - mBY) * (mAY - mBY));
        double ux = (mBX - mAX) / mLength;
        double uy = (mBY - mAY) / mLength;
        double vx = pX - mAX;
        double vy = pY - mAY;
        double dot = (vx * ux) + (vy * uy);

        ProjectionInfo info = new ProjectionInfo();
        info.distance = (float) Math.abs((-uy * vx) + (ux * vy));
        info.x = (float) (mAX + (dot * ux));
        info.y = (float) (mAY + (dot * uy));

        return info;
    }

    /**
     * Rotates (x,y) by -mRotate about the rect centre and tests it against mRect, whose contains()
     * includes the left and top edges, excludes the right and bottom edges and is false for an
     * empty rect. For example, at 90 degrees with centre (540,960), the point (540,1500) maps to
     * (1080,960), which lies inside -260..1340 by 810..1110.
     */
    private boolean isPointinRuler(int x, int y) {
        double rotateSin = Math.sin(Math.toRadians(-mRotate));
        double rotateCos = Math.cos(Math.toRadians(-mRotate));
        int centerX = mRect.centerX();
        int centerY = mRect.centerY();
        int newPenucilCenterX = (int) (((x - centerX) * rotateCos) - ((y - centerY) * rotateSin)) + centerX;
        int newPenucilCenterY = (int) (((x - centerX) * rotateSin) + ((y - centerY) * rotateCos)) + centerY;

        return (mRect.contains(newPenucilCenterX, newPenucilCenterY)) ? true : false;
    }

    /**
     * Uses the same inverse rotation as isPointinRuler, but returns the point. The offsets are cut
     * to whole pixels before the centre is added back.
     */
    private PointF getRotatePoint(float x, float y, float rotate, float centerX, float centerY) {
        double rotateSin = Math.sin(Math.toRadians(-rotate));
        double rotateCos = Math.cos(Math.toRadians(-rotate));
        float newPenucilCenterX = (int) (((x - centerX) * rotateCos) - ((y - centerY) * rotateSin)) + centerX;
        float newPenucilCenterY = (int) (((x - centerX) * rotateSin) + ((y - centerY) * rotateCos)) + centerY;
        return new PointF(newPenucilCenterX, newPenucilCenterY);
    }

    /**
     * Orders the two fingers by their x in the ruler's unrotated frame, so that point 1 is always
     * the left one. This keeps the angle in onTouchEvent from jumping by 180 degrees when the
     * fingers swap sides. Only the first two pointer indices are read.
     */
    private boolean findRotatePoint(MotionEvent event) {
        if (event.getPointerCount() != 2) {
            return false;
        }
        float x1 = event.getX(0);
        float y1 = event.getY(0);
        float x2 = event.getX(1);
        float y2 = event.getY(1);
        double rotateSin = Math.sin(Math.toRadians(-mRotate));
        double rotateCos = Math.cos(Math.toRadians(-mRotate));

        float centerX = mRect.centerX();
        float centerY = mRect.centerY();
        double newPenucil1X = ((x1 - centerX) * rotateCos) - ((y1 - centerY) * rotateSin) + centerX;
        double newPenucil2X = ((x2 - centerX) * rotateCos) - ((y2 - centerY) * rotateSin) + centerX;

        if (newPenucil1X < newPenucil2X) {
            prevX1 = (int) x1;
            prevY1 = (int) y1;
            prevX2 = (int) x2;
            prevY2 = (int) y2;
        } else {
            prevX1 = (int) x2;
            prevY1 = (int) y2;
            prevX2 = (int) x1;
            prevY2 = (int) y1;
        }
        return true;
    }

    /**
     * Places the ruler only while mRect is still all zero, so later size changes keep the current
     * position. For example, a 1080 by 1920 screen gives left -260, top 810, right 1340 and bottom
     * 1110, with the top edge stored as A to B and length 1600.
     */
    public void setScreenSize(int screenWidth, int screenHeight) {
        mScreenW = screenWidth;
        mScreenH = screenHeight;

        if (mRect.left == 0 && mRect.top == 0 && mRect.right == 0 && mRect.bottom == 0) {
            mRect.set(mScreenW / 2 - RULER_WIDTH / 2, mScreenH / 2 - RULER_HEIGHT / 2, mScreenW / 2 + RULER_WIDTH / 2,
                mScreenH / 2 + RULER_HEIGHT / 2);
            mAX = mRect.left;
            mAY = mRect.top;
            mBX = mRect.right;
            mBY = mRect.top;
            mLength = mBX - mAX;
        }
    }

    public void setRatioBitmapSize(int screenWidth, int screenHeight) {
        mRatioBitmapW = screenWidth;
        mRatioBitmapH = screenHeight;
    }

    public void setScreenInfo(int width, int height, int startX, int startY) {
        Log.d(TAG, "setScreenInfo mRtoCvsItstFrmWidth=" + width + ", mRtoCvsItstFrmHeight=" + height
            + ", startX=" + startX + ", startY=" + startY);
        mRtoCvsItstFrmWidth = width;
        mRtoCvsItstFrmHeight = height;
        mFrameStartX = startX;
        mFrameStartY = startY;
    }

    public void enableRuler(boolean enable) {
        mEnable = enable;
    }

    public boolean isEnable() {
        return mEnable;
    }

    /**
     * Reports mShow, which stays true until a DISMISS fade finishes.
     */
    public boolean isWorking() {
        return mShow;
    }

    /**
     * Requests a redraw for every event it is given, whatever the tool.
     */
    public void onTouch(MotionEvent event) {
        final int toolType = event.getToolType(0);

        if (toolType == MotionEvent.TOOL_TYPE_FINGER) {
            int actionType = mToolAndActionMap.get(toolType);
            if (actionType != TOUCH_ACTION_TYPE_MOVE) {
                actionType = mToolAndActionMap.get(5);
            }
        }

        invalidate();
    }

    /**
     * Overrides or adds the action type stored for a tool type in mToolAndActionMap.
     */
    public void setToolTypeAction(int toolType, int touchActionType) {
        mToolAndActionMap.put(toolType, touchActionType);
    }

    @SuppressLint("HandlerLeak")
    private class UpdateHandler extends Handler {
        public static final int DISMISS = 0;
        public static final int UPDATE = 1;

        private WeakReference<View> mView;

        public UpdateHandler(SpenRuler view) {
            mView = new WeakReference<View>(view);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (mView == null) {
                return;
            }
            View view = mView.get();
            switch (message.what) {
                // DISMISS fades the view from opaque to transparent over 200 ms. When the fade
                // ends, mShow is cleared, which stops both drawing and the UPDATE loop in onDraw.
                case UpdateHandler.DISMISS: {
                    AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                    animation.setDuration(200);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Log.d(TAG, "onAnimationEnd");
                            mShow = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                    });
                    view.startAnimation(animation);
                    break;
                }
                case UpdateHandler.UPDATE: {
                    view.invalidate();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Wraps a platform EdgeEffect and, through reflection, sets its private mPaint field to
     * SRC_OVER blending. If the class or field cannot be reached, the stack trace is printed and
     * the effect keeps its default paint.
     */
    private class EdgeEffect2 {
        public EdgeEffect effect;
        public boolean enable;

        public EdgeEffect2(Context context) {
            effect = new EdgeEffect(context);
            enable = false;

            try {
                Class<?> EdgeEffectClass = Class.forName("android.widget.EdgeEffect");
                Field field = EdgeEffectClass.getDeclaredField("mPaint");
                field.setAccessible(true);
                Paint mEdgePaint = (Paint) field.get(effect);
                PorterDuffXfermode duffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
                mEdgePaint.setXfermode(duffXfermode);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        public void close() {
            effect = null;
        }
    }

    /**
     * Which edge, if any, a vertical or horizontal edge effect is attached to. NONE is the
     * starting value.
     */
    private enum DirectionTB {
        NONE, TOP, BOTTOM
    }

    private enum DirectionLR {
        NONE, LEFT, RIGHT
    }

    /**
     * Vertical edge effect, carrying the edge it applies to and a start y that begin at NONE and
     * 0.
     */
    private class EdgeEffectTB extends EdgeEffect2 {
        public DirectionTB direction;
        public float startY;

        public EdgeEffectTB(Context context) {
            super(context);

            direction = DirectionTB.NONE;
            startY = 0f;
        }

        public void close() {
            super.close();
        }
    }

    /**
     * Horizontal edge effect, carrying the edge it applies to and a start x that begin at NONE and
     * 0.
     */
    private class EdgeEffectLR extends EdgeEffect2 {
        public DirectionLR direction;
        public float startX;

        public EdgeEffectLR(Context context) {
            super(context);

            direction = DirectionLR.NONE;
            startX = 0f;
        }

        public void close() {
            super.close();
        }
    }
}
