/*
 * Implements a drawing surface as a custom view. Touch events build TabletObject lines, shapes,
 * free strokes, markers, images and text, keep them in m_objList, and paint them into the
 * offscreen bitmap m_bitmapDraw; onDraw then copies that bitmap to the screen. On ACTION_DOWN the
 * bitmap is saved into m_pixelData, and each move or release restores it before drawing the object
 * again, so a live preview does not pile up copies. Undo and Redo step through m_objHistoryList
 * using unredoIndex and repaint everything. getDrawData serializes the list to JSON, and the
 * capture methods crop or scale the rendered picture.
 */
package kr.co.valnero.smartechart.Control.TabletControl;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.input.InputManager;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Control.Pen.InsertTextObject;
import kr.co.valnero.smartechart.Control.Pen.TextStylePicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the InsertTextObject callback for TextStylePicker. The picker gets this view, and the
 * chosen text and style come back through insertTextObject, which routes to addText or editText.
 */
public class Tablet extends View implements InsertTextObject{
    /**
     * When false, onTouchEvent reports every event as handled and does nothing with it, which
     * freezes the drawing without disabling the view.
     */
    private boolean touchable = true;
    private boolean hasPenInput = false;
    /**
     * Scale ratio chosen by setCanvasBitmapResize for its background picture. When it is nonzero,
     * drawSavedObj uses it for both axes instead of working a ratio out from m_oriWidth and
     * m_oriHeight.
     */
    private float backrate = 0;
    private VelocityTracker mVelocityTracker = null;

    /**
     * These values are stored as each TabletObject's type and written as the "kind" field by
     * getDrawData, so renumbering them changes how saved drawings are read back.
     */
    public static final int kMenuLine           = 0;		    // 직선
    public static final int kMenuFreeLine       = 1;            // 프리라인
    public static final int kMenuRectangle      = 2;		    // 사각형
    public static final int kMenuEllipse        = 3;	        // 원
    public static final int kMenuImage		    = 4;		    // 그림
    public static final int kMenuText		    = 5;		    // 글자
    public static final int kMenuMarker		    = 6;		    // 형광펜
    public static final int kMenuEraser		    = 7;		    // 지우기
    public static final int kMenuSelect         = 8;            // 선택


    /**
     * kMenuWidth1 is the starting line width that init gives m_nLineWidth.
     */
    public static final float kMenuWidth1		= 2.0f;         // 선 넘버 1
    public static final float kMenuWidth2		= 4.0f;         // 선 넘버 2
    public static final float kMenuWidth3		= 6.0f;         // 선 넘버 3

    public static final int kDistance		    = 80;	        // 선택판정 거리

    /**
     * Picks the branch taken by onEventActionDown, onEventActionMove and onEventActionUp.
     * setLastDrawKind can restore it from the newest object in the list.
     */
    private int m_menuKind;	        // Menu 종류

    /**
     * Size of every bitmap built by the setCanvasBitmap variants and by getBitmapFromView; init
     * sets 600 by 717. Changing these public fields affects the surface only after the next
     * setCanvasBitmap call, and the capture methods clamp crops to them.
     */
    public int deviceMaxWidth;
    public int deviceMaxHeight;
    private int m_clrBack;		    // 백그라운드 색상
    private int m_clrLine;		    // Line Color
    /**
     * Colour for new or edited text. It is set only through insertTextObject and applied by
     * addText and editText, separately from the line colour m_clrLine.
     */
    private int m_clrText;          // Text Color
    /**
     * Colour given to a marker stroke at ACTION_DOWN. It replaces the line colour that was just
     * set on the object and is also loaded into m_MarkerPaint for the live preview.
     */
    private int m_clrMarker;        // Marker Color
    private float  m_nLineWidth;    // Line Width
    private float  m_nTextSize;     //Text Size
    private boolean m_nTextBold;    //Bold
    private boolean m_nTextItalic;  //Italic
    private boolean m_nTextUnderLine;   //Underline

    /**
     * The object being drawn, dragged, resized or edited. The touch handlers, addText, editText
     * and addHistoryList all act on it, and it is null after clearView, recycleView or detach
     * until the next press creates or selects one.
     */
    private TabletObject	m_objCurr;	    // currently edited obejct

    /**
     * Paint order is list order, so index 0 is drawn first and ends up at the bottom. selectedObj
     * returns the first hit, which is the lowest object under the finger.
     */
    private ArrayList<TabletObject>   m_objList;// 그린 경로를 저장할 ArrayList

    /**
     * Used for lines, shapes and images and also to blit background bitmaps. onDetachedFromWindow
     * sets it to null, which the committed branches detect before calling initPaint.
     */
    private Paint      m_Paint;			// 캔버스에 그리는데 사용하는 Paint
    /**
     * Fixed 40-pixel stroke. Each marker draw sets its colour first and then alpha 100 out of 255,
     * which makes the stroke translucent.
     */
    private Paint      m_MarkerPaint;
    /**
     * Shared by every text object. The typeface chosen by the latest addText or editText therefore
     * applies to all text on the next full repaint.
     */
    private Paint      m_TextPaint;
    /**
     * Base picture drawn at 0,0 before the objects on every full repaint. It is replaced and
     * recycled by each setCanvasBitmap variant.
     */
    private Bitmap     m_bitmapBackground;
    /**
     * Each entry is a before/after pair: {copy, null} for an added object, {null, object} for an
     * erased one, and {pre-move copy, object} for a move or resize. unredoIndex points at the last
     * entry applied.
     */
    private ArrayList<TabletObject[]> m_objHistoryList;

    /**
     * Mutable RGB_565 bitmap that m_Canvas draws into and onDraw copies to the screen.
     */
    private Bitmap     m_bitmapDraw;
    private Canvas     m_Canvas;

    private float	m_StartX;		    // 그리는 시작 X 좌표
    private float	m_StartY;		    // 그리는 시작 Y 좌표
    private float   m_StopX;
    private float   m_StopY;
    private int     m_LineCount;        // 포인트 카운트

    /**
     * Becomes true when a select-mode release lands on an object. The next press and release then
     * treat the gesture as a drag of m_objCurr; setDrawKind clears it.
     */
    private boolean	m_Moving;	        // 개체 이동중 여부
    /**
     * Set when a select-mode press dismisses the current selection. The following release then
     * repaints the whole canvas, which removes the selection outline.
     */
    private boolean m_Redraw;
    /**
     * Resize flags, set at a select-mode press on an image's resize point and read and cleared at
     * the release. Only the first true flag is applied.
     */
    private boolean m_ResizeTop;
    private boolean m_ResizeBottom;
    private boolean m_ResizeLeft;
    private boolean m_ResizeRight;
    /**
     * When true, the eraser removes every object that meets the rectangle from selectX,selectY to
     * the release point instead of the single object under the finger, and ACTION_MOVE outlines
     * that rectangle.
     */
    private boolean m_SelectErase;

    private boolean m_ContinueSave;
    private boolean m_ApplyScale;
    /**
     * Scale factors worked out by drawSavedObj; they are 1 when no scaling applies.
     */
    float m_ScaleFactorW = 1;
    float m_ScaleFactorH = 1;

    /**
     * Snapshot of m_bitmapDraw taken at ACTION_DOWN. Move and release restore it so a stroke or
     * shape in progress is redrawn over clean pixels each time.
     */
    private IntBuffer	m_pixelData;
    /**
     * Canvas size that the saved objects were drawn at, given through setOriWidth and
     * setOriHeight. A width of 0 tells drawSavedObj not to scale.
     */
    int m_oriWidth = 0;
    int m_oriHeight = 0;
    /**
     * Press point stored at a select-mode ACTION_DOWN. The release measures the drag offset from
     * it and then resets it to 0.
     */
    float selectX;
    float selectY;

    /**
     * Index in m_objList of the last hit found by selectedObj, or -1. The select release uses it
     * to decide whether to pull the object out before appending it again.
     */
    int selectIndex = -1;
    /**
     * Position of the newest history entry that is in effect; -1 means nothing to undo. New
     * records trim everything after it.
     */
    int unredoIndex = -1;

    Context m_Context;

    /**
     * In tablet mode getResizingBitmap stretches pictures to the exact size, and drawSavedObj uses
     * the width factor for the height too.
     */
    private boolean m_TabletMode = false;

    /**
     * RGB_565 has no alpha channel, so the canvas bitmaps are opaque and each pixel takes two
     * bytes.
     */
    public static final Bitmap.Config defBitmapConfig = Bitmap.Config.RGB_565;

    /**
     * All three constructors keep the context and run init, which also builds the first blank
     * canvas.
     */
    public Tablet(Context context) {
        super(context);
        m_Context = context;
        init();
    }

    public Tablet(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_Context = context;
        init();
    }

