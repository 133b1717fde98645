package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.PopupMenu;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingSelectionInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.document.SpenPageRenderer;

import java.util.ArrayList;

/**
 * Stand-in (stubs/spen) for the pen SDK's SpenSurfaceView, as a plain View drawn with Canvas. It
 * shows its page (background and objects) at the zoom ratio and pan, and does with each touch
 * what the action set for the touching tool type says: STROKE draws a stroke of the current pen
 * into the page, ERASER removes the strokes it passes over, SELECTION selects the topmost object
 * tapped and opens the control (the callers' context menu, shown as a popup menu), TEXT leaves
 * the tap to the touch listener. Two fingers pinch-zoom when zoomable. The registered listeners
 * hear the changes they are for.
 */
public class SpenSurfaceView extends View {
    /** Tool types, as MotionEvent.getToolType reports them. */
    public static final int TOOL_FINGER = MotionEvent.TOOL_TYPE_FINGER;
    public static final int TOOL_SPEN = MotionEvent.TOOL_TYPE_STYLUS;

    public static final int ACTION_STROKE = 1;
    public static final int ACTION_ERASER = 2;
    public static final int ACTION_SELECTION = 3;
    public static final int ACTION_TEXT = 4;

    private static final float SELECTION_TOLERANCE = 10;
    private static final float MAX_ZOOM = 4;

    private SpenPageDoc mPageDoc;
    private final SparseIntArray mToolTypeActions = new SparseIntArray();
    private SpenSettingPenInfo mPenInfo = new SpenSettingPenInfo();
    private SpenSettingRemoverInfo mRemoverInfo = new SpenSettingRemoverInfo();
    private SpenSettingSelectionInfo mSelectionInfo = new SpenSettingSelectionInfo();
    private SpenSettingTextInfo mTextInfo = new SpenSettingTextInfo();

    private SpenTouchListener mTouchListener;
    private SpenPenChangeListener mPenChangeListener;
    private SpenRemoverChangeListener mRemoverChangeListener;
    private SpenSelectionChangeListener mSelectionChangeListener;
    private SpenColorPickerListener mColorPickerListener;
    private SpenTextChangeListener mTextChangeListener;
    private SpenControlListener mControlListener;

    private boolean mZoomable = false;
    private boolean mToolTipEnabled = false;
    private float mZoomRatio = 1;
    private float mPanX = 0;
    private float mPanY = 0;
    private final ScaleGestureDetector mScaleDetector;

    /** The stroke being drawn: points, pressures and times (ms from its first point). */
    private ArrayList<PointF> mPoints;
    private ArrayList<Float> mPressures;
    private ArrayList<Integer> mTimeStamps;
    private long mStrokeStart;

    /** The open control: the selected objects, or null. */
    private ArrayList<SpenObjectBase> mControl;
    private PopupMenu mContextMenu;