    public Tablet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_Context = context;
        init();
    }

    private void init(){

        // On API 23 and later, any input device whose name contains "pen" turns on hasPenInput, which
        // makes onTouchEvent drop finger touches.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            InputManager inputManager = (InputManager) m_Context.getSystemService(Context.INPUT_SERVICE);
            int[] inputDevices = inputManager.getInputDeviceIds();
            for (int i = 0; i < inputDevices.length; i++)
            {
                InputDevice device = inputManager.getInputDevice(inputDevices[i]);
                if (device.getName().toLowerCase().contains("pen"))
                {
                    hasPenInput = true;
                }
            }
        }

        setFocusable(true);
        setFocusableInTouchMode(true);

        // Default canvas size used for the first setCanvasBitmap call at the end of init. Callers
        // change these fields and then rebuild the surface.
        deviceMaxWidth = 600;
        deviceMaxHeight = 717;

        m_menuKind = kMenuFreeLine;
        m_clrBack = Color.WHITE;
        m_clrLine = Color.BLACK;
        m_nLineWidth = Tablet.kMenuWidth1;
        // Default text size in pixels, copied to each new text object and to m_TextPaint.
        m_nTextSize = 50;
        m_Canvas = new Canvas();
        m_Paint = new Paint();
        m_MarkerPaint = new Paint();
        m_TextPaint = new Paint();
        m_bitmapBackground = null;

        m_pixelData = null;
        m_objList = new ArrayList<TabletObject>();
        m_objHistoryList = new ArrayList<TabletObject[]>();

        m_Paint.setAntiAlias(true);
        m_Paint.setDither(true);
        m_Paint.setStyle(Paint.Style.STROKE);
        m_Paint.setStrokeJoin(Paint.Join.ROUND);
        m_Paint.setStrokeCap(Paint.Cap.ROUND);
        m_Paint.setColor(m_clrLine);
        m_Paint.setStrokeWidth(m_nLineWidth);

        m_MarkerPaint.setAntiAlias(true);
        m_MarkerPaint.setDither(true);
        m_MarkerPaint.setStyle(Paint.Style.STROKE);
        m_MarkerPaint.setStrokeJoin(Paint.Join.ROUND);
        m_MarkerPaint.setStrokeCap(Paint.Cap.ROUND);
        m_MarkerPaint.setColor(m_clrLine);
        m_MarkerPaint.setStrokeWidth(40);

        m_TextPaint.setAntiAlias(true);
        m_TextPaint.setColor(m_clrLine);
        m_TextPaint.setTextSize(m_nTextSize);

        m_Moving  = false;
        m_Redraw = false;
        m_ContinueSave = false;
        // Calling this with null builds the blank white background, the draw bitmap, the canvas
        // and the pixel buffer, so touches work before any picture is supplied.
        setCanvasBitmap(m_bitmapBackground);
    }

    /**
     * Rebuilds the three paints from the current color, width and text size. It also restores
     * m_Context from getContext() if onDetachedFromWindow cleared it.
     */
    private void initPaint(){
        m_Paint = new Paint();
        m_MarkerPaint = new Paint();
        m_TextPaint = new Paint();

        m_Paint.setAntiAlias(true);
        m_Paint.setDither(true);
        m_Paint.setStyle(Paint.Style.STROKE);
        m_Paint.setStrokeJoin(Paint.Join.ROUND);
        m_Paint.setStrokeCap(Paint.Cap.ROUND);
        m_Paint.setColor(m_clrLine);
        m_Paint.setStrokeWidth(m_nLineWidth);

        m_MarkerPaint.setAntiAlias(true);
        m_MarkerPaint.setDither(true);
        m_MarkerPaint.setStyle(Paint.Style.STROKE);
        m_MarkerPaint.setStrokeJoin(Paint.Join.ROUND);
        m_MarkerPaint.setStrokeCap(Paint.Cap.ROUND);
        m_MarkerPaint.setColor(m_clrLine);
        m_MarkerPaint.setStrokeWidth(40);

        m_TextPaint.setAntiAlias(true);
        m_TextPaint.setColor(m_clrLine);
        m_TextPaint.setTextSize(m_nTextSize);

        if(m_Context == null){
            m_Context = this.getContext();
        }
    }

    @Override
    protected void onMeasure(int w_spec, int h_spec){
        int measure_width = measureWidth(w_spec);
        int measure_height = measureHeight(h_spec);

        setMeasuredDimension(measure_width, measure_height);

        super.onMeasure(w_spec, h_spec);
    }


    public void setTabletMode(boolean m_TabletMode) {
        this.m_TabletMode = m_TabletMode;
    }

    /**
     * Maps the width spec: EXACTLY gives the offered size, AT_MOST gives a fixed 100, and
     * UNSPECIFIED returns the spec int as it is.
     */
    private int measureWidth(int _w_spec){
        int result = 0;
        switch (MeasureSpec.getMode(_w_spec)) {
            case MeasureSpec.EXACTLY: {
                result = MeasureSpec.getSize(_w_spec);
                break;
            }
            case MeasureSpec.AT_MOST: {
                result = 100;
                break;
            }
            case MeasureSpec.UNSPECIFIED: {
                result = _w_spec;
                break;
            }
            default: {
                break;
            }
        }
        return result;
    }
    /**
     * Same mapping as measureWidth, except that AT_MOST gives a fixed 20.
     */
    private int measureHeight(int _h_spec){
        int result = 0;
        switch (MeasureSpec.getMode(_h_spec)) {
            case MeasureSpec.EXACTLY: {
                result = MeasureSpec.getSize(_h_spec);
                break;
            }
            case MeasureSpec.AT_MOST: {
                result = 20;
                break;
            }
            case MeasureSpec.UNSPECIFIED: {
                result = _h_spec;
                break;
            }
            default: {
                break;
            }
        }
        return result;
    }

    /**
     * Records the width the saved objects were drawn at. Call it with setOriHeight before
     * drawSavedObj so the scale can be computed.
     */
    public void setOriWidth(int width){
        m_oriWidth = width;
    }
    public void setOriHeight(int height){
        m_oriHeight = height;
    }

    public void setContinueSave(boolean continueSave) {
        m_ContinueSave = continueSave;
    }

    public boolean isTouchable() {
        return touchable;
    }

    public void setTouchable(boolean t){
        touchable = t;
    }

    public boolean isPatternUse() {
        return patternUse;
    }

    private boolean patternUse = false;


    /**
     * Keeps the caller's list object itself rather than a copy, so later drawing, erasing and undo
     * change that same list. Nothing is painted until reDrawObject or drawSavedObj runs.
     */
    public void setDrawedObjList(ArrayList<TabletObject> objArrayList){
        m_objList = objArrayList;
    }

    /**
     * Appends without painting or recording history. A null list makes this a no-op.
     */
    public  void addDrawObj(TabletObject obj){
        if(m_objList == null)	return;
        m_objList.add(obj);
    }

    /**
     * Restores the current tool from the type of the newest object. An empty or null list leaves
     * m_menuKind unchanged.
     */
    public void setLastDrawKind(){
        if(m_objList != null){
            if( m_objList.size() > 0) {
                m_menuKind = m_objList.get(m_objList.size()-1).getObjType();
            }
        }
    }

    /**
     * Returns the newest object's type, or the current tool when there are no objects.
     */
    public int getLastDrawKind(){
        if(m_objList != null){
            if( m_objList.size() > 0) {
                return m_objList.get(m_objList.size()-1).getObjType();
            }
        }
        return m_menuKind;
    }

    /**
     * Walks from the newest object back to the oldest and skips images, text and markers, so the
     * restored pen colour comes from the latest line, shape or free stroke. If there is none,
     * m_clrLine stays as it is.
     */
    public void setLastDrawColor(){
        if(m_objList != null){
            if( m_objList.size() > 0) {
                for(int i = m_objList.size()-1; i >= 0 ; i--){
                    if(m_objList.get(i).getObjType() != kMenuImage && m_objList.get(i).getObjType() != kMenuText && m_objList.get(i).getObjType() != kMenuMarker) {
                        m_clrLine = m_objList.get(i).getLineColor();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Unlike setLastDrawColor, this reads only the newest object, whatever its type, so a trailing
     * marker or text object supplies its own colour.
     */
    public int getLastDrawColor(){
        if(m_objList != null){
            if( m_objList.size() > 0) {
                return m_objList.get(m_objList.size()-1).getLineColor();
            }
        }
        return m_clrLine;
    }


    /**
     * Same backward scan as setLastDrawColor, but restoring m_nLineWidth.
     */
    public void setLastDrawWidth(){
        if(m_objList != null){
            if( m_objList.size() > 0) {
                for(int i = m_objList.size()-1; i >= 0 ; i--){
                    if(m_objList.get(i).getObjType() != kMenuImage && m_objList.get(i).getObjType() != kMenuText && m_objList.get(i).getObjType() != kMenuMarker) {
                        m_nLineWidth = m_objList.get(i).getLineWidth();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same scan as setLastDrawWidth, returning the width instead of storing it. It falls back to
     * the current width when no line, shape or free stroke exists.
     */
    public float getLastDrawWidth(){
        if(m_objList != null){
            if( m_objList.size() > 0) {
                for(int i = m_objList.size()-1; i >= 0 ; i--){
                    if(m_objList.get(i).getObjType() != kMenuImage && m_objList.get(i).getObjType() != kMenuText && m_objList.get(i).getObjType() != kMenuMarker) {
                        return m_objList.get(i).getLineWidth();
                    }
                }
            }
        }
        return m_nLineWidth;
    }

    /**
     * Clearing m_Moving means a selection made with the select tool is not dragged by the next
     * gesture of another tool.
     */
    public void setDrawKind(int _kind) {
        m_menuKind = _kind;
        m_Moving = false;
    }

    public int getDrawKind(){
        return m_menuKind;
    }

    /**
     * Only objects created afterwards pick this up; existing objects keep the colour stored on
     * them at ACTION_DOWN.
     */
    public void setDrawColor(int _clr) {
        m_clrLine = _clr;
    }
    public void setDrawMarkerColor(int _clr){
        m_clrMarker = _clr;
    }

    /**
     * Read into each new object at ACTION_DOWN. Objects already drawn keep their width.
     */
    public void setLineWidth(float _wid) {
        m_nLineWidth = _wid;
    }

    /**
     * Overrides View's version without calling super. The view's own background is left alone and
     * the value is only stored.
     */
    @Override
    public void setBackgroundColor(int _clr) {
        m_clrBack = _clr;
    }
    public void setTextSize(float size) {
        m_nTextSize = size;
    }

    /**
     * Rebuilds the drawing surface at deviceMaxWidth by deviceMaxHeight: the old bitmaps are
     * recycled, a white background and a mutable copy are made, the snapshot buffer is
     * reallocated, and a new canvas is bound. A given picture is fitted by getResizingBitmap and
     * drawn at the top-left. The objects in m_objList are not repainted, so reDrawObject or
     * drawSavedObj has to follow.
     */
    public void setCanvasBitmap(Bitmap _bitmap) {
        Log.d("View Initialize", "Tablet : setCanvasBitmap()");

        // Recycling frees the old pixel memory at once, so any bitmap obtained earlier from these
        // fields can no longer be drawn.
        if( m_bitmapDraw != null ){
            m_bitmapDraw.recycle();
            m_bitmapDraw = null;
        }

        if(m_bitmapBackground != null){
            m_bitmapBackground.recycle();
            m_bitmapBackground = null;
        }

        if( m_Canvas != null ){
            m_Canvas = null;
        }
        if( m_Canvas == null ){
            m_Canvas = new Canvas();
        }
            m_bitmapBackground = Bitmap.createBitmap(deviceMaxWidth, deviceMaxHeight, defBitmapConfig);
            m_bitmapBackground.eraseColor(Color.WHITE);
            m_bitmapDraw = m_bitmapBackground.copy(defBitmapConfig, true);
            // Holds one snapshot of m_bitmapDraw, made with it so that an early return below keeps
            // the two the same size. RGB_565 uses 2 bytes per pixel and each int is 4, so
            // width*height ints give twice the room the copy needs.
            m_pixelData = IntBuffer.allocate(deviceMaxWidth * deviceMaxHeight);
            m_pixelData.rewind();

            // Canvas 에 Bitmap 적용
            m_Canvas.setBitmap(m_bitmapDraw);

            // The scaled picture replaces the white background. Because it may be smaller than the
            // canvas, the rows or columns it does not cover stay white in m_bitmapDraw.
            if(_bitmap != null) {
                m_bitmapBackground = getResizingBitmap(_bitmap, deviceMaxWidth, deviceMaxHeight);
                if (null == m_bitmapBackground) {
                    // a recycled picture can't be used: the blank canvas stays the background
                    m_bitmapBackground = m_bitmapDraw.copy(defBitmapConfig, true);
                    return;
                }
            }

            // Only the background goes into m_bitmapDraw here; the objects are painted over it
            // later.
            m_Canvas.drawBitmap(m_bitmapBackground, 0, 0, m_Paint);

            invalidate();
    }

    /**
     * Like setCanvasBitmap, except the picture is fitted to the canvas width unless that would
     * make it taller than the canvas. With a 600x717 canvas, a 1200x1000 picture gives rateW 0.5
     * and a height of 500, which is under 717, so backrate is 0.5 and the target is 600x500. A
     * 1000x2000 picture gives a height of 1200, so backrate is rateH, about 0.3585, and the target
     * height comes to about 717. backrate is kept for drawSavedObj.
     */
    public void setCanvasBitmapResize(Bitmap _bitmap) {
        Log.d("View Initialize", "Tablet : setCanvasBitmap()");

        if( m_bitmapDraw != null ){
            m_bitmapDraw.recycle();
            m_bitmapDraw = null;
        }

        if(m_bitmapBackground != null){
            m_bitmapBackground.recycle();
            m_bitmapBackground = null;
        }

        if( m_Canvas != null ){
            m_Canvas = null;
        }
        if( m_Canvas == null ){
            m_Canvas = new Canvas();
        }

        m_bitmapBackground = Bitmap.createBitmap(deviceMaxWidth, deviceMaxHeight, defBitmapConfig);
        m_bitmapBackground.eraseColor(Color.WHITE);
        m_bitmapDraw = m_bitmapBackground.copy(defBitmapConfig, true);
        // made with m_bitmapDraw, so that an early return below keeps the two the same size
        m_pixelData = IntBuffer.allocate(deviceMaxWidth * deviceMaxHeight);
        m_pixelData.rewind();

        // Canvas 에 Bitmap 적용
        m_Canvas.setBitmap(m_bitmapDraw);

        if(_bitmap != null) {
            float imgWidth = deviceMaxWidth;
            float imgHeight = deviceMaxHeight;
            float bitmapWidth = _bitmap.getWidth();
            float bitmapHeight = _bitmap.getHeight();


            float rateW = imgWidth/bitmapWidth;
            float rateH = imgHeight/bitmapHeight;

            // The cast to int drops the fraction before the comparison, so a height just above the
            // canvas height by less than a pixel still counts as fitting.
            float tempheight = (int)(rateW * (float)_bitmap.getHeight());

            if(tempheight < imgHeight){
                backrate = rateW;
            }else{
                backrate = rateH;
            }

            m_bitmapBackground = getResizingBitmap(_bitmap, deviceMaxWidth, (int)(backrate * (float)(_bitmap.getHeight())));
            if (null == m_bitmapBackground) {
                // a recycled picture can't be used: the blank canvas stays the background
                m_bitmapBackground = m_bitmapDraw.copy(defBitmapConfig, true);
                return;
            }
        }

        m_Canvas.drawBitmap(m_bitmapBackground, 0, 0, m_Paint);

        invalidate();
    }

    /**
     * Pictures no wider than the canvas become the background unscaled, and the caller's bitmap
     * object itself is stored. The next setCanvasBitmap variant, recycleView or detach therefore
     * recycles the caller's bitmap. Wider pictures are scaled to the canvas width keeping their
     * ratio: 1200x900 on a 600-wide canvas gives rateW 0.5 and a 600x450 request.
     */
    public void setTabletCanvasBitmap(Bitmap _bitmap) {
        Log.d("View Initialize", "Tablet : setCanvasBitmap()");
        if( m_bitmapDraw != null ){
            m_bitmapDraw.recycle();
            m_bitmapDraw = null;
        }

        if(m_bitmapBackground != null){
            m_bitmapBackground.recycle();
            m_bitmapBackground = null;
        }

        if( m_Canvas != null ){
            m_Canvas = null;
        }
        if( m_Canvas == null ){
            m_Canvas = new Canvas();
        }
        m_bitmapBackground = Bitmap.createBitmap(deviceMaxWidth, deviceMaxHeight, defBitmapConfig);
        m_bitmapBackground.eraseColor(Color.WHITE);
        m_bitmapDraw = m_bitmapBackground.copy(defBitmapConfig, true);
        // made with m_bitmapDraw, so that an early return below keeps the two the same size
        m_pixelData = IntBuffer.allocate(deviceMaxWidth * deviceMaxHeight);
        m_pixelData.rewind();

        // Canvas 에 Bitmap 적용
        m_Canvas.setBitmap(m_bitmapDraw);

        if(_bitmap != null) {
            if(_bitmap.getWidth() <= deviceMaxWidth) {
                m_bitmapBackground = _bitmap;
            }else {
                float imgWidth = deviceMaxWidth;
                float bitmapWidth = _bitmap.getWidth();

                float rateW = imgWidth / bitmapWidth;

                m_bitmapBackground = getResizingBitmap(_bitmap, deviceMaxWidth,
                        (int) (rateW * (float) (_bitmap.getHeight())));
            }
            if (null == m_bitmapBackground) {
                // a recycled picture can't be used: the blank canvas stays the background
                m_bitmapBackground = m_bitmapDraw.copy(defBitmapConfig, true);
                return;
            }
        }

        m_Canvas.drawBitmap(m_bitmapBackground, 0, 0, m_Paint);

        invalidate();
    }

    /**
     * Empties the object list and the history and repaints only the background. m_objHistoryList
     * is left null: the next addHistoryList creates it again, while addRemoveHistoryList and the
     * one-argument addHistoryList return early until then.
     */
    public void clearView() {

        if(m_objList  != null && m_objList.size() > 0 ) {
            m_objList.removeAll(m_objList);
        }
        if(m_objHistoryList != null && m_objHistoryList.size() > 0 ) {
            m_objHistoryList.removeAll(m_objHistoryList);
        }
        m_objCurr = null;
        m_objHistoryList = null;
        // White goes down first because a fitted background may not cover the whole canvas.
        // Without it, strokes outside the picture's area would stay visible.
        m_Canvas.drawColor(Color.WHITE);
        m_Canvas.drawBitmap(m_bitmapBackground, 0, 0, m_Paint);
        m_Moving = false;
        m_Redraw = false;
        unredoIndex = -1;
        invalidate();
    }

    /**
     * Frees both bitmaps and empties the lists, but does not rebuild anything. m_bitmapDraw is
     * null afterwards, so onDraw and every drawing path need a setCanvasBitmap call first.
     */
    public void recycleView() {
        if(m_bitmapBackground != null && !m_bitmapBackground.isRecycled()) {
            m_bitmapBackground.recycle();
        }
        if(m_bitmapDraw != null && !m_bitmapDraw.isRecycled()) {
            m_bitmapDraw.recycle();
        }
        if(m_objList.size() > 0 ) {
            m_objList.removeAll(m_objList);
        }
        if(m_objHistoryList != null && m_objHistoryList.size() > 0 ) {
            m_objHistoryList.removeAll(m_objHistoryList);
        }

        m_objCurr = null;
        unredoIndex = -1;
        m_bitmapBackground = null;
        m_bitmapDraw = null;
        m_Moving = false;
        m_Redraw = false;
        System.gc();
    }

    /**
     * In tablet mode the picture is stretched to exactly width by height. Otherwise one ratio is
     * chosen so the result fits inside the box while keeping its shape. A 1000x2000 source into
     * 600x717 compares 717/600 = 1.195 with 2.0 and takes 717/2000, giving 358x717. A 1200x1000
     * source into 600x400 compares 1.5 with 1.2 and takes 400/1000, giving 480x400.
     */
    private Bitmap getResizingBitmap(Bitmap bitmap, int width, int height) {
        float _newWidth = (float) width;
        float _newHeight = (float) height;

        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();

        if(m_TabletMode){
            return  Bitmap.createScaledBitmap(bitmap, width, height, true);
        }

        float newAspectRatio = 0;
        float orginalAspectRatio = 0;
        float resizeRatio = 1;

        // Both ratios are expressed as long side over short side of the source's orientation, so
        // the comparison asks whether the box is more elongated than the picture along that axis.
        if (bitmapWidth > bitmapHeight) {
            newAspectRatio = _newWidth / _newHeight;
            orginalAspectRatio = bitmapWidth / bitmapHeight;
        } else {
            newAspectRatio = _newHeight / _newWidth ;
            orginalAspectRatio = bitmapHeight / bitmapWidth;
        }

        if (newAspectRatio > orginalAspectRatio) {
            if (bitmapWidth > bitmapHeight) {
                resizeRatio = _newHeight / bitmapHeight;
            } else {
                resizeRatio = _newWidth / bitmapWidth;
            }
        } else {
            if (bitmapWidth > bitmapHeight) {
                resizeRatio = _newWidth / bitmapWidth;
            } else {
                resizeRatio =  _newHeight / bitmapHeight;
            }
        }

        int resizeWidth = (int) (bitmapWidth * resizeRatio);
        int resizeHeight = (int) (bitmapHeight * resizeRatio);

        // When the width already matches, the bitmap is still scaled to the fitted size.
        if (bitmap.getWidth() == _newWidth) {
            return Bitmap.createScaledBitmap(bitmap, resizeWidth, resizeHeight, true);
        } else {
            // A recycled source gives null, which each caller treats as "keep the blank canvas as
            // the background".
            if(bitmap.isRecycled()){
                return null;
            }
            return Bitmap.createScaledBitmap(bitmap, resizeWidth, resizeHeight, true);
        }
    }

    /**
     * Paints every listed object over the current canvas without clearing it first, so it pairs
     * with a setCanvasBitmap call that has just laid down the background. Running it twice draws
     * translucent markers twice and makes them darker.
     */
    public void reDrawObject() {
        if(m_objList == null || m_objList.size() == 0) return;

        // 리스트에 있는 command들을 적용합니다.
        for(TabletObject obj : m_objList){
            if(obj.getObjType() == kMenuMarker){
                m_MarkerPaint.setColor(obj.getLineColor());
                // setColor replaces the paint's alpha with the colour's own alpha, so the
                // translucency has to be set again after every colour change.
                m_MarkerPaint.setAlpha(100);
                obj.draw(m_Canvas, m_MarkerPaint);
            }else if(obj.getObjType() == kMenuText){
                obj.draw(m_Canvas, m_TextPaint);
            }else{
                obj.draw(m_Canvas, m_Paint);
            }
        }
        invalidate();
    }

    /**
     * Tears down bitmaps, canvas, lists, paints and context when the view leaves its window; hiding
     * the view keeps them. The paint checks at ACTION_DOWN and ACTION_UP rebuild the paints through
     * initPaint(), but the bitmaps and the canvas need setCanvasBitmap again.
     */
    @Override
    public void onDetachedFromWindow() {
        if(m_bitmapBackground != null && !m_bitmapBackground.isRecycled()) {
            m_bitmapBackground.recycle();
        }
        if(m_bitmapDraw != null && !m_bitmapDraw.isRecycled()) {
            m_bitmapDraw.recycle();
        }
        if(m_objList.size() > 0) {
            m_objList.removeAll(m_objList);
        }
        if(m_objHistoryList != null && m_objHistoryList.size() > 0 ) {
            m_objHistoryList.removeAll(m_objHistoryList);
        }
        m_objCurr = null;
        m_bitmapBackground = null;
        m_bitmapDraw = null;
        m_Canvas = null;
        m_Paint = null;
        m_TextPaint = null;
        m_Context = null;
        System.gc();
        super.onDetachedFromWindow();
    }

    /**
     * Copies the offscreen bitmap; every change to the drawing reaches the screen only through
     * invalidate and this copy.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(m_bitmapDraw, 0, 0, m_Paint);
        super.onDraw(canvas);
    }

    /**
     * The picker is given this view as its callback. Its result arrives later through
     * insertTextObject, which acts on m_objCurr, so m_objCurr has to still be the text object in
     * question when that happens.
     */
    private void showTextInputAlert(String text){
        TextStylePicker tsp = new TextStylePicker(m_Context, this, text);
        tsp.show();
    }

    /**
     * Dispatches on getAction(), so secondary-pointer actions, whose codes carry a pointer index,
     * fall to the default branch and return false. ACTION_CANCEL is consumed without resetting any
     * drawing state.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event){
        if(!touchable){
            return true;
        }
        // 펜 입력 장치가 있으면 손가락 터치는 무시
        if( hasPenInput && event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER ){
            return true;
        }
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onEventActionDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onEventActionMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onEventActionUp(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * For the drawing tools, this creates m_objCurr with the first point, copies the current
     * colour and width onto it, snapshots the canvas and draws the first preview. Text and select
     * presses instead pick an existing object or set up a gesture that the release completes.
     */
    private void onEventActionDown(MotionEvent event){
        boolean committed = false;

        float mx = event.getX();
        float my = event.getY();

        switch (m_menuKind) {
            case kMenuEllipse:
                m_objCurr = new TabletObject(kMenuEllipse);
                m_objCurr.setStartPos(mx, my);
                committed = true;
                break;
            case kMenuRectangle:
                m_objCurr = new TabletObject(kMenuRectangle);
                m_objCurr.setStartPos(mx, my);
                committed = true;
                break;
            case kMenuLine:
                m_objCurr = new TabletObject(kMenuLine);
                m_objCurr.setStartPos(mx, my);
                committed = true;
                break;
            case kMenuFreeLine:
                m_Moving = false;
                m_Redraw = false;
                m_objCurr = new TabletObject(kMenuFreeLine);
                m_objCurr.addFreeLine(mx, my);
                committed = true;
                break;
            case kMenuMarker:
                m_Moving = false;
                m_Redraw = false;
                m_objCurr = new TabletObject(kMenuMarker);
                m_objCurr.addFreeLine(mx, my);
                committed = true;
                break;
            case kMenuEraser:
                m_Moving = false;
                m_Redraw = false;
                break;
            case kMenuImage:
                m_Moving = false;
                m_Redraw = false;
                m_objCurr = new TabletObject(kMenuImage);
                m_objCurr.setStartPos(mx, my);
                committed = true;
                break;
            case kMenuText:
                // Pressing on existing text selects it and opens the picker with its current text;
                // the release then returns early because the object is marked selected. Pressing
                // anywhere else starts a new text object, which gets its position at the release.
                TabletObject selected = selectedObj(mx, my);
                if(selected != null && selected.getObjType() == kMenuText) {
                    m_objCurr = selected;
                    m_objCurr.setSelected(true);
                    showTextInputAlert(m_objCurr.getText());
                }else{
                    m_Moving = false;
                    m_Redraw = false;
                    m_objCurr = new TabletObject(kMenuText);
                    m_objCurr.setLineColor(m_clrLine);
                    m_objCurr.setTextSize(m_nTextSize);
                }
                break;
            case kMenuSelect:
                // m_Moving is true only after an earlier release selected an object. A press off
                // every object ends that selection, and m_Redraw makes the next release repaint
                // without the outline.
                if(m_Moving) {
                    if(selectedObj(event.getX(), event.getY()) == null){
                        m_Moving = false;
                        m_objCurr.setSelected(false);
                        m_Redraw = true;
                        return;
                    }
                    // A press on one of an image's resize points turns this gesture into a resize
                    // of that edge instead of a move.
                    if(m_objCurr.getObjType() == kMenuImage) {
                        String point = m_objCurr.isResizePointExist(mx, my);
                        if (point != "") {
                            switch (point) {
                                case "TOP":
                                    m_Moving = false;
                                    m_ResizeTop = true;
                                    break;
                                case "BOTTOM":
                                    m_Moving = false;
                                    m_ResizeBottom = true;
                                    break;
                                case "LEFT":
                                    m_Moving = false;
                                    m_ResizeLeft = true;
                                    break;
                                case "RIGHT":
                                    m_Moving = false;
                                    m_ResizeRight = true;
                                    break;
                                default:
                                    m_ResizeTop = false;
                                    m_ResizeBottom = false;
                                    m_ResizeLeft = false;
                                    m_ResizeRight = false;
                                    break;
                            }
                        }
                    } else if(m_objCurr.getObjType() == kMenuText){
                        // Pressing the edit point of a selected text object reopens the picker
                        // while the object stays selected.
                        boolean onEditPoint = m_objCurr.isTextEditPointExist(mx, my);
                        if(onEditPoint){
                            showTextInputAlert(m_objCurr.getText());
                        }
                    }
                    // The press point is the anchor from which the release measures how far the
                    // object was dragged.
                    selectX = mx;
                    selectY = my;
                }
                break;
        }

        if (committed) {
            // The paints are null after onDetachedFromWindow, and initPaint rebuilds them from the
            // stored colour, width and size.
            if(m_Paint == null){
                initPaint();
            }
            // set the attributes to the current objct.
            m_objCurr.setLineColor(m_clrLine);
            m_objCurr.setLineWidth(m_nLineWidth);

            // The snapshot is taken before the first preview is drawn, so move and release can
            // return to the canvas as it was before this object. copyPixelsToBuffer advances the
            // buffer position, and the rewind sets it back so the next copy starts at the first
            // pixel.
            m_bitmapDraw.copyPixelsToBuffer(m_pixelData);
            m_pixelData.rewind();
            // Marker strokes take the marker colour, replacing the line colour set just above.
            if(m_objCurr.getObjType() == kMenuMarker){
                m_objCurr.setLineColor(m_clrMarker);

                m_MarkerPaint.setColor(m_clrMarker);
                m_MarkerPaint.setAlpha(100);
                m_objCurr.draw(m_Canvas, m_MarkerPaint);
            }else{
                m_objCurr.draw(m_Canvas, m_Paint);
            }
            invalidate();
        }
    }

    /**
     * For free lines and markers, this appends every sample the event has batched since the last
     * one as well as the current point. It then restores the press-time snapshot and redraws the
     * whole stroke, so fast movement keeps all its points and the preview is drawn once.
     */
    private void onEventActionMove(MotionEvent event){
        float mx = event.getX();
        float my = event.getY();
        boolean committed = false;

        switch (m_menuKind) {
            case kMenuFreeLine:
            case kMenuMarker:
                committed = true;
                if(m_objCurr == null) return;

                final int historySize = event.getHistorySize();
                for (int i = 0; i < historySize; i++) {
                    float historicalX = event.getHistoricalX(i);
                    float historicalY = event.getHistoricalY(i);
                    m_objCurr.addFreeLine(historicalX, historicalY);
                }

                m_objCurr.addFreeLine(mx, my);
                break;
            case kMenuEraser:
                if(m_SelectErase){
                    // The rectangle is drawn straight onto the canvas with no snapshot restore, so
                    // its outline stays until the release repaints everything.
                    m_Canvas.drawRect(selectX, selectY, event.getX(), event.getY(), m_Paint);
                }
                break;
            case kMenuSelect:
                if(m_objCurr == null) return;
                break;
        }
        if (committed) {
            if(m_objCurr == null) return;

            m_bitmapDraw.copyPixelsFromBuffer(m_pixelData);
            m_pixelData.rewind();

            if(m_objCurr.getObjType() == kMenuMarker) {
                m_objCurr.draw(m_Canvas, m_MarkerPaint);
            }else{
                m_objCurr.draw(m_Canvas, m_Paint);
            }
            invalidate();
        }
    }
    /**
     * For the drawing tools, this records the final point, restores the snapshot, draws the
     * finished object once, appends it and records history. For select it ends a drag, a resize or
     * a tap; for the eraser it removes objects; for text it places a new object and opens the
     * picker.
     */
    private void onEventActionUp(MotionEvent event){
        boolean committed = false;

        switch (m_menuKind) {
            case kMenuEllipse:
            case kMenuRectangle:
            case kMenuLine:
                committed = true;
                if(m_objCurr == null) return;
                m_objCurr.setEndPos(event.getX(), event.getY());
                break;
            case kMenuFreeLine:
            case kMenuMarker:
                committed = true;
                if(m_objCurr == null) return;
                m_objCurr.addFreeLine(event.getX(), event.getY());
                break;
            case kMenuText:
                if(m_objCurr.getSelected()) return;
                m_objCurr.setStartPos(event.getX(), event.getY());
                showTextInputAlert("");
                break;
            case kMenuEraser:
                removeSelectedObj(event.getX(), event.getY());
                break;
            case kMenuSelect:
                // Drag of an image or text: history first saves a copy of the object before it
                // moves. The offset from the start corner to the press point is then kept at the
                // release point. With start (100,100), end (300,200), press (150,120) and release
                // (250,220), sx and sy are 50 and 20, the new start is (200,200) and the new end
                // is (400,300).
                if (m_Moving) {
                    if (m_objCurr.getObjType() == kMenuImage || m_objCurr.getObjType() == kMenuText) {
                        //얘는 이전 오브젝트 이동을 위한 객체
                        addHistoryList();
                        //얘는 이전 오브젝트의 전체 너비와 높이
                        float w = m_objCurr.getEndPos().x - m_objCurr.getStartPos().x;
                        float h = m_objCurr.getEndPos().y - m_objCurr.getStartPos().y;

                        float sx = selectX - m_objCurr.getStartPos().x;
                        float sy = selectY - m_objCurr.getStartPos().y;

                        m_objCurr.setStartPos(event.getX()-sx, event.getY()-sy);
                        m_objCurr.setEndPos(event.getX()-sx+w, event.getY()-sy+h);

                        selectX = 0;
                        selectY = 0;
                        committed = true;
                    } else if (m_objCurr.getObjType() == kMenuFreeLine || m_objCurr.getObjType() == kMenuMarker) {
                        if(m_objCurr.getPointCount() > 0) {
                            addHistoryList();
                            // Free strokes are moved by shifting every point by release minus
                            // press. A press at (10,10) and release at (40,30) adds (30,20) to
                            // each point. The points are gathered first because clearFreeLinePoint
                            // empties the object before they are re-added.
                            ArrayList<PointF> points = new ArrayList<PointF>();
                            //Add old line points into array
                            for (int i = 0; i < m_objCurr.getPointCount(); i++) {
                                points.add(m_objCurr.getFreeLinePoint(i));
                            }
                            //Clear old object
                            m_objCurr.clearFreeLinePoint();

                            float moveX = event.getX() - selectX;
                            float moveY = event.getY() - selectY;

                            //Add new line points into object
                            for (int j = 0; j < points.size(); j++) {
                                m_objCurr.addFreeLine(points.get(j).x + moveX, points.get(j).y + moveY);
                            }
                            selectX = 0;
                            selectY = 0;
                            committed = true;
                        }
                    }
                } else if (m_ResizeRight || m_ResizeLeft || m_ResizeTop || m_ResizeBottom) {
                    if (m_objCurr.getObjType() == kMenuImage) {
                        addHistoryList();
                        if (m_ResizeTop) {
                            m_objCurr.setStartPos(m_objCurr.getStartPos().x, event.getY());
                            committed = true;
                        } else if (m_ResizeBottom) {
                            m_objCurr.setEndPos(m_objCurr.getEndPos().x, event.getY());
                            committed = true;
                        } else if (m_ResizeLeft) {
                            m_objCurr.setStartPos(event.getX(), m_objCurr.getStartPos().y);
                            committed = true;
                        } else if (m_ResizeRight) {
                            m_objCurr.setEndPos(event.getX(), m_objCurr.getEndPos().y);
                            committed = true;
                        }
                    }
                } else {
                    //해당 좌표에 존재하는 사각형을 찾아 반환
                    m_objCurr = selectedObj(event.getX(), event.getY());
                    if (m_objCurr != null) {
                        //현재 선택된 사각형 그리기
                        m_Moving = true;

                        //경계선을 그려 선택을 표시
                        m_objCurr.drawOutline(m_Canvas);

                        //화면에 보여줌
                        invalidate();
                    } else {
                        m_Moving = false;
                        //처음에 선택한 곳에 사각형이 없을 경우 해당 백그라운드를 다시 그린다.
                        //이러한 작업이 없을 경우 선택되어있던 사각형이 테두리 선을 없애지 못한다.
                        //처음부터 엉뚱한 곳을 선택한 경우 사각형의 테두리 선이 남아있으므로..
                        //지우는 기능이 아니라 처음부터 다시 뿌려주는 기능이다.
                        if (m_Redraw) {
                            m_Canvas.drawColor(Color.WHITE);
                            m_Canvas.drawBitmap(m_bitmapBackground, 0, 0, m_Paint);

                            // 리스트에 있는 command들을 적용합니다.
                            for (TabletObject obj : m_objList) {
                                if (obj.getObjType() == kMenuMarker) {
                                    m_MarkerPaint.setColor(obj.getLineColor());
                                    m_MarkerPaint.setAlpha(100);
                                    obj.draw(m_Canvas, m_MarkerPaint);
                                } else if (obj.getObjType() == kMenuText) {
                                    obj.draw(m_Canvas, m_TextPaint);
                                } else {
                                    obj.draw(m_Canvas, m_Paint);
                                }
                            }
                            invalidate();
                        }
                        m_Redraw = false;
                    }
                }
                break;
        }
        if (committed) {
            if(m_Paint == null){
                initPaint();
            }
            // Drawing tools: the restored snapshot is the canvas before this object, so the object
            // is drawn exactly once before it goes into the list.
            if(m_menuKind != kMenuSelect && m_menuKind != kMenuText){
                if(m_objCurr == null) return;

                m_bitmapDraw.copyPixelsFromBuffer(m_pixelData);
                m_pixelData.rewind();

                if(m_objCurr.getObjType() == kMenuMarker) {
                    m_objCurr.draw(m_Canvas, m_MarkerPaint);
                }else{
                    m_objCurr.draw(m_Canvas, m_Paint);
                }

                m_objList.add(m_objCurr);
                // History is recorded after the add so that indexOf gives the object's new last
                // position, which Undo later removes.
                addHistoryList();
                invalidate();
            }else {
                // Ending a move or resize appends the object so it paints last and completes the
                // history entry begun before the change with the object as its after value. It
                // then repaints the background and every object, which also clears the old outline
                // and the object's old position.
                if(m_Moving || m_ResizeRight || m_ResizeLeft || m_ResizeTop || m_ResizeBottom) {
                    m_bitmapDraw.copyPixelsFromBuffer(m_pixelData);
                    m_pixelData.rewind();
                    // The selected object is taken out and appended, so it paints last.
                    if(selectIndex != -1) {
                        m_objList.remove(m_objCurr);
                    }
                    m_objList.add(m_objCurr);
                    addHistoryList(m_objCurr);

                    m_Canvas.drawColor(Color.WHITE);
                    m_Canvas.drawBitmap(m_bitmapBackground, 0, 0, m_Paint);

                    for(TabletObject obj : m_objList){
                        if(obj.getObjType() == kMenuMarker){
                            m_MarkerPaint.setColor(obj.getLineColor());
                            m_MarkerPaint.setAlpha(100);
                            obj.draw(m_Canvas, m_MarkerPaint);
                        }else if(obj.getObjType() == kMenuText){
                            obj.draw(m_Canvas, m_TextPaint);
                        }else{
                            obj.draw(m_Canvas, m_Paint);
                        }
                    }
                    invalidate();

                    m_Moving = false;
                    m_ResizeRight = false;
                    m_ResizeLeft = false;
                    m_ResizeTop = false;
                    m_ResizeBottom = false;

                    selectIndex = -1;
                }
            }
        }
    }

    private void addHistoryList(){
        // Stores a copy of m_objCurr as it is now, not m_objCurr itself, so a later move cannot
        // change the saved state; the copy keeps the object's list index. Entries are appended at
        // the end and unredoIndex goes up by one.
        TabletObject obj = new TabletObject(m_objCurr.getObjType());
        obj.setTextSize(m_objCurr.getTextSize());
        obj.setText(m_objCurr.getText());
        obj.setImage(m_objCurr.getImage());
        obj.setLineColor(m_objCurr.getLineColor());
        obj.setLineWidth(m_objCurr.getLineWidth());
        obj.setPreIndex(m_objList.indexOf(m_objCurr));

        if(m_objCurr.getObjType() == kMenuFreeLine || m_objCurr.getObjType() == kMenuMarker){
            for(int i = 0; i < m_objCurr.getPointCount(); i++){
                obj.addFreeLine(m_objCurr.getFreeLinePoint(i).x,m_objCurr.getFreeLinePoint(i).y);
            }
        }else{
            obj.setStartPos(m_objCurr.getStartPos().x, m_objCurr.getStartPos().y);
            obj.setEndPos(m_objCurr.getEndPos().x, m_objCurr.getEndPos().y);
        }

        if(m_objHistoryList == null) {
            m_objHistoryList = new ArrayList<TabletObject[]>();
        }

        // Trims any redo entries beyond unredoIndex before appending. With five entries and
        // unredoIndex 2 after two undos, entries 3 and 4 are dropped, the new entry becomes index
        // 3, and unredoIndex becomes 3.
        while (m_objHistoryList.size() > unredoIndex + 1) {
            m_objHistoryList.remove(m_objHistoryList.size() - 1);
        }
        m_objHistoryList.add(new TabletObject[]{obj, null});
        unredoIndex = unredoIndex + 1;
    }

    /**
     * Fills the after slot of the newest entry, which completes the {before, after} pair that the
     * no-argument version opened when the move or resize began.
     */
    private void addHistoryList(TabletObject obj){
        if(m_objHistoryList == null) return;
        m_objHistoryList.get(m_objHistoryList.size()-1)[1] = obj;
    }

    /**
     * Records an erase as {null, object} after trimming redo entries, so Undo can reinsert the
     * object at its stored index. While the history is null, as after clearView, nothing is
     * recorded.
     */
    private void addRemoveHistoryList(TabletObject obj){
        if(m_objHistoryList == null) return;

        while (m_objHistoryList.size() > unredoIndex + 1) {
            m_objHistoryList.remove(m_objHistoryList.size() - 1);
        }
        m_objHistoryList.add(new TabletObject[]{null,obj});

        unredoIndex = unredoIndex + 1;
    }

    /**
     * Scales loaded objects from the saved canvas size to this one and draws them over the current
     * canvas without clearing it. With oriWidth 1200, deviceMaxWidth 600 and backrate 0, the width
     * factor is 0.5. The height factor is also 0.5 in tablet mode or when oriHeight is under 600;
     * otherwise it is 717/oriHeight. The coordinates are changed in place, so a second call scales
     * again.
     */
    public void drawSavedObj(){

        if (m_oriWidth == 0) {
            m_ApplyScale = false;
            m_ScaleFactorW = 1;
            m_ScaleFactorH = 1;
        } else {
            if (deviceMaxWidth != m_oriWidth) {
                m_ApplyScale = true;         //scale적용 여부 판정 True면 적용
                if (backrate != 0 ) {
                    m_ScaleFactorW = backrate;        //구한 비율
                    m_ScaleFactorH = backrate;
                } else {
                    m_ScaleFactorW = (float) deviceMaxWidth / m_oriWidth;        //구한 비율 가로
                    if(m_TabletMode || m_oriHeight < 600){
                        m_ScaleFactorH = m_ScaleFactorW;
                    }else {
                        m_ScaleFactorH = (float) deviceMaxHeight / m_oriHeight;  //구한 비율 세로
                    }
                }
            } else {
                m_ApplyScale = false;
                m_ScaleFactorW = 1;
                m_ScaleFactorH = 1;
            }
        }

        if(m_ApplyScale){
            //for scale
            for(TabletObject obj : m_objList){
                if(obj.getObjType() == kMenuMarker || obj.getObjType() == kMenuFreeLine){        //펜, 형광펜인 경우
                    // ArrayList.clone is shallow, so the scaled PointF objects are the same ones
                    // the stroke held. The stroke is emptied and refilled with the scaled values.
                    ArrayList<PointF> orList = (ArrayList<PointF>)obj.getFreeLinePoints().clone();
                    obj.clearFreeLinePoint();
                    for(PointF p : orList){
                        p.x *= m_ScaleFactorW;
                        p.y *= m_ScaleFactorH;
                        obj.addFreeLine(p.x, p.y);
                    }
                }else{                                                                      //나머지
                    PointF spos = obj.getStartPos();
                    spos.x *= m_ScaleFactorW;
                    spos.y *= m_ScaleFactorH;
                    obj.setStartPos(spos.x, spos.y);

                    PointF epos = obj.getEndPos();
                    epos.x *= m_ScaleFactorW;
                    epos.y *= m_ScaleFactorH;
                    obj.setEndPos(epos.x, epos.y);
                }
            }
        }
        for(TabletObject obj : m_objList){
            if(obj.getObjType() == kMenuText){
                obj.draw(m_Canvas, m_TextPaint);
            }else if(obj.getObjType() == kMenuMarker){
                m_MarkerPaint.setColor(obj.getLineColor());
                m_MarkerPaint.setAlpha(100);
                obj.draw(m_Canvas, m_MarkerPaint);
            }else{
                obj.draw(m_Canvas, m_Paint);
            }
        }
        invalidate();
    }

    // Delete an area on this Tablet.
    private void removeSelectedObj(float x, float y) {
        if(m_objList.size() <= 0) {
            return;
        }

        // Remove an object which selected currently from the object list.
        m_Canvas.drawColor(Color.WHITE);
        m_Canvas.drawBitmap(m_bitmapBackground, 0, 0, m_Paint);

        //Select mode
        if(m_SelectErase) {
            Rect rect = new Rect((int) selectX, (int) selectY, (int) x, (int) y);
            ArrayList<TabletObject> list = new ArrayList<>();
            for (TabletObject obj : m_objList) {
                if (obj.isPointExist(rect)) {
                    //Remove area
                    list.add(obj);
                } else {
                    if(obj.getObjType() == kMenuMarker){
                        m_MarkerPaint.setColor(obj.getLineColor());
                        m_MarkerPaint.setAlpha(100);
                        obj.draw(m_Canvas, m_MarkerPaint);
                    }else if(obj.getObjType() == kMenuText){
                        obj.draw(m_Canvas, m_TextPaint);
                    }else{
                        obj.draw(m_Canvas, m_Paint);
                    }
                }
            }
            if (list.size() > 0) {
                for (TabletObject obj : list) {
                    m_objList.remove(obj);
                }
                list.clear();
            }
        }else{
            //Normal Mode
            int objIndex = -1;
            boolean isSelected = false;
            int i = 0;
            for (TabletObject obj : m_objList) {
                // i advances only until the hit is found, and the hit object is skipped by
                // continue, so objIndex is the hit's list position and every other object is still
                // drawn.
                if (!isSelected) {
                    if (obj.isPointExist(x, y)) {
                        //Select area
                        objIndex = i;
                        isSelected = true;
                        continue;
                    }
                    i++;
                }

                if(obj.getObjType() == kMenuMarker){
                    m_MarkerPaint.setColor(obj.getLineColor());
                    m_MarkerPaint.setAlpha(100);
                    obj.draw(m_Canvas, m_MarkerPaint);
                }else if(obj.getObjType() == kMenuText){
                    obj.draw(m_Canvas, m_TextPaint);
                }else{
                    obj.draw(m_Canvas, m_Paint);
                }
            }
            if(objIndex != -1) {
                m_objList.get(objIndex).setPreIndex(objIndex);
                addRemoveHistoryList(m_objList.get(objIndex));
                m_objList.remove(objIndex);
            }
        }
        invalidate();
    }

    // Select an object in this Tablet.
    private TabletObject selectedObj(float x, float y) {
        selectIndex = -1;
        int i = 0;
        for (TabletObject obj : m_objList) {
            if (obj.isPointExist(x, y)) { // 만약 선택범위 안에 포함이 있다면
                selectIndex = i;
                break;
            }
            i++;
        }
        if(selectIndex!=-1){
            m_objList.get(selectIndex).setSelected(true);
            return m_objList.get(selectIndex);
        }else return null;
    }

    /**
     * Builds a JSON array with one object per drawing element: width (the text size for text),
     * kind, colour and points, all written as strings, plus text and image. Points are x,y pairs,
     * either every free-stroke point or the start and end corners. A line from (1,2) to (3,4)
     * gives points ["1.0","2.0","3.0","4.0"]. It returns null for an empty list or a
     * JSONException.
     */
    public String getDrawData() {
        JSONArray icon = new JSONArray(); // 2,3차원 배열이 아니므로 그냥 JSONArray를 사용하자.
        JSONObject jsonObject = new JSONObject();

        JSONArray points = new JSONArray();
        JSONObject data = new JSONObject();
        if(m_objList.size() < 1) return null;
        try {
            for(int idx = 0; idx < m_objList.size(); idx++) {
                TabletObject item = m_objList.get(idx);
                int kind = item.getObjType();
                int pointCount = item.getPointCount();

                switch (kind) {
                    case kMenuText:
                        points.put(Float.toString(item.getStartPos().x));
                        points.put(Float.toString(item.getStartPos().y));
                        points.put(Float.toString(item.getEndPos().x));
                        points.put(Float.toString(item.getEndPos().y));
                        break;
                    case kMenuImage:
                        points.put(Float.toString(item.getStartPos().x));
                        points.put(Float.toString(item.getStartPos().y));
                        points.put(Float.toString(item.getEndPos().x));
                        points.put(Float.toString(item.getEndPos().y));
                        break;
                    case kMenuFreeLine:
                    case kMenuMarker:
                        for (int loop = 0; loop < pointCount; loop++) {
                            points.put(Float.toString(item.getFreeLinePoint(loop).x));
                            points.put(Float.toString(item.getFreeLinePoint(loop).y));
                        }
                        break;
                    case kMenuEllipse:
                    case kMenuRectangle:
                    case kMenuLine:
                        points.put(Float.toString(item.getStartPos().x));
                        points.put(Float.toString(item.getStartPos().y));
                        points.put(Float.toString(item.getEndPos().x));
                        points.put(Float.toString(item.getEndPos().y));
                        break;
                }
                if(item.getObjType() == kMenuText){
                    data.put("width", Float.toString(item.getTextSize()));
                }else {
                    data.put("width", Float.toString(item.getLineWidth()));
                }
                data.put("kind", Integer.toString(item.getObjType()));
                data.put("color", Integer.toString(item.getLineColor()));

                data.put("points", points);
                data.put("text", item.getText());
                if(item.getObjType() == kMenuImage){
                    data.put("image", item.getImageData());
                }else{
                    data.put("image", "");
                }

                // A fresh points array and data object per element keep each element's values out
                // of the next one.
                points = new JSONArray();
                icon.put(data);
                data = new JSONObject();
            }
            jsonObject.put("root", icon);
            // getString on a value that is not a string returns its text form, so the result is
            // the serialized array without the "root" wrapper.
            return jsonObject.getString("root");
        } catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Scales the drawn bitmap to 565 pixels wide, with its height scaled by the factor
     * ConvertUtilClass.getRate gives for the current width and 565, and encodes it as PNG. PNG is
     * lossless, so the quality value of 100 has no effect.
     */
    public byte[] getCapture(){
        Bitmap capBitmap = Bitmap.createScaledBitmap(m_bitmapDraw, 565, (int) ((float)m_bitmapDraw.getHeight()*ConvertUtilClass.getRate(m_bitmapDraw.getWidth(), 565)), false);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        capBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

        if(stream.size() < 1) return null;
        capBitmap.recycle();
        return stream.toByteArray();
    }

    /**
     * Same scaling as getCapture but returns the bitmap, which the caller then owns.
     */
    public Bitmap getCaptureBitmap() {
        return  Bitmap.createScaledBitmap(m_bitmapDraw, 565, (int) ((float) m_bitmapDraw.getHeight() * ConvertUtilClass.getRate(m_bitmapDraw.getWidth(), 565)), false);
    }

    /**
     * Returns a white bitmap with only the background picture drawn on it; the drawn objects are
     * not included. The objects' y range still sets the height in portrait: maxy plus 10 capped at
     * deviceMaxHeight, then raised to the background's size. Landscape uses the background's
     * height.
     */
    public Bitmap getBackgroundBitmap(){
        Bitmap realBitmap;

        int totalPointCount = 0;

        for(TabletObject obj : m_objList){
            int objPointCount = obj.getPointCount();
            totalPointCount += objPointCount;
        }

        // Each object gets as many slots as getPointCount reports. Free strokes fill one y per
        // point, while the other types write their start and end y into the first two slots.
        int [] vArrayPoint = new int[totalPointCount];
        int step = 0;

        for(TabletObject obj : m_objList){
            switch (obj.getObjType()){
                case kMenuFreeLine:
                case kMenuMarker:
                    for(int loop = 0; loop < obj.getPointCount(); loop++) {
                        vArrayPoint[step+loop] = (int) obj.getFreeLinePoint(loop).y;
                    }
                    break;
                case kMenuEllipse:
                case kMenuRectangle:
                case kMenuLine:
                case kMenuImage:
                case kMenuText:
                    vArrayPoint[step] = (int) obj.getStartPos().y;
                    vArrayPoint[step + 1] = (int) obj.getEndPos().y;
                    break;
            }
            step += obj.getPointCount();
        }

        // After sorting, the first and last slots hold the smallest and largest y.
        Arrays.sort(vArrayPoint);

        int miny = vArrayPoint[0];
        int maxy = vArrayPoint[vArrayPoint.length-1];

        int width = deviceMaxWidth;                             //전체 가로
        int height = (maxy+10 >= deviceMaxHeight ? deviceMaxHeight : maxy+10);  //전체 세로

        if(m_Context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            width = deviceMaxWidth;
            height = m_bitmapBackground.getHeight();
        }else{

            if(height < m_bitmapBackground.getHeight()){
                height = m_bitmapBackground.getHeight();
            }
            if(width < m_bitmapBackground.getWidth()){
                width = m_bitmapBackground.getWidth();
            }
        }
        realBitmap = Bitmap.createBitmap(width, height, defBitmapConfig);
        realBitmap.eraseColor(Color.WHITE);
        return joinImage(realBitmap, m_bitmapBackground);
    }

    //리턴된 값의 첫번째 인자에 차례대로 합쳐서 리턴한다.
    private Bitmap joinImage(Bitmap bm1, Bitmap bm2) {
        Bitmap bmOverlay = bm1;
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bm1, 0, 0, null);
        canvas.drawBitmap(bm2, 0, 0, null);
        return bmOverlay;
    }


    /**
     * Renders the view into a full-size ARGB bitmap. With true it is returned whole; otherwise a
     * band from 10 pixels above the lowest y to 10 below the highest is cut out. With miny 50,
     * maxy 400 and a height of 717, the crop starts at 40 and is 370 tall; with maxy 710 it is 677
     * tall.
     */
    public Bitmap getCaptureBitmap(boolean isAllBitmap){
        Bitmap notResizedBitmap = getBitmapFromView();

        if(notResizedBitmap.isRecycled()){
            return null;
        }

        if(isAllBitmap) {
            return notResizedBitmap;
        }else {
            int totalPointCount = 0;

            for (TabletObject obj : m_objList) {
                int objPointCount = obj.getPointCount();
                totalPointCount += objPointCount;
            }

            int[] vArrayPoint = new int[totalPointCount];
            int step = 0;

            for (TabletObject obj : m_objList) {
                switch (obj.getObjType()) {
                    case kMenuFreeLine:
                    case kMenuMarker:
                        for (int loop = 0; loop < obj.getPointCount(); loop++) {
                            vArrayPoint[step + loop] = (int) obj.getFreeLinePoint(loop).y;
                        }
                        break;
                    case kMenuEllipse:
                    case kMenuRectangle:
                    case kMenuLine:
                    case kMenuImage:
                    case kMenuText:
                        vArrayPoint[step] = (int) obj.getStartPos().y;
                        vArrayPoint[step + 1] = (int) obj.getEndPos().y;
                        break;
                }
                step += obj.getPointCount();
            }

            Arrays.sort(vArrayPoint);
            int miny = 0;
            int maxy = 0;

            if (vArrayPoint.length == 0) {
                Log.d("Error", "데이터 저장 실패. 입력된 타블렛 정보가 없습니다.");
                return null;
            } else {
                for (int i = 0; i < vArrayPoint.length; i++) {
                    if (i == 0) {
                        maxy = vArrayPoint[i];
                        miny = vArrayPoint[i];
                    } else {
                        if (maxy < vArrayPoint[i]) {
                            maxy = vArrayPoint[i];
                        }
                        if (miny > vArrayPoint[i]) {
                            miny = vArrayPoint[i];
                        }
                    }
                }
            }

            int x = 0;           //위치
            int y = (miny > 10 ? miny - 10 : 0);           //위치
            int width = deviceMaxWidth;                     //가로 길이
            int height = (maxy + 10 >= deviceMaxHeight ? deviceMaxHeight : maxy + 10) - y;  //세로길이

            return Bitmap.createBitmap(notResizedBitmap, x, y, width, height);
        }
    }

    /**
     * Crops from the top edge down to 10 pixels past whichever is lower, the drawn content or
     * usedHeight, capped at deviceMaxHeight. With usedHeight 500 and maxy 300 the height is 510;
     * with maxy 720 it is 717.
     */
    public Bitmap getCaptureBitmapFromTop(int usedHeight){
        Bitmap notResizedBitmap = getBitmapFromView();

        if(notResizedBitmap.isRecycled()){
            return null;
        }
        int totalPointCount = 0;
        for(TabletObject obj : m_objList){
            int objPointCount = obj.getPointCount();
            totalPointCount += objPointCount;
        }

        int [] vArrayPoint = new int[totalPointCount];
        int step = 0;

        for(TabletObject obj : m_objList){
            switch (obj.getObjType()){
                case kMenuFreeLine:
                case kMenuMarker:
                    for(int loop = 0; loop < obj.getPointCount(); loop++) {
                        vArrayPoint[step+loop] = (int) obj.getFreeLinePoint(loop).y;
                    }
                    break;
                case kMenuEllipse:
                case kMenuRectangle:
                case kMenuLine:
                case kMenuImage:
                case kMenuText:
                    vArrayPoint[step] = (int) obj.getStartPos().y;
                    vArrayPoint[step + 1] = (int) obj.getEndPos().y;
                    break;
            }
            step += obj.getPointCount();
        }

        Arrays.sort(vArrayPoint);

        if(vArrayPoint.length == 0){
            Log.d("Error","데이터 저장 실패. 입력된 타블렛 정보가 없습니다.");
            return null;
        }else{
            int miny = 0;
            int maxy = 0;

            for(int i = 0; i < vArrayPoint.length; i++){
                if(i == 0){
                    maxy = vArrayPoint[i];
                    miny = vArrayPoint[i];
                }else{
                    if(maxy < vArrayPoint[i]){
                        maxy = vArrayPoint[i];
                    }
                    if(miny > vArrayPoint[i]){
                        miny = vArrayPoint[i];
                    }
                }
            }

            int x = 0;           //위치
            int y = 0;           //위치
            int width = deviceMaxWidth;                     //가로 길이
            int height = (maxy >= usedHeight ? maxy : usedHeight) + 10;  //세로길이
            if(height >= deviceMaxHeight){
                height = deviceMaxHeight;
            }

            return Bitmap.createBitmap(notResizedBitmap,x,y,width, height);
        }
    }


    /**
     * Crops from the top to 10 pixels past the lowest drawn y. If that is shorter than usedRow it
     * is extended to usedRow, but not past the rendered bitmap's height. With maxy 200 the band is
     * 210; usedRow 500 makes it 500, and usedRow 800 on a 717-tall bitmap gives 717.
     */
    public Bitmap getCaptureBitmap(boolean isAllBitmap, int usedRow){
        Bitmap notResizedBitmap = getBitmapFromView();

        if(notResizedBitmap.isRecycled()){
            return null;
        }

        if(isAllBitmap){
            return notResizedBitmap;
        }else {
            int totalPointCount = 0;
            for (TabletObject obj : m_objList) {
                int objPointCount = obj.getPointCount();
                totalPointCount += objPointCount;
            }

            int[] vArrayPoint = new int[totalPointCount];
            int step = 0;

            for (TabletObject obj : m_objList) {
                switch (obj.getObjType()) {
                    case kMenuFreeLine:
                    case kMenuMarker:
                        for (int loop = 0; loop < obj.getPointCount(); loop++) {
                            vArrayPoint[step + loop] = (int) obj.getFreeLinePoint(loop).y;
                        }
                        break;
                    case kMenuEllipse:
                    case kMenuRectangle:
                    case kMenuLine:
                    case kMenuImage:
                    case kMenuText:
                        vArrayPoint[step] = (int) obj.getStartPos().y;
                        vArrayPoint[step + 1] = (int) obj.getEndPos().y;
                        break;
                }
                step += obj.getPointCount();
            }

            Arrays.sort(vArrayPoint);
            int miny = 0;
            int maxy = 0;

            if (vArrayPoint.length == 0) {
                Log.d("Error", "데이터 저장 실패. 입력된 타블렛 정보가 없습니다.");
                return null;
            } else {
                for (int i = 0; i < vArrayPoint.length; i++) {
                    if (i == 0) {
                        maxy = vArrayPoint[i];
                        miny = vArrayPoint[i];
                    } else {
                        if (maxy < vArrayPoint[i]) {
                            maxy = vArrayPoint[i];
                        }
                        if (miny > vArrayPoint[i]) {
                            miny = vArrayPoint[i];
                        }
                    }
                }
            }

            int x = 0;           //위치
            int y = 0;           //위치
            int width = deviceMaxWidth;                     //가로 길이
            int height = (maxy + 10 >= deviceMaxHeight ? deviceMaxHeight : maxy + 10) - y;  //세로길이

            int resultHeight = (height < usedRow ? (notResizedBitmap.getHeight() < usedRow ? notResizedBitmap.getHeight() : usedRow) : height);

            return Bitmap.createBitmap(notResizedBitmap, x, y, width, resultHeight);
        }
    }

    /**
     * draw runs the view's background and onDraw on a deviceMaxWidth by deviceMaxHeight ARGB_8888
     * bitmap, whatever size the view has on screen.
     */
    public Bitmap getBitmapFromView() {
        Bitmap returnedBitmap = Bitmap.createBitmap(deviceMaxWidth,deviceMaxHeight,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        draw(canvas);
        return returnedBitmap;
    }


    /**
     * Uses the view's drawing cache, which has the view's own size. With no points it returns the
     * top band as tall as the background. Otherwise it sizes the crop like getBackgroundBitmap,
     * except that landscape uses the full cache height.
     */
    public Bitmap getPICCaptureBitmap(){
        buildDrawingCache();
        Bitmap notResizedBitmap = getDrawingCache();
        if(notResizedBitmap.isRecycled()){
            return null;
        }

        int totalPointCount = 0;
        for(TabletObject obj : m_objList){
            int objPointCount = obj.getPointCount();
            totalPointCount += objPointCount;
        }

        int [] vArrayPoint = new int[totalPointCount];
        int step = 0;

        for(TabletObject obj : m_objList){
            switch (obj.getObjType()){
                case kMenuFreeLine:
                case kMenuMarker:
                    for(int loop = 0; loop < obj.getPointCount(); loop++) {
                        vArrayPoint[step+loop] = (int) obj.getFreeLinePoint(loop).y;
                    }
                    break;
                case kMenuEllipse:
                case kMenuRectangle:
                case kMenuLine:
                case kMenuImage:
                case kMenuText:
                    vArrayPoint[step] = (int) obj.getStartPos().y;
                    vArrayPoint[step + 1] = (int) obj.getEndPos().y;
                    break;
            }
            step += obj.getPointCount();
        }

        Arrays.sort(vArrayPoint);
        int miny = 0;
        int maxy = 0;

        int x = 0;           //위치
        int y = 0;           //위치

        if (vArrayPoint.length == 0) {
            return Bitmap.createBitmap(notResizedBitmap, x, y, deviceMaxWidth, m_bitmapBackground.getHeight());
        } else {
            miny = vArrayPoint[0];
            maxy = vArrayPoint[vArrayPoint.length - 1];
        }

        int width = deviceMaxWidth;                     //가로 길이
        int height = (maxy + 10 >= deviceMaxHeight ? deviceMaxHeight : maxy + 10);
        if (m_Context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = deviceMaxWidth;
            height = notResizedBitmap.getHeight();
        } else {
            if (height < m_bitmapBackground.getHeight()) {
                height = m_bitmapBackground.getHeight();
            }
            if (width < m_bitmapBackground.getWidth()) {
                width = m_bitmapBackground.getWidth();
            }
        }

        return Bitmap.createBitmap(notResizedBitmap, x, y, width, height);
    }


    /**
     * Crops the drawing cache to the y range of the drawn content with 10 pixels of margin, scales
     * it to 565 pixels wide, and returns PNG bytes. It returns null when nothing has been drawn.
     */
    public byte[] getCaptureScaled(){
        buildDrawingCache();
        Bitmap notResizedBitmap = getDrawingCache();
        if(notResizedBitmap.isRecycled()){
            return null;
        }

        int totalPointCount = 0;
        for(TabletObject obj : m_objList){
            int objPointCount = obj.getPointCount();
            totalPointCount += objPointCount;
        }

        int [] vArrayPoint = new int[totalPointCount];
        int step = 0;

        for(TabletObject obj : m_objList){
            switch (obj.getObjType()){
                // Free lines, markers, the three shapes, images and text fill their slots here.
                case kMenuFreeLine:
                case kMenuMarker:
                    for(int loop = 0; loop < obj.getPointCount(); loop++) {
                        vArrayPoint[step+loop] = (int) obj.getFreeLinePoint(loop).y;
                    }
                    break;
                case kMenuEllipse:
                case kMenuRectangle:
                case kMenuLine:
                case kMenuImage:
                case kMenuText:
                    vArrayPoint[step] = (int) obj.getStartPos().y;
                    vArrayPoint[step + 1] = (int) obj.getEndPos().y;
                    break;
            }
            step += obj.getPointCount();
        }

        Arrays.sort(vArrayPoint);
        int miny = 0;
        int maxy = 0;

        if(vArrayPoint.length == 0){
            Log.d("Error","데이터 저장 실패. 입력된 타블렛 정보가 없습니다.");
            return null;
        }else {
            for (int i = 0; i < vArrayPoint.length; i++) {
                if (i == 0) {
                    maxy = vArrayPoint[i];
                    miny = vArrayPoint[i];
                } else {
                    if (maxy < vArrayPoint[i]) {
                        maxy = vArrayPoint[i];
                    }
                    if (miny > vArrayPoint[i]) {
                        miny = vArrayPoint[i];
                    }
                }
            }
        }

        int x = 0;           //위치
        int y = (miny > 10 ? miny - 10 : 0);           //위치
        int width = deviceMaxWidth;                     //가로 길이
        int height = (maxy+10 >= deviceMaxHeight ? deviceMaxHeight : maxy+10) - y;  //세로길이


        Bitmap capBitmap = Bitmap.createBitmap(notResizedBitmap,x,y,width, height);
        capBitmap = Bitmap.createScaledBitmap(capBitmap, 565, (int) ((float)capBitmap.getHeight()*ConvertUtilClass.getRate(capBitmap.getWidth(), 565)), false); //이미지 크기 변경

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        capBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        capBitmap.recycle();
        if(stream.size() < 1) return null;
        return stream.toByteArray();
    }

    /**
     * Same crop and scale as getCaptureScaled but returns the bitmap instead of PNG bytes.
     */
    public Bitmap getCaptureScaledBitmap(){
        buildDrawingCache();
        Bitmap notResizedBitmap = getDrawingCache();
        if(notResizedBitmap.isRecycled()){
            return null;
        }

        int totalPointCount = 0;
        for(TabletObject obj : m_objList){
            int objPointCount = obj.getPointCount();
            totalPointCount += objPointCount;
        }

        int [] vArrayPoint = new int[totalPointCount];
        int step = 0;

        for(TabletObject obj : m_objList){
            switch (obj.getObjType()){
                case kMenuFreeLine:
                case kMenuMarker:
                    for(int loop = 0; loop < obj.getPointCount(); loop++) {
                        vArrayPoint[step+loop] = (int) obj.getFreeLinePoint(loop).y;
                    }
                    break;
                case kMenuEllipse:
                case kMenuRectangle:
                case kMenuLine:
                case kMenuImage:
                case kMenuText:
                    vArrayPoint[step] = (int) obj.getStartPos().y;
                    vArrayPoint[step + 1] = (int) obj.getEndPos().y;
                    break;
            }
            step += obj.getPointCount();
        }

        Arrays.sort(vArrayPoint);
        int miny = 0;
        int maxy = 0;

        if(vArrayPoint.length == 0){
            Log.d("Error","데이터 저장 실패. 입력된 타블렛 정보가 없습니다.");
            return null;
        }else {
            for (int i = 0; i < vArrayPoint.length; i++) {
                if (i == 0) {
                    maxy = vArrayPoint[i];
                    miny = vArrayPoint[i];
                } else {
                    if (maxy < vArrayPoint[i]) {
                        maxy = vArrayPoint[i];
                    }
                    if (miny > vArrayPoint[i]) {
                        miny = vArrayPoint[i];
                    }
                }
            }
        }

        int x = 0;           //위치
        int y = (miny > 10 ? miny - 10 : 0);           //위치
        int width = deviceMaxWidth;                     //가로 길이
        int height = (maxy+10 >= deviceMaxHeight ? deviceMaxHeight : maxy+10) - y;  //세로길이


        Bitmap capBitmap = Bitmap.createBitmap(notResizedBitmap,x,y,width, height);
        capBitmap = Bitmap.createScaledBitmap(capBitmap, 565, (int) ((float)capBitmap.getHeight()*ConvertUtilClass.getRate(capBitmap.getWidth(), 565)), false);

        return capBitmap;
    }


    /**
     * Places a picture with its top-left at the given point, sized by getRealPoint from the
     * display size. It is drawn, appended and recorded as an addition. getContext() is cast to
     * Activity to reach the window manager.
     */
    public void addImage(Bitmap _img, float mx, float my) {
        m_objCurr = new TabletObject(kMenuImage);

        float imgWidth = _img.getWidth();
        float imgHeight = _img.getHeight();

        Display display = ((Activity)getContext()).getWindowManager().getDefaultDisplay();
        Rect dispRect = new Rect();
        display.getRectSize(dispRect);

        RectF rf = getRealPoint((float)dispRect.width(), (float)dispRect.height(), imgWidth, imgHeight, (int)mx,(int)my);

        m_objCurr.setStartPos(rf.left, rf.top);
        m_objCurr.addImage(_img, rf.right, rf.bottom);
        m_objCurr.draw(m_Canvas, m_Paint);
        m_objList.add(m_objCurr);
        addHistoryList();
    }

    /**
     * Completes the text object started by the text tool's press and release, whose position is
     * already set. Only this object is drawn, since the rest is already on the canvas, and then it
     * is appended and recorded as an addition.
     */
    public void addText(String text) {
        m_objCurr.setLineColor(m_clrText);
        m_objCurr.setTextSize(m_nTextSize);
        m_objCurr.setText(text);
        // The typeface is set on the shared m_TextPaint, so it carries over to every text object
        // on the next repaint.
        m_TextPaint.setTypeface(Typeface.DEFAULT);
        if(m_nTextBold){
            m_TextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        }
        if(m_nTextItalic){
            m_TextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, m_nTextBold ? Typeface.BOLD_ITALIC : Typeface.ITALIC));
        }
        m_objCurr.draw(m_Canvas, m_TextPaint);
        m_objList.add(m_objCurr);
        addHistoryList();
    }

    /**
     * Applies the new text and style to the selected text object and repaints the whole canvas, so
     * the old text disappears. No history entry is recorded, so Undo does not revert the edit.
     */
    public void editText(String text){
        m_objCurr.setLineColor(m_clrText);
        m_objCurr.setTextSize(m_nTextSize);
        m_objCurr.setText(text);
        m_TextPaint.setTypeface(Typeface.DEFAULT);
        if(m_nTextBold){
            m_TextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        }
        if(m_nTextItalic){
            m_TextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, m_nTextBold ? Typeface.BOLD_ITALIC : Typeface.ITALIC));
        }

        m_Canvas.drawColor(Color.WHITE);
        m_Canvas.drawBitmap(m_bitmapBackground, 0, 0, m_Paint);
        // 리스트에 있는 command들을 적용합니다.
        for(TabletObject obj : m_objList){
            if(obj.getObjType() == kMenuMarker){
                m_MarkerPaint.setColor(obj.getLineColor());
                m_MarkerPaint.setAlpha(100);
                obj.draw(m_Canvas, m_MarkerPaint);
            }else if(obj.getObjType() == kMenuText){
                obj.draw(m_Canvas, m_TextPaint);
            }else{
                obj.draw(m_Canvas, m_Paint);
            }
        }
        invalidate();
    }

    // aspect ratio 유지를 위해.
    private RectF getRealPoint(float width, float height, float imgWidth, float imgHeight, int x, int y){
        int rf_width = (int)imgWidth;
        int rf_height = (int)imgHeight;

        int unit;

        if(width > height){
            unit = ((int)height)/4;
        }else{
            unit = ((int)width)/4;
        }

        if(rf_width > rf_height){
            return new RectF( x, y, x + unit*2, y+unit*rf_height/rf_width*2);
        }
        else{
            return new RectF( x, y, x+unit*rf_width/rf_height*2, y+unit*2);
        }
    }

    /**
     * Reapplies the entry after unredoIndex: {a, null} adds a, {null, b} removes b, and {a, b}
     * removes a and adds b. Redo of an addition adds the stored copy, not the object that was
     * originally drawn. The canvas is then fully repainted and m_objCurr moves to the last object.
     */
    public void Redo() {
        if(m_objHistoryList == null) return;
        if(m_objHistoryList.size() <= 0) return;
        if(unredoIndex >= m_objHistoryList.size()-1) return;

        unredoIndex++;
        if(m_objHistoryList.get(unredoIndex)[1] == null){
            m_objList.add(m_objHistoryList.get(unredoIndex)[0]);
        }else if(m_objHistoryList.get(unredoIndex)[0] == null){
            m_objList.remove(m_objHistoryList.get(unredoIndex)[1]);
        }else{
            m_objList.remove(m_objHistoryList.get(unredoIndex)[0]);
            m_objList.add(m_objHistoryList.get(unredoIndex)[1]);
        }

        m_Canvas.drawColor(Color.WHITE);
        m_Canvas.drawBitmap(m_bitmapBackground, 0, 0, m_Paint);

        // 리스트에 있는 command들을 적용합니다.
        if(m_objList.size() > 0) {
            for (TabletObject obj : m_objList) {
                if (obj.getObjType() == kMenuMarker) {
                    m_MarkerPaint.setColor(obj.getLineColor());
                    m_MarkerPaint.setAlpha(100);
                    obj.draw(m_Canvas, m_MarkerPaint);
                } else if (obj.getObjType() == kMenuText) {
                    obj.draw(m_Canvas, m_TextPaint);
                } else {
                    obj.draw(m_Canvas, m_Paint);
                }
            }
            m_objCurr = m_objList.get(m_objList.size()-1);
        }
        invalidate();
    }

    public void Undo(){
        if(m_objHistoryList == null) return;

        if(m_objHistoryList.size() > 0 && unredoIndex >= 0) {
            // Entry {copy, null}: an added object. m_objList holds the object, not the copy, so
            // it is removed at the index the copy recorded. A removed object goes back to the
            // index it was removed from.
            if(m_objHistoryList.get(unredoIndex)[1] == null){
                m_objList.remove(m_objHistoryList.get(unredoIndex)[0].getPreIndex());
            }else if(m_objHistoryList.get(unredoIndex)[0] == null){
                m_objList.add(Math.min(m_objHistoryList.get(unredoIndex)[1].getPreIndex(), m_objList.size()), m_objHistoryList.get(unredoIndex)[1]);
            }else{
                // Entry {before, after}: the moved object leaves and its pre-move copy returns to
                // the index the object had before the move.
                m_objList.remove(m_objHistoryList.get(unredoIndex)[1]);
                m_objList.add(Math.min(m_objHistoryList.get(unredoIndex)[0].getPreIndex(), m_objList.size()), m_objHistoryList.get(unredoIndex)[0]);
            }

            // The index moves back only after the entry has been undone, so a later Redo reapplies
            // this same entry.
            unredoIndex--;

            // White first, then the background and every object, because undo can remove objects
            // that only a full repaint can erase.
            m_Canvas.drawColor(Color.WHITE);
            m_Canvas.drawBitmap(m_bitmapBackground, 0, 0, m_Paint);

            // 리스트에 있는 command들을 적용합니다.
            if (m_objList.size() > 0) {
                for (TabletObject obj : m_objList) {
                    if (obj.getObjType() == kMenuMarker) {
                        m_MarkerPaint.setColor(obj.getLineColor());
                        m_MarkerPaint.setAlpha(100);
                        obj.draw(m_Canvas, m_MarkerPaint);
                    } else if (obj.getObjType() == kMenuText) {
                        obj.draw(m_Canvas, m_TextPaint);
                    } else {
                        obj.draw(m_Canvas, m_Paint);
                    }
                }
                // Keeps m_objCurr on the last object.
                m_objCurr = m_objList.get(m_objList.size()-1);
            }
            invalidate();
        }
    }

    /**
     * Writes getDrawData's JSON, or an empty string, to the given file using the platform's
     * default charset. It then reads the file back into a byte array sized by the file's length,
     * echoes each byte to standard output, and returns the bytes. Any write or read failure
     * returns null.
     */
    public byte[] getDrawData(String filepath){
        String result = getDrawData();
        if(result == null){
            result = "";
        }

        File f = new File(filepath);
        try {
            FileOutputStream out = new FileOutputStream(f);
            byte[] data = result.getBytes();
            out.write(data);
            out.close();
        } catch (IOException e) {
            return null;
        }

        File file = new File(filepath);
        // The file length is cast to int, which sets the size of the array the read fills.
        byte[] drawData = new byte[(int) file.length()];
        try {
            FileInputStream fileInputStream = new FileInputStream(file);

            //convert file into array of bytes
            fileInputStream.read(drawData);

            for (int i = 0; i < drawData.length; i++) {
                System.out.print((char)drawData[i]);
            }

            fileInputStream.close();

        } catch (FileNotFoundException e) {
            System.out.println("File Not Found.");
            e.printStackTrace();
            return null;
        } catch (IOException e1) {
            System.out.println("Error Reading The File.");
            e1.printStackTrace();
            return null;
        }


        return drawData;
    }

    /**
     * Stores the picker's style so addText and editText apply it, then edits the selected text
     * object or places the new one, depending on edit.
     */
    @Override
    public void insertTextObject(boolean edit, String text, float size, boolean bold, boolean italic, boolean underline, int color) {
        m_nTextSize = size;
        m_nTextBold = bold;
        m_nTextItalic = italic;
        m_nTextUnderLine = underline;
        m_clrText = color;

        if(edit){
            editText(text);
        }else{
            addText(text);
        }
    }
}