    public SpenSurfaceView(Context context) {
        super(context);
        mToolTypeActions.put(TOOL_FINGER, ACTION_STROKE);
        mToolTypeActions.put(TOOL_SPEN, ACTION_STROKE);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float zoom = Math.max(1, Math.min(MAX_ZOOM, mZoomRatio * detector.getScaleFactor()));
                // keep the page point under the fingers' focus in place
                mPanX = Math.max(0, mPanX + detector.getFocusX() / mZoomRatio - detector.getFocusX() / zoom);
                mPanY = Math.max(0, mPanY + detector.getFocusY() / mZoomRatio - detector.getFocusY() / zoom);
                mZoomRatio = zoom;
                invalidate();
                return true;
            }
        });
    }

    public void setPageDoc(SpenPageDoc pageDoc, boolean isUpdate) {
        closeControl();
        mPageDoc = pageDoc;
        mPoints = null;
        if (isUpdate) {
            invalidate();
        }
    }

    public int getCanvasWidth() {
        return mPageDoc == null ? 0 : mPageDoc.getWidth();
    }

    public int getCanvasHeight() {
        return mPageDoc == null ? 0 : mPageDoc.getHeight();
    }

    public void setToolTypeAction(int toolType, int action) {
        mToolTypeActions.put(toolType, action);
        if (action != ACTION_SELECTION) {
            closeControl();
        }
    }

    public int getToolTypeAction(int toolType) {
        return mToolTypeActions.get(toolType, 0);
    }

    public void setZoomable(boolean zoomable) {
        mZoomable = zoomable;
        if (!zoomable) {
            mZoomRatio = 1;
            mPanX = 0;
            mPanY = 0;
            invalidate();
        }
    }

    public float getZoomRatio() {
        return mZoomRatio;
    }

    public PointF getPan() {
        return new PointF(mPanX, mPanY);
    }

    /**
     * The flag is stored but never read, so no tool tip is shown, unlike the pen SDK, where
     * enabling it shows a tool tip for the tool in use.
     */
    public void setToolTipEnabled(boolean enabled) {
        mToolTipEnabled = enabled;
    }

    public void setPenSettingInfo(SpenSettingPenInfo info) {
        boolean changed = !same(mPenInfo, info);
        mPenInfo = copy(info);
        if (changed && mPenChangeListener != null) {
            mPenChangeListener.onChanged(copy(info));
        }
    }

    public SpenSettingPenInfo getPenSettingInfo() {
        return copy(mPenInfo);
    }

    public void setRemoverSettingInfo(SpenSettingRemoverInfo info) {
        boolean changed = mRemoverInfo.size != info.size || mRemoverInfo.type != info.type;
        mRemoverInfo = new SpenSettingRemoverInfo();
        mRemoverInfo.size = info.size;
        mRemoverInfo.type = info.type;
        if (changed && mRemoverChangeListener != null) {
            SpenSettingRemoverInfo heard = new SpenSettingRemoverInfo();
            heard.size = info.size;
            heard.type = info.type;
            mRemoverChangeListener.onChanged(heard);
        }
    }

    public void setSelectionSettingInfo(SpenSettingSelectionInfo info) {
        boolean changed = mSelectionInfo.type != info.type;
        mSelectionInfo = new SpenSettingSelectionInfo();
        mSelectionInfo.type = info.type;
        if (changed && mSelectionChangeListener != null) {
            mSelectionChangeListener.onChanged(getSelectionSettingInfo());
        }
    }

    public SpenSettingSelectionInfo getSelectionSettingInfo() {
        SpenSettingSelectionInfo info = new SpenSettingSelectionInfo();
        info.type = mSelectionInfo.type;
        return info;
    }

    public void setTextSettingInfo(SpenSettingTextInfo info) {
        mTextInfo = copy(info);
    }

    public SpenSettingTextInfo getTextSettingInfo() {
        return copy(mTextInfo);
    }

    public void setTouchListener(SpenTouchListener listener) {
        mTouchListener = listener;
    }

    public void setPenChangeListener(SpenPenChangeListener listener) {
        mPenChangeListener = listener;
    }

    public void setRemoverChangeListener(SpenRemoverChangeListener listener) {
        mRemoverChangeListener = listener;
    }

    public void setSelectionChangeListener(SpenSelectionChangeListener listener) {
        mSelectionChangeListener = listener;
    }

    public void setColorPickerListener(SpenColorPickerListener listener) {
        mColorPickerListener = listener;
    }

    public void setTextChangeListener(SpenTextChangeListener listener) {
        mTextChangeListener = listener;
    }

    public void setControlListener(SpenControlListener listener) {
        mControlListener = listener;
    }

    /**
     * Redraws, and opens the control for an object the page has selected.
     */
    public void update() {
        if (mPageDoc != null) {
            SpenObjectBase selected = SpenPageRenderer.getSelectedObject(mPageDoc);
            if (selected != null && (mControl == null || !mControl.contains(selected))) {
                ArrayList<SpenObjectBase> objects = new ArrayList<SpenObjectBase>();
                objects.add(selected);
                openControl(objects);
            }
        }
        invalidate();
    }

    public void drawObjectList(ArrayList<SpenObjectBase> objects) {
        invalidate();
    }

    public void updateUndo(SpenPageDoc.HistoryUpdateInfo[] infos) {
        closeControl();
        invalidate();
    }

    public void updateRedo(SpenPageDoc.HistoryUpdateInfo[] infos) {
        closeControl();
        invalidate();
    }

    /**
     * Gives the list of selected objects (or null) as the control, unlike the pen SDK, whose
     * getControl returns a control object.
     */
    public Object getControl() {
        return mControl;
    }

    public void closeControl() {
        if (mControl == null) {
            return;
        }
        ArrayList<SpenObjectBase> objects = mControl;
        mControl = null;
        if (mContextMenu != null) {
            mContextMenu.dismiss();
            mContextMenu = null;
        }
        if (mPageDoc != null) {
            SpenPageRenderer.clearSelectedObject(mPageDoc);
        }
        if (mControlListener != null) {
            mControlListener.onClosed(objects);
        }
        if (mTextChangeListener != null && objects.get(0) instanceof SpenObjectTextBox) {
            mTextChangeListener.onFocusChanged(false);
        }
        invalidate();
    }

    private void openControl(final ArrayList<SpenObjectBase> objects) {
        closeControl();
        mControl = objects;
        mPageDoc.selectObject(objects.get(0));
        ArrayList<SpenContextMenuItemInfo> menu = new ArrayList<SpenContextMenuItemInfo>();
        boolean show = true;
        if (mControlListener != null) {
            ArrayList<Rect> rects = new ArrayList<Rect>();
            for (SpenObjectBase object : objects) {
                Rect rect = new Rect();
                object.getRect().roundOut(rect);
                rects.add(rect);
            }
            RectF first = objects.get(0).getRect();
            show = mControlListener.onCreated(objects, rects, menu, new ArrayList<Integer>(), 0,
                    new PointF(first.centerX(), first.centerY()));
        }
        if (mTextChangeListener != null && objects.get(0) instanceof SpenObjectTextBox) {
            mTextChangeListener.onFocusChanged(true);
        }
        if (show && !menu.isEmpty() && isAttachedToWindow()) {
            mContextMenu = new PopupMenu(getContext(), this);
            for (SpenContextMenuItemInfo item : menu) {
                mContextMenu.getMenu().add(Menu.NONE, item.id, Menu.NONE, item.name).setEnabled(item.enable);
            }
            mContextMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return mControlListener.onMenuSelected(objects, item.getItemId());
                }
            });
            mContextMenu.show();
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPageDoc == null) {
            return false;
        }
        if (mTouchListener != null && mTouchListener.onTouch(this, event)) {
            return true;
        }
        if (mZoomable && (event.getPointerCount() > 1 || mScaleDetector.isInProgress())) {
            mPoints = null;
            mScaleDetector.onTouchEvent(event);
            return true;
        }
        int toolType = event.getToolType(0);
        int action = mToolTypeActions.get(toolType, mToolTypeActions.get(TOOL_FINGER));
        float x = event.getX() / mZoomRatio + mPanX;
        float y = event.getY() / mZoomRatio + mPanY;
        switch (action) {
            case ACTION_STROKE:
                drawStroke(event);
                break;
            case ACTION_ERASER:
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                        || event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    erase(x, y);
                }
                break;
            case ACTION_SELECTION:
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    SpenObjectBase object = mPageDoc.findTopObjectAtPosition(-1, x, y, SELECTION_TOLERANCE);
                    if (object == null) {
                        closeControl();
                    } else {
                        ArrayList<SpenObjectBase> objects = new ArrayList<SpenObjectBase>();
                        objects.add(object);
                        openControl(objects);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void drawStroke(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPoints = new ArrayList<PointF>();
                mPressures = new ArrayList<Float>();
                mTimeStamps = new ArrayList<Integer>();
                mStrokeStart = event.getEventTime();
                addPoint(event.getX(), event.getY(), event.getPressure(), event.getEventTime());
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPoints == null) {
                    return;
                }
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addPoint(event.getHistoricalX(i), event.getHistoricalY(i),
                            event.getHistoricalPressure(i), event.getHistoricalEventTime(i));
                }
                addPoint(event.getX(), event.getY(), event.getPressure(), event.getEventTime());
                break;
            case MotionEvent.ACTION_UP:
                if (mPoints == null) {
                    return;
                }
                addPoint(event.getX(), event.getY(), event.getPressure(), event.getEventTime());
                SpenObjectStroke stroke = currentStroke();
                mPoints = null;
                mPageDoc.appendObject(stroke);
                break;
            case MotionEvent.ACTION_CANCEL:
                mPoints = null;
                break;
            default:
                break;
        }
        invalidate();
    }

    private void addPoint(float x, float y, float pressure, long time) {
        mPoints.add(new PointF(x / mZoomRatio + mPanX, y / mZoomRatio + mPanY));
        mPressures.add(pressure);
        mTimeStamps.add((int) (time - mStrokeStart));
    }

    private SpenObjectStroke currentStroke() {
        float[] pressures = new float[mPressures.size()];
        int[] timeStamps = new int[mTimeStamps.size()];
        for (int i = 0; i < pressures.length; i++) {
            pressures[i] = mPressures.get(i);
            timeStamps[i] = mTimeStamps.get(i);
        }
        SpenObjectStroke stroke = new SpenObjectStroke(mPenInfo.name,
                mPoints.toArray(new PointF[mPoints.size()]), pressures, timeStamps);
        stroke.setPenSize(mPenInfo.size);
        stroke.setColor(mPenInfo.color);
        return stroke;
    }

    /** Removes each stroke that passes within the eraser's radius of (x, y). */
    private void erase(float x, float y) {
        for (SpenObjectBase object : mPageDoc.getObjectList()) {
            if (!(object instanceof SpenObjectStroke)) {
                continue;
            }
            SpenObjectStroke stroke = (SpenObjectStroke) object;
            float reach = mRemoverInfo.size / 2 + stroke.getPenSize() / 2;
            PointF[] points = stroke.getPoints();
            for (int i = 0; i < points.length; i++) {
                PointF a = points[i];
                PointF b = points[Math.min(i + 1, points.length - 1)];
                if (distanceToSegment(x, y, a, b) <= reach) {
                    mPageDoc.removeObject(stroke);
                    break;
                }
            }
        }
        invalidate();
    }

    private static float distanceToSegment(float x, float y, PointF a, PointF b) {
        float dx = b.x - a.x;
        float dy = b.y - a.y;
        float lengthSquared = dx * dx + dy * dy;
        float t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, ((x - a.x) * dx + (y - a.y) * dy) / lengthSquared));
        return (float) Math.hypot(x - (a.x + t * dx), y - (a.y + t * dy));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPageDoc != null) {
            drawView(canvas, true);
        }
    }

    private void drawView(Canvas canvas, boolean withBackground) {
        canvas.save();
        canvas.scale(mZoomRatio, mZoomRatio);
        canvas.translate(-mPanX, -mPanY);
        SpenPageRenderer.draw(canvas, mPageDoc, withBackground);
        if (mPoints != null) {
            SpenPageRenderer.draw(canvas, currentStroke());
        }
        if (mControl != null) {
            Paint frame = new Paint();
            frame.setStyle(Paint.Style.STROKE);
            frame.setColor(Color.BLUE);
            frame.setStrokeWidth(2 / mZoomRatio);
            frame.setPathEffect(new DashPathEffect(new float[]{8, 8}, 0));
            for (SpenObjectBase object : mControl) {
                canvas.drawRect(object.getRect(), frame);
            }
        }
        canvas.restore();
    }

    /**
     * The whole page with its background at ratio times its size; null without a page.
     */
    public Bitmap capturePage(float ratio, int option) {
        // The option argument is ignored and the whole page with its background is always drawn,
        // unlike the pen SDK, where the option chooses what the capture includes.
        if (mPageDoc == null) {
            return null;
        }
        int width = Math.max(1, Math.round(mPageDoc.getWidth() * ratio));
        int height = Math.max(1, Math.round(mPageDoc.getHeight() * ratio));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(ratio, ratio);
        SpenPageRenderer.draw(canvas, mPageDoc, true);
        return bitmap;
    }

    /**
     * What the view shows now (without the page background if asked); null before layout.
     */
    public Bitmap captureCurrentView(boolean withBackground) {
        if (mPageDoc == null || getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawView(new Canvas(bitmap), withBackground);
        return bitmap;
    }

    public void close() {
        closeControl();
        mPageDoc = null;
        mTouchListener = null;
        mPenChangeListener = null;
        mRemoverChangeListener = null;
        mSelectionChangeListener = null;
        mColorPickerListener = null;
        mTextChangeListener = null;
        mControlListener = null;
    }

    private static boolean same(SpenSettingPenInfo a, SpenSettingPenInfo b) {
        return a.color == b.color && a.size == b.size && a.isCurvable == b.isCurvable
                && a.sizeLevel == b.sizeLevel && equal(a.name, b.name) && equal(a.advancedSetting, b.advancedSetting);
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    static SpenSettingPenInfo copy(SpenSettingPenInfo info) {
        SpenSettingPenInfo copy = new SpenSettingPenInfo();
        copy.name = info.name;
        copy.color = info.color;
        copy.size = info.size;
        copy.advancedSetting = info.advancedSetting;
        copy.isCurvable = info.isCurvable;
        copy.sizeLevel = info.sizeLevel;
        return copy;
    }

    static SpenSettingTextInfo copy(SpenSettingTextInfo info) {
        SpenSettingTextInfo copy = new SpenSettingTextInfo();
        copy.color = info.color;
        copy.size = info.size;
        copy.bgColor = info.bgColor;
        copy.style = info.style;
        copy.font = info.font;
        return copy;
    }
}
