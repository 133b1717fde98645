/*
 * Keeps a drawing surface whose strokes, shapes, images and text live as TabletObject entries in
 * m_objList, painted in list order onto the offscreen bitmap m_bitmapDraw, which onDraw copies to
 * the screen with an optional pan and zoom transform. Touch input passes from onTouchEvent to
 * onEventActionDown, onEventActionMove and onEventActionUp, which create, extend, move or erase
 * m_objCurr according to the tool in m_menuKind. A full repaint draws m_bitmapBackground and then
 * every object, picking the marker, text or default paint by object type. Undo and Redo walk
 * m_objHistoryList, a list of before/after pairs positioned by unredoIndex. Capture methods render
 * the view or the drawing cache to a bitmap and crop it vertically to the y range of all recorded
 * points. deviceMaxWidth and deviceMaxHeight must be set before setCanvasBitmap or
 * setTabletCanvasBitmap, because both bitmaps and the pixel buffer are sized from them.
 */
package kr.co.valnero.smartechart.Control.Pen;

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
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import kr.co.valnero.smartechart.Common.ConvertUtilClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements InsertTextObject so the style picker opened by showTextInputAlert can return its text
 * and style through insertTextObject, which then adds a new text object or edits the current one.
 */
public class Tablet extends View implements InsertTextObject {
	/**
	 * Tool codes held in m_menuKind and in each object's type; getDrawData writes them as the
	 * "kind" field, so changing a value changes what saved drawings mean.
	 */
	public static final int kMenuLine			= 0;
	public static final int kMenuFreeLine		= 1;
	public static final int kMenuRectangle		= 2;
	public static final int kMenuEllipse		= 3;
	public static final int kMenuImage			= 4;
	public static final int kMenuText			= 5;
	public static final int kMenuMarker			= 6;
	public static final int kMenuEraser			= 7;
	public static final int kMenuSelect			= 8;
	public static final int kMenuZoom			= 9;

	/**
	 * RGB_565 has no alpha channel, so the background and draw bitmaps are opaque; each new page
	 * is erased to white before anything is painted on it.
	 */
	public static final Bitmap.Config defBitmapConfig = Bitmap.Config.RGB_565;
	/**
	 * Size of the background, draw bitmap and pixel buffer; init starts at 1200 by 800,
	 * setDeviceMaxWidth/Height copy the measured size, and getCaptureBitmap overwrites both in
	 * division mode.
	 */
	public int deviceMaxWidth;
	public int deviceMaxHeight;

	/**
	 * Preset stroke widths; init starts with kMenuWidth1 and setLineWidth can replace it with any
	 * value.
	 */
	public static final float kMenuWidth1		= 2f;
	public static final float kMenuWidth2		= 4f;
	public static final float kMenuWidth3	    = 6f;

	public static final int kDistance		= 80;

	/**
	 * Size of the last background fitted by the aspect-keeping path of getResizingBitmap; stays 0
	 * until that path runs, and tablet mode never updates it.
	 */
	private float BACKGROUND_IMAGE_ORIGIN_WIDTH = 0;
	private float BACKGROUND_IMAGE_ORIGIN_HEIGHT = 0;

	/**
	 * When false, onTouchEvent consumes every event and does nothing with it.
	 */
	private boolean touchable = true;
	/**
	 * Turns on finger pan and pinch handling; setZoom both sets this and creates the detectors
	 * that onTouchEvent calls for finger events, so it must run first.
	 */
	private boolean zoom = false;   //zoom 사용여부
	private boolean divisionMode = false;  //Tablet Division 뷰여부
	private boolean backimageFullMode=false;  //Background image full Resize 여부
	Context m_Context;
	/**
	 * Objects in paint order, so later entries draw over earlier ones; setDrawedObjList swaps in
	 * the caller's own list object.
	 */
	private ArrayList<TabletObject> m_objList;
	/**
	 * Undo/redo log; addHistoryList describes the layout of each entry.
	 */
	private ArrayList<TabletObject[]> m_objHistoryList;

	private VelocityTracker mVelocityTracker = null;
	/**
	 * Active tool; a second finger in zoom mode switches it to kMenuZoom, and a stylus touch or a
	 * double tap brings back a drawing tool.
	 */
	private int m_menuKind;
	private int m_preMenuKind;
	private int m_clrBack;
	private int m_clrLine;
	/**
	 * Marker colour; on down a marker first gets m_clrLine like any object and is then overwritten
	 * with this value.
	 */
	private int m_clrMarker;
	private float m_nLineWidth;
	/**
	 * Shared stroke paint for lines, shapes, free lines and images; it is also passed when
	 * blitting bitmaps onto m_Canvas.
	 */
	private Paint m_Paint;
	/**
	 * Set to width 40 in init, then recoloured per object and given alpha 100 before each marker
	 * draw, which makes markers translucent.
	 */
	private Paint m_MarkerPaint;
	private Paint m_LinePaint;
	private Paint m_TextPaint;
	/**
	 * Draws into m_bitmapDraw once a canvas bitmap is set; every object is drawn through it, never
	 * straight onto the screen canvas.
	 */
	private Canvas m_Canvas;
	/**
	 * True while a selected object waits in select mode for the gesture that moves it.
	 */
	private boolean m_Moving = false;
	/**
	 * Set when a select-mode down misses every object, so the following up repaints the canvas and
	 * removes the selection outline.
	 */
	private boolean m_Redraw = false;
	/**
	 * Resize flags are set on down when the touch hits an image's edge handle; the next up moves
	 * that edge, and then all four are cleared.
	 */
	private boolean m_ResizeTop = false;
	private boolean m_ResizeBottom = false;
	private boolean m_ResizeLeft = false;
	private boolean m_ResizeRight = false;
	private boolean m_SelectErase = false;
	/**
	 * While true, onDraw applies the pan and scale, and touch points are mapped back to canvas
	 * coordinates before they are stored.
	 */
	public boolean m_Zooming = false;
	private boolean m_Translate = false;
	private boolean m_ApplyScale = false;
	private Bitmap m_bitmapBackground;
	private Bitmap m_bitmapDraw;
	/**
	 * Snapshot of m_bitmapDraw taken on down; restoring it before a preview or the final draw
	 * removes every earlier rendering of the object being drawn.
	 */
	private IntBuffer m_pixelData;
	private int m_LineCount;
	/**
	 * Canvas-space point where a select-mode gesture began; the move offset on up is measured from
	 * it.
	 */
	float selectX, selectY;
	/**
	 * Factors used by drawSavedObj to map loaded coordinates onto the current canvas; 1 means no
	 * change.
	 */
	float m_ScaleFactorW = 1f;
	float m_ScaleFactorH = 1f;
	/**
	 * Width and height the loaded objects were drawn at; a width of 0 tells drawSavedObj not to
	 * rescale.
	 */
	int m_oriWidth = 0;		// Width 원본 사이즈
	int m_oriHeight = 0;	// Height 원본 사이즈

	/**
	 * Index written by selectedObj; -1 when the last lookup hit nothing. A move on up removes the
	 * object from the list only when it is not -1.
	 */
	int selectIndex = -1;
	int unredoIndex = -1;

	/**
	 * Pinch zoom level, kept within m_MinZoom and m_MaxZoom by ScaleListener.
	 */
	float m_ScaleFactor = 1.f;
	/**
	 * Pan offset in screen pixels, applied before the scale in onDraw.
	 */
	float m_PositionX, m_PositionY;
	/**
	 * onEventActionMove measures the pan delta from this point.
	 */
	float m_LastTouchX, m_LastTouchY;   //마지막 터치값
	GestureDetector m_GestureDetector;
	ScaleGestureDetector m_ScaleGestureDetector;
	/**
	 * Scale chosen by returnBitmapResize; when nonzero, drawSavedObj uses it for both axes in
	 * place of its own width and height ratios.
	 */
	private float backrate = 0f;

	private float m_StartX, m_StartY; 	// Tablet  시작점
	private float m_StopX, m_StopY; 	// Tablet 종료점

	/**
	 * Text style chosen in the picker; addText(String) and editText apply it to m_objCurr and to
	 * the shared m_TextPaint.
	 */
	private float m_nTextSize;    //텍스트 옵션처리
	private boolean m_nTextBold;
	private boolean m_nTextItalic;
	private boolean m_nTextUnderLine;
	private int m_clrText;

	/**
	 * Object being drawn, selected or edited; addText(String) and editText write into it, so it
	 * must hold the intended object when the picker returns.
	 */
	private TabletObject m_objCurr;
	/**
	 * When true, getResizingBitmap stretches to the exact target size and does not keep the aspect
	 * ratio.
	 */
	private boolean m_TabletMode = false;   //TabletActivitiy 인지의 여부

	/**
	 * Zoom clamp limits: half size to three times size.
	 */
	static final float m_MinZoom = .5f;
	static final float m_MaxZoom = 3f;

	//region AddText Custom
	private void showTextInputAlert(String beforeText) {
		// The picker gets this view, which implements InsertTextObject, plus the current text to
		// prefill; insertTextObject then adds or edits the object.
		TextStylePicker textInput = new TextStylePicker(m_Context, Tablet.this, beforeText);
		textInput.show();
	}
	//endregion

	public void setTabletMode(boolean mode) {
		m_TabletMode = mode;	// Tablet, TabletActivity 여부 세팅
	}

	public void setDeviceMaxWidth() {
		// Only meaningful after a measure pass, since getMeasuredWidth is 0 before one; call it
		// before setCanvasBitmap so the bitmaps match the view.
		deviceMaxWidth = getMeasuredWidth();
	}

	public void setDeviceMaxHeight() {
		deviceMaxHeight = getMeasuredHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super.onMeasure runs last and sets the measured dimension again from View's default
		// rules, so its values are the ones that remain.
		int width = measureWidth(widthMeasureSpec);
		int height = measureHeight(heightMeasureSpec);

		setMeasuredDimension(width, height);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * AT_MOST gives a fixed 100 whatever space is offered, and EXACTLY uses the given size.
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = View.MeasureSpec.getMode(measureSpec);
		switch (specMode) {
			case View.MeasureSpec.AT_MOST: {
				result = 100;
				break;
			}

			case View.MeasureSpec.EXACTLY: {
				result = View.MeasureSpec.getSize(measureSpec);
				break;
			}

			case View.MeasureSpec.UNSPECIFIED: {
				result = measureSpec;
				break;
			}

			default:
				break;
		}
		return result;
	}

	/**
	 * Same scheme as measureWidth, with a fixed 20 for AT_MOST.
	 */
	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = View.MeasureSpec.getMode(measureSpec);
		switch (specMode) {
			case View.MeasureSpec.AT_MOST: {
				result = 20;
				break;
			} case View.MeasureSpec.EXACTLY: {
				result = View.MeasureSpec.getSize(measureSpec);
				break;
			} case View.MeasureSpec.UNSPECIFIED: {
				result = measureSpec;
				break;
			} default:
				break;
		}

		return result;
	}

	public void setOriWidth(int oriWidth) {
		this.m_oriWidth = oriWidth;
	}

	public void setOriHeight(int oriHeight) {
		this.m_oriHeight = oriHeight;
	}

	public boolean isTouchable() {
		return touchable;
	}

	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}

	/**
	 * The pinch detector is created only once and then reused, while a new GestureDetector with
	 * the double-tap listener is built on every call.
	 */
	public void setZoom(boolean zoom) {
		this.zoom = zoom;
		if (this.m_ScaleGestureDetector == null) m_ScaleGestureDetector = new ScaleGestureDetector(m_Context, new ScaleListener());
		m_GestureDetector = new GestureDetector(m_Context, new GestureListener());
		m_GestureDetector.setOnDoubleTapListener(doubleTapListener);
	}

	public void setBackimageFullMode(boolean mode) {
		backimageFullMode = mode;
	}

	/**
	 * Forces m_Zooming on so onDraw always applies the pan and scale transform, and creates only
	 * the scale detector; the GestureDetector comes from setZoom.
	 */
	public void setDivisionMode(boolean mode) {
		this.divisionMode = mode;
		m_Zooming = true; //무조건 적용
		if (this.m_ScaleGestureDetector == null) m_ScaleGestureDetector = new ScaleGestureDetector(m_Context, new ScaleListener());
	}

	/**
	 * Double tap returns pan and zoom to identity, clears pending move or redraw state and
	 * restores the last drawing tool.
	 */
	GestureDetector.OnDoubleTapListener doubleTapListener=new GestureDetector.OnDoubleTapListener() {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent event) {
			//모든 동작 버튼 초기화
			m_Moving=false;
			m_Redraw=false;
			m_Zooming=false;
			m_Translate = false;
			m_PositionX=0f;
			m_PositionY=0f;
			m_ScaleFactor=1f;
			m_menuKind = getLastDrawKind();
			// In division mode the background is refitted to the current view size and the draw
			// bitmap is rebuilt from it, so the new draw bitmap holds only the background; the
			// pixel buffer is resized to the view to match.
			if(divisionMode) {
				m_bitmapBackground = getResizingBitmap(m_bitmapBackground, getWidth(), getHeight());
				m_bitmapDraw = m_bitmapBackground.copy(defBitmapConfig, true);
				m_Canvas.setBitmap(m_bitmapDraw);
				m_Canvas.drawBitmap(m_bitmapBackground, 0, 0, m_Paint);
				m_pixelData=IntBuffer.allocate(getWidth()*getHeight());
				m_pixelData.rewind();
			}
			invalidate();
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}
	};

	//pinch zoom listener
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Multiplies the running factor by this gesture step's ratio and then clamps it; e.g.
			// 2.5 times 1.5 is 3.75, which is clamped to 3.
			m_ScaleFactor*=detector.getScaleFactor();
			m_ScaleFactor= Math.max(m_MinZoom,Math.min(m_ScaleFactor,m_MaxZoom));
			invalidate();
			return true;
		}
	}

	/**
	 * Has no overrides; in this view gestures are handled by the double-tap listener that setZoom
	 * attaches.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
	}

	private boolean sPen=false;   //S-pen 기기여부
	/**
	 * Called from every constructor after m_Context is stored, which the input service lookup
	 * needs. sPen is only checked on API 23 and up and stays false on older versions.
	 */
	private void init() {
		// 이름에 "pen"이 들어간 입력장치가 있으면 S-pen 기기로 판단
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			InputManager inputManager = (InputManager) m_Context.getSystemService(Context.INPUT_SERVICE);
			int[] ids = inputManager.getInputDeviceIds();
			for (int i = 0; i < ids.length; i++) {
				InputDevice device = inputManager.getInputDevice(ids[i]);
				if(device.getName().toLowerCase().contains("pen"))
					sPen = true;
			}
		}
		setFocusable(true);
		setFocusableInTouchMode(true);
		// Defaults until a caller sets the real size; the setCanvasBitmap(null) call at the end of
		// init builds a white 1200 by 800 page from them.
		deviceMaxWidth = 1200;
		deviceMaxHeight = 800;
		m_menuKind = kMenuFreeLine;
		m_clrBack	= Color.WHITE;
		m_clrLine = Color.BLACK;
		m_nLineWidth = kMenuWidth1;
		m_nTextSize = 50;
		m_Canvas = new Canvas();
		m_Paint = new Paint();
		m_MarkerPaint= new Paint();
		m_LinePaint= new Paint();
		m_TextPaint= new Paint();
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
		//region Table Setting
		m_LinePaint.setAntiAlias(true);
		m_LinePaint.setDither(true);
		m_LinePaint.setStyle(Paint.Style.STROKE);
		m_LinePaint.setStrokeJoin(Paint.Join.ROUND);
		m_LinePaint.setStrokeCap(Paint.Cap.ROUND);
		m_LinePaint.setColor(Color.GRAY);
		m_LinePaint.setStrokeWidth(1.0f);
		//endregion
		m_Moving = false;
		m_Redraw = false;

		// Builds the white background, draw bitmap and pixel buffer so the view can draw and take
		// touches before any background image is supplied.
		setCanvasBitmap(m_bitmapBackground);
	}

	/**
	 * Like setCanvasBitmap, except that a background no wider than deviceMaxWidth is painted
	 * unscaled at the top-left of a white page, and a wider one is shrunk to that width with its
	 * aspect ratio kept.
	 */
	public void setTabletCanvasBitmap(Bitmap bm) {
		// Old bitmaps are recycled before new ones are allocated, so no bitmap obtained from them
		// earlier may be used after this call.
		if (this.m_bitmapDraw != null) {
			this.m_bitmapDraw.recycle();
			this.m_bitmapDraw = null;
		}
		if (this.m_bitmapBackground != null) {
			this.m_bitmapBackground.recycle();
			this.m_bitmapBackground = null;
		}
		this.m_Canvas = null;
		this.m_Canvas = new Canvas();

		this.m_bitmapBackground = Bitmap.createBitmap(deviceMaxWidth, deviceMaxHeight, defBitmapConfig);
		m_bitmapBackground.eraseColor(Color.WHITE);

		this.m_bitmapDraw = m_bitmapBackground.copy(defBitmapConfig, true);
		m_Canvas.setBitmap(m_bitmapDraw);

		if (bm != null) {
			// joinImage draws into the white page in place, so the page keeps its deviceMaxWidth
			// by deviceMaxHeight size and the image is cut off at its edges.
			if(bm.getWidth() <= deviceMaxWidth) {
				m_bitmapBackground = joinImage(m_bitmapBackground, bm);
			} else {
				// E.g. a 2400 by 1600 image into width 1200 gives rate 0.5 and a target of 1200 by
				// 800.
				float rateWidth = (float)deviceMaxWidth / (float) bm.getWidth();
				m_bitmapBackground = getResizingBitmap(bm, deviceMaxWidth
						, (int)((float)bm.getHeight() * rateWidth));
			}

			// Outside tablet mode getResizingBitmap gives null for a recycled source; returning
			// here skips the background paint and the new pixel buffer.
			if (this.m_bitmapBackground == null)
				return;
		}
		// The draw bitmap was copied from the blank white page before the background was joined or
		// resized, so this draw is what puts the background onto it.
		m_Canvas.drawBitmap(this.m_bitmapBackground, 0, 0, m_Paint);

		// One int per pixel at the page size, enough to hold one copyPixelsToBuffer snapshot of
		// the draw bitmap.
		this.m_pixelData = IntBuffer.allocate(deviceMaxWidth * deviceMaxHeight);
		this.m_pixelData.rewind();
		invalidate();
	}

	/**
	 * 배경 이미지와 draw 캔버스를 초기화한다.
	 *
	 * @param cBg 배경 이미지 (null이면 흰 배경)
	 */
	public void setCanvasBitmap(Bitmap cBg) {
		Log.d("View Initialize", "Tablet : setCanvasBitmap()");

		// Old bitmaps are recycled before new ones are allocated, so no bitmap obtained from them
		// earlier may be used after this call.
		if(this.m_bitmapDraw != null) {
			this.m_bitmapDraw.recycle();
			this.m_bitmapDraw = null;
		}
		if(this.m_bitmapBackground != null) {
			this.m_bitmapBackground.recycle();
			this.m_bitmapBackground = null;
		}
		this.m_Canvas = null;
		this.m_Canvas = new Canvas();
		this.m_bitmapBackground = Bitmap.createBitmap(deviceMaxWidth, deviceMaxHeight, defBitmapConfig);
		m_bitmapBackground.eraseColor(Color.WHITE);

		this.m_bitmapDraw = m_bitmapBackground.copy(defBitmapConfig, true);
		m_Canvas.setBitmap(this.m_bitmapDraw);

		if(cBg != null) {
			// Unlike setTabletCanvasBitmap, the image always goes through getResizingBitmap toward
			// the full deviceMaxWidth by deviceMaxHeight target.
			m_bitmapBackground = getResizingBitmap(cBg, deviceMaxWidth, deviceMaxHeight);
			if (m_bitmapBackground == null) return;
		}
		// 초기 백그라운드 이미지 setting
		this.m_Canvas.drawBitmap(this.m_bitmapBackground, 0, 0, m_Paint);

		this.m_pixelData = IntBuffer.allocate(deviceMaxWidth * deviceMaxHeight);
		this.m_pixelData.rewind();
		invalidate();
	}

	/**
	 * Draws imgBmp over bgBmp at the origin in place and returns bgBmp itself; bgBmp must be
	 * mutable, since a Canvas cannot wrap an immutable bitmap.
	 */
	private Bitmap joinImage(Bitmap bgBmp, Bitmap imgBmp) {
		Canvas canvas = new Canvas(bgBmp);

		canvas.drawBitmap(bgBmp, 0f, 0f, null);

		canvas.drawBitmap(imgBmp, 0f, 0f, null);

		return bgBmp;
	}

	/**
	 * Empties objects and history, repaints white and the background, and resets pan and zoom only
	 * when zoom is enabled; the bitmaps are kept for reuse. removeAll called with the list itself
	 * empties the list.
	 */
	public void clearView() {
		if (m_objList != null && m_objList.size() > 0) {
			m_objList.removeAll(m_objList);
		}
		if(m_objHistoryList != null && m_objHistoryList.size() > 0) {
			m_objHistoryList.removeAll(m_objHistoryList);
		}
		m_objCurr = null;
		if (m_Canvas != null) {
			m_Canvas.drawColor(Color.WHITE);
		}
		if (m_bitmapBackground != null) {
			m_Canvas.drawBitmap(m_bitmapBackground, 0, 0, m_Paint);
		}

		m_Moving = false;
		m_Redraw = false;
		unredoIndex=-1;

		if(zoom) {
			m_Zooming=false;
			m_Translate=false;
			m_PositionX=0f;
			m_PositionY=0f;
			m_ScaleFactor=1f;
		}
		invalidate();
	}

	/**
	 * Recycles both bitmaps and clears the lists; the view cannot draw again until setCanvasBitmap
	 * or setTabletCanvasBitmap rebuilds the bitmaps, because onDraw reads m_bitmapDraw.
	 */
	public void recycleView() {
		if(m_bitmapBackground != null && !m_bitmapBackground.isRecycled()) {
			m_bitmapBackground.recycle();
		}
		if(m_bitmapDraw != null && !m_bitmapDraw.isRecycled()) {
			m_bitmapDraw.recycle();
		}
		if(m_objList.size() > 0) {
			m_objList.removeAll(m_objList);
		}
		if(m_objHistoryList.size() > 0) {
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
	 * In tablet mode stretches to exactly newWidth by newHeight. Otherwise it keeps the aspect
	 * ratio, comparing the long-to-short side ratios of target and source and scaling by whichever
	 * factor makes the image fit inside the target.
	 */
	private Bitmap getResizingBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		float bitmapOldWidth = (float)bitmap.getWidth();
		float bitmapOldHeight = (float)bitmap.getHeight();

		int bitmapNewWidth; 	// 축소할 이미지의 폭
		int bitmapNewHeight; 	// 축소할 이미지의 높이
		if(m_TabletMode) {
			bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
		} else {
			float oldRatio;
			float newRatio;
			if (bitmapOldWidth > bitmapOldHeight) {
				newRatio = (float) newWidth / (float) newHeight; //대상 영역의 비율 (긴 변 / 짧은 변)
				oldRatio = bitmapOldWidth / bitmapOldHeight; //원본 이미지의 비율 (긴 변 / 짧은 변)
			} else {
				newRatio = (float) newHeight / (float) newWidth;
				oldRatio = bitmapOldHeight / bitmapOldWidth;
			}
			// E.g. 2000 by 1000 into 1200 by 800: newRatio 1.5 is not above oldRatio 2.0, so the
			// rate is 1200/2000 = 0.6 and the result is 1200 by 600. A 1000 by 1000 source gives
			// 0.667 against 1, so the rate is 800/1000 and the result is 800 by 800.
			float rateWidth;
			if (newRatio > oldRatio) {
				if (bitmapOldWidth > bitmapOldHeight) {
					rateWidth = (float) newHeight / bitmapOldHeight;
				} else {
					rateWidth = (float) newWidth / bitmapOldWidth;
				}
			} else {
				if (bitmapOldWidth > bitmapOldHeight) {
					rateWidth = (float) newWidth / bitmapOldWidth;
				} else {
					rateWidth = (float) newHeight / bitmapOldHeight;
				}
			}
			bitmapNewWidth = (int) (bitmapOldWidth * rateWidth);
			bitmapNewHeight = (int) (bitmapOldHeight * rateWidth);
			// Recorded only on this aspect-keeping path; tablet mode leaves the earlier values.
			BACKGROUND_IMAGE_ORIGIN_WIDTH = (float) bitmapNewWidth;
			BACKGROUND_IMAGE_ORIGIN_HEIGHT = (float) bitmapNewHeight;
			// When the width already matches the target, the bitmap is still scaled to the fitted
			// size.
			if (bitmap.getWidth() == newWidth) {
				if (!bitmap.isRecycled()) {
					bitmap = Bitmap.createScaledBitmap(bitmap, bitmapNewWidth, bitmapNewHeight, true);
				} else {
					// A recycled source yields null, and the callers here stop before painting a
					// background.
					return null;
				}
			} else {
				if (!bitmap.isRecycled()) {
					bitmap = Bitmap.createScaledBitmap(bitmap, bitmapNewWidth, bitmapNewHeight, true);
				} else {
					return null;
				}
			}
		}
		return bitmap;
	}

	/**
	 * The caller's list becomes the live list with no copy made, so edits on either side are
	 * shared; drawSavedObj is what rescales and paints it.
	 */
	public void setDrawedObjList(ArrayList<TabletObject> objList) {
		m_objList = objList;
	}

	/**
	 * Appends without drawing or recording history; the object shows only after reDrawObject,
	 * drawSavedObj or another full repaint.
	 */
	public void addDrawObj(TabletObject object) {
		if(m_objList==null)return;
		m_objList.add(object);
	}

	/**
	 * Takes the newest object's type even when it is an image or text, unlike getZommLastDrawKind.
	 */
	public void setLastDrawKind() { //마지막 그리기 도구 설정
		if(m_objList != null &&  m_objList.size() >0)
			m_menuKind = m_objList.get(m_objList.size() - 1).getObjType();
	}

	/**
	 * With no objects, a pending kMenuZoom is replaced by kMenuFreeLine as a side effect, so the
	 * value returned is never the zoom tool.
	 */
	public int getLastDrawKind() { //마지막 그리기 도구 반환
		if(m_objList != null &&  m_objList.size() >0)
			return m_objList.get(m_objList.size() - 1).getObjType();
		else {
			if(m_menuKind==kMenuZoom)
				m_menuKind = kMenuFreeLine;
			return m_menuKind;
		}
	}

	/**
	 * Image and text map to kMenuFreeLine, so a stylus touch after zooming always resumes a stroke
	 * or shape tool.
	 */
	public int getZommLastDrawKind() { //이미지, 텍스트가 아닌 마지막 그리기 도구 반환
		if(m_objList != null &&  m_objList.size() >0) {
			TabletObject m = m_objList.get(m_objList.size() - 1);
			if(m.getObjType()!=kMenuText && m.getObjType()!=kMenuImage)
				return m.getObjType();
			else {
				return kMenuFreeLine;
			}
		}
		else {
			if(m_menuKind==kMenuZoom)
				m_menuKind = kMenuFreeLine;
			return m_menuKind;
		}
	}

	/**
	 * Scans from newest to oldest and takes the colour of the first object that is not image, text
	 * or marker; m_clrLine is unchanged when none is found.
	 */
	public void setLastDrawColor() { //마지막 그래픽 색상 설정
		if(m_objList != null &&  m_objList.size() >0) {
			for(int i= m_objList.size()-1;i>=0;i--) {
				if(m_objList.get(i).getObjType() != kMenuImage && m_objList.get(i).getObjType() != kMenuText && m_objList.get(i).getObjType() != kMenuMarker) {
					m_clrLine = m_objList.get(i).getLineColor();
					break;
				}
			}
		}

	}

	/**
	 * Unlike setLastDrawColor, this reads the newest object whatever its type.
	 */
	public int getLastDrawColor() { //마지막 그래픽 색상 반환
		if(m_objList != null &&  m_objList.size() >0) {
			return m_objList.get(m_objList.size() - 1).getLineColor();
		}
		else {
			return m_clrLine;
		}
	}

	/**
	 * Same newest-first scan and same skipped types as setLastDrawColor, storing the width;
	 * m_nLineWidth is unchanged when nothing matches.
	 */
	public void setLastDrawWidth() { //마지막 그래픽 두께 설정
		if(m_objList != null &&  m_objList.size() >0) {
			for(int i= m_objList.size()-1;i>=0;i--) {
				if(m_objList.get(i).getObjType() != kMenuImage && m_objList.get(i).getObjType() != kMenuText && m_objList.get(i).getObjType() != kMenuMarker) {
					m_nLineWidth = m_objList.get(i).getLineWidth();
					break;
				}
			}
		}
	}

	/**
	 * Same scan as setLastDrawWidth but returns the value, falling back to m_nLineWidth.
	 */
	public float getLastDrawWidth() { //마지막 그래픽 두께 반환
		if(m_objList != null &&  m_objList.size() >0) {
			for(int i= m_objList.size()-1;i>=0;i--){
				if(m_objList.get(i).getObjType() != kMenuImage && m_objList.get(i).getObjType() != kMenuText && m_objList.get(i).getObjType() != kMenuMarker) {
					return m_objList.get(i).getLineWidth();
				}
			}
		}
		return m_nLineWidth;
	}

	/**
	 * Clearing m_Moving drops any move waiting in select mode when the tool changes.
	 */
	public void setDrawKind(int menuKind) {
		m_menuKind = menuKind;
		m_Moving = false;
	}

	public int getDrawKind() { //선택 도구
		return m_menuKind;
	}

	public void setDrawColor(int clrLine) {//선택 색상
		m_clrLine = clrLine;
	}

	public void setDrawMarkerColor(int clrLine) {//마커 색상
		m_clrMarker = clrLine;
	}

	public void setLineWidth(float nLineWidth) {//선택 두께
		m_nLineWidth = nLineWidth;
	}

	/**
	 * Only stores the colour; it does not call the View implementation, so the View background is
	 * not changed.
	 */
	@Override
	public void setBackgroundColor(int clrBack) {//배경 색상
		m_clrBack = clrBack;
	}

	public void setTextSize(float textSize){ //텍스트 크기
	    this.m_nTextSize = textSize;
	}

	/**
	 * Reflects the last aspect-keeping getResizingBitmap call; 0 until one has run.
	 */
	public float getBackgroundImageWidth() {
		return BACKGROUND_IMAGE_ORIGIN_WIDTH;

	}

	public float getBackgroundImageHeight() {
		return BACKGROUND_IMAGE_ORIGIN_HEIGHT;
	}

	/**
	 * Each constructor stores the context before init, which needs it for the input service
	 * lookup.
	 */
	public Tablet(Context context) {
		super(context);
		m_Context = context;
		init();
	}

	public Tablet(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		m_Context = context;
		init();
	}

	public Tablet(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_Context = context;
		init();
	}

	/**
	 * Rescales loaded objects from the width they were saved at to the current width, then paints
	 * all of them onto the draw canvas. Coordinates are scaled in place, so a second call scales
	 * them again; call it once per loaded list.
	 */
	public void drawSavedObj() {
		if(m_oriWidth == 0) { 	// 원본 width가 없으면 배율 적용 안함
			m_ApplyScale = false;
			m_ScaleFactorW = 1.0f;
			m_ScaleFactorH = 1.0f;
		} else {
			if(deviceMaxWidth == m_oriWidth) { 	// 원본 width가 현재폭과 같으면 재계산 필요 X
				m_ApplyScale = false;
				m_ScaleFactorW = 1.0f;
				m_ScaleFactorH = 1.0f;
			} else {
				m_ApplyScale = true; 	 // 위치 및 사이즈 재 계산
				// backrate, when set, scales both axes evenly; otherwise width and height use
				// separate ratios.
				if(backrate != 0f) { 	// 배경 리사이징 비율이 있으면 그대로 사용
					m_ScaleFactorW=backrate;
					m_ScaleFactorH=backrate;
				} else {
					// 축소 비율 계산 ( ex: 원본폭 448 -> 현재폭 200 : 현재폭/원본폭 )
					m_ScaleFactorW = (float) deviceMaxWidth / (float) m_oriWidth;
					// The height factor uses the current background's height, so m_oriHeight has
					// to be set along with m_oriWidth.
					m_ScaleFactorH = (float) m_bitmapBackground.getHeight() / (float) m_oriHeight;
				}
			}
		}
		if(m_ApplyScale) {
			for (TabletObject obj : m_objList) {
				if (obj.getObjType() == kMenuMarker || obj.getObjType() == kMenuFreeLine) {
					// The list is cloned because clearFreeLinePoint empties the object's points
					// before the scaled ones are added back; the clone is shallow, so the PointF
					// values themselves are scaled in place.
					ArrayList<PointF> copiedPoints = (ArrayList<PointF>) obj.getFreeLinePoints().clone();
					obj.clearFreeLinePoint();
					for (PointF xy : copiedPoints) {
						xy.x *= m_ScaleFactorW;
						xy.y *= m_ScaleFactorH;
						obj.addFreeLine(xy.x, xy.y);
					}
				} else { // 마커, 프리라인을 제외한 모든 객체 (사각형, 선, 이미지)
					PointF startPos = obj.getStartPos();
					startPos.x *= m_ScaleFactorW;
					startPos.y *= m_ScaleFactorH;
					obj.setStartPos(startPos.x, startPos.y);
					PointF endPos = obj.getEndPos();
					endPos.x *= m_ScaleFactorW;
					endPos.y *= m_ScaleFactorH;
					obj.setEndPos(endPos.x, endPos.y);
				}
			}
		}
		// Text uses m_TextPaint, markers the translucent marker paint recoloured per object, and
		// everything else m_Paint.
		for (TabletObject obj : m_objList) {
			if (obj.getObjType() == kMenuText) {
				obj.draw(m_Canvas, m_TextPaint);
			} else if(obj.getObjType() == kMenuMarker){
				m_MarkerPaint.setColor(obj.getLineColor());
				m_MarkerPaint.setAlpha(100);
				obj.draw(m_Canvas, m_MarkerPaint);
			} else {
				obj.draw(m_Canvas, m_Paint);
			}
		}
		invalidate();
	}

	//해당포인트 오브젝트 삭제
	private void removeSelectedObj(float current_x, float current_y)
	{
		if (m_objList.size() <= 0)
			return;

		m_Canvas.drawBitmap(m_bitmapBackground, 0,0, m_Paint);
		//erase part either region or single touch
		if(m_SelectErase) {
			Rect r = new Rect();
			r.set((int)selectX, (int)selectY, (int)current_x, (int)current_y);
			ArrayList<TabletObject> tmpObjs = new ArrayList<TabletObject>();
			for (TabletObject obj: m_objList) {
				if(obj.isPointExist(r))
					tmpObjs.add(obj);
				else{
					if(obj.getObjType() == kMenuMarker){
						m_MarkerPaint.setColor(obj.getLineColor());
						m_MarkerPaint.setAlpha(100);
						obj.draw(m_Canvas, m_MarkerPaint);
					} else if (obj.getObjType() == kMenuText) {
						obj.draw(m_Canvas, m_TextPaint);
					} else {
						obj.draw(m_Canvas, m_Paint);
					}
				}
			}
			if (tmpObjs.size() > 0) {
				for(TabletObject dob:tmpObjs)
					m_objList.remove(dob);

				tmpObjs.clear();
			}
		} else {
			int selectedIndex = -1;
			int i = 0;
			boolean bFound = false;
			for (TabletObject obj: m_objList) {
				// Only the first object in list order that contains the point is taken; all others
				// are redrawn, including later hits.
				if(!bFound && obj.isPointExist(current_x, current_y)) {
					selectedIndex = i;
					bFound = true;
				}
				else {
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
				// i stops counting once a hit is found, so it holds the hit's index.
				if (!bFound)
					i++;
			}
			if (selectedIndex != -1) {
				// The index is stored on the object so Undo can put it back at the same position.
				m_objList.get(selectedIndex).setPreIndex(selectedIndex);
				addRemoveHistoryList(m_objList.get(selectedIndex));
				m_objList.remove(selectedIndex);
			}
		}
		invalidate();
	}

	// 해당 좌표에 있는 객체를 찾아 선택 상태로 반환
	private TabletObject selectedObj(float current_x, float current_y) {
		PointF tempPoint = new PointF(current_x, current_y);

		selectIndex = -1;
		int i = 0;
		for (TabletObject obj: m_objList) {
			if(obj.isPointExist(tempPoint.x, tempPoint.y)) {
				selectIndex = i;
				break;
			}
			i++;
		}

		if (selectIndex != -1) {
			m_objList.get(selectIndex).setSelected(true);
			return m_objList.get(selectIndex);
		} else
			return null;
	}

	/**
	 * Serialises each object as a JSON object with string-valued width, kind, color, points, text
	 * and image fields. Lines, shapes, images and text store four numbers (start x, y, end x, y);
	 * free lines and markers store every point as x, y pairs. Returns "" for no objects and null
	 * if JSON building throws.
	 */
	public String getDrawData() {
		//extract the draw data to json array
		JSONArray arr=new JSONArray();
		JSONObject mJson = new JSONObject();
		JSONArray pointArr=new JSONArray();
		JSONObject item=new JSONObject();
		int all=m_objList.size();
		int pointCount;
		if (all < 1)
			return "";

		String retval = null;
		try {
			for(int i=0;i<all;i++) {
				TabletObject obj = m_objList.get(i);
				pointCount = obj.getPointCount();
				switch (obj.getObjType()) {
					case kMenuLine:
					case kMenuRectangle:
					case kMenuEllipse:
					case kMenuImage:
					case kMenuText:
						pointArr.put(Float.toString(obj.getStartPos().x));
						pointArr.put(Float.toString(obj.getStartPos().y));
						pointArr.put(Float.toString(obj.getEndPos().x));
						pointArr.put(Float.toString(obj.getEndPos().y));
						break;
					case kMenuFreeLine:
					case kMenuMarker:
						for (int j=0;j<pointCount;j++) {
							pointArr.put(Float.toString(obj.getFreeLinePoint(j).x));
							pointArr.put(Float.toString(obj.getFreeLinePoint(j).y));
						}
						break;
					case kMenuEraser:
					case kMenuSelect:
						break;
				}
				// Text stores its font size in the width field, so a reader must check kind before
				// using width.
				if(obj.getObjType() == kMenuText)
					item.put("width",Float.toString(obj.getTextSize()));
				else
					item.put("width",Float.toString(obj.getLineWidth()));
				item.put("kind",Integer.toString(obj.getObjType()));
				item.put("color",Integer.toString(obj.getLineColor()));
				item.put("points",pointArr);
				item.put("text",obj.getText());
				if (obj.getObjType() == kMenuImage) {
					item.put("image", obj.getImageData());
				} else {
					item.put("image", "");
				}
				// Fresh array and item per object, so entries share no JSON state.
				pointArr=new JSONArray(); //초기화
				arr.put(item);
				item=new JSONObject(); //아이템 객체 초기화
			}
			mJson.put("root",arr);
			// getString on an array value returns its JSON text, so the result is the bare array
			// without the root wrapper.
			retval = mJson.getString("root");  //리턴값
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return retval;
	}

	/**
	 * Scales the draw bitmap to a width of 565, with the height derived through
	 * ConvertUtilClass.getRate, and returns it as PNG bytes; pan and zoom are not applied because
	 * m_bitmapDraw is read directly.
	 */
	public byte[] getCapture() {
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(this.m_bitmapDraw, 565, (int)(this.m_bitmapDraw.getHeight()*ConvertUtilClass.getRate(this.m_bitmapDraw.getWidth(), 565)), false);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		if (0 < stream.size()) {
			scaledBitmap.recycle();
			return stream.toByteArray();
		} else
			return null;
	}

	/**
	 * Same scaling as getCapture but returns the bitmap, which the caller then owns.
	 */
	public Bitmap getCaptureBitmap() {
		return Bitmap.createScaledBitmap(this.m_bitmapDraw, 565, (int)(this.m_bitmapDraw.getHeight()*ConvertUtilClass.getRate(this.m_bitmapDraw.getWidth(), 565)), false);
	}

	/**
	 * Renders through draw(), so whatever transform onDraw applies is included, into an ARGB_8888
	 * bitmap of deviceMaxWidth by deviceMaxHeight.
	 */
	public Bitmap getBitmapFromView() {
		Bitmap bitmap = null;
		bitmap = Bitmap.createBitmap(deviceMaxWidth, deviceMaxHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		this.draw(canvas);
		return bitmap;
	}

	/**
	 * Resets pan and zoom outside division mode so the rendering is unzoomed, then either returns
	 * the whole rendering or crops it to the objects' vertical extent with a 10 pixel margin.
	 */
	public Bitmap getCaptureBitmap(boolean isBackimageFullMode) {
		Bitmap captureBitmap = null;
		int[] arrObjMaxHeight = null; // 각각 Obj 에서의 y 값
		int max = 0, min = 0;
		int tempCount = 0;

		if(!divisionMode) { //zoom 상태 초기화
			if (m_Zooming) {
				m_PositionX = 0f;
				m_PositionY = 0f;
				m_ScaleFactor = 1f;
				invalidate();
			}
		} else {
			// In division mode the capture uses the view's measured size, and this also changes
			// deviceMaxWidth and deviceMaxHeight for every later call.
			deviceMaxWidth = getMeasuredWidth(); //divisionMode일 때는 뷰 크기 사용
			deviceMaxHeight = getMeasuredHeight();
		}

		Bitmap drawingBW = getBitmapFromView();    // 뷰 -> 비트맵

		if (drawingBW.isRecycled())
			return null;

		if(!isBackimageFullMode) { //드로잉 영역만 잘라냄
			// Collects one y per recorded point; the shape branch writes two slots, so
			// getPointCount must be at least 2 for those types to stay in bounds.
			for (TabletObject obj : m_objList) {
				tempCount += obj.getPointCount();
			}

			arrObjMaxHeight = new int[tempCount];

			tempCount = 0;
			for (TabletObject obj : m_objList) {
				switch (obj.getObjType()) {
					case kMenuLine:
					case kMenuRectangle:
					case kMenuEllipse:
					case kMenuImage:
					case kMenuText:
						arrObjMaxHeight[tempCount] = (int) obj.getStartPos().y; //start
						arrObjMaxHeight[tempCount + 1] = (int) obj.getEndPos().y; //end
						break;
					case kMenuFreeLine:
					case kMenuMarker:
						for (int j = 0; j < obj.getPointCount(); j++) {
							arrObjMaxHeight[tempCount + j] = (int) obj.getFreeLinePoint(j).y; //점들 y값
						}
						break;
					case kMenuEraser:
					case kMenuSelect:
						break;
				}
				tempCount += obj.getPointCount();
			}
			//max, min 찾기
			Arrays.sort(arrObjMaxHeight);

			//데이터 유효성 검사
			if (arrObjMaxHeight.length == 0) {
				Log.d("Error", "데이터 저장 실패. 입력된 타블렛 정보가 없습니다.");
				return null;
			}
			for (int i = 0; i < arrObjMaxHeight.length; i++) {
				if (i == 0) {
					max = arrObjMaxHeight[i];
					min = arrObjMaxHeight[i];
				} else {
					if (max < arrObjMaxHeight[i]) max = arrObjMaxHeight[i];
					if (min > arrObjMaxHeight[i]) min = arrObjMaxHeight[i];
				}
			}

			// E.g. min 150, max 500, page height 800: top is 140 and height 510 - 140 = 370, so
			// rows 140 to 509 are kept. When max + 10 reaches the page bottom the crop runs to
			// deviceMaxHeight.
			captureBitmap = Bitmap.createBitmap(drawingBW, 0, ((min > 10) ? min - 10 : 0), deviceMaxWidth,
					((max + 10) < deviceMaxHeight) ? (max + 10) - ((min > 10) ? min - 10 : 0) : deviceMaxHeight - ((min > 10) ? min - 10 : 0));
		} else {
			captureBitmap = drawingBW;  //전체 사용
		}
		return captureBitmap;
	}

	/**
	 * 상단부터 드로잉 영역(최소 height)까지 캡쳐
	 *
	 * @param height 최소 높이
	 */
	public Bitmap getCaptureBitmapFromTop(int height) {
		int[] arrObjMaxHeight = null; // 각각 Obj 에서의 y 값
		int max = 0, min = 0;
		int tempCount = 0;

		Bitmap drawingBW = getBitmapFromView();

		if (drawingBW.isRecycled())
			return null;

		for (TabletObject obj: m_objList) {
			tempCount += obj.getPointCount();
		}

		arrObjMaxHeight = new int[tempCount];

		tempCount = 0;
		for (TabletObject obj: m_objList) {
			switch (obj.getObjType()) {
				case kMenuLine:
				case kMenuRectangle:
				case kMenuEllipse:
				case kMenuImage:
				case kMenuText:
					arrObjMaxHeight[tempCount] = (int)obj.getStartPos().y; //start
					arrObjMaxHeight[tempCount + 1] = (int)obj.getEndPos().y; //end
					break;
				case kMenuFreeLine:
				case kMenuMarker:
					for (int j=0; j<obj.getPointCount(); j++) {
						arrObjMaxHeight[tempCount+j] = (int)obj.getFreeLinePoint(j).y; //점들 y값
					}
					break;
				case kMenuEraser:
				case kMenuSelect:
					break;
			}

			tempCount += obj.getPointCount();
		}

		//max, min 찾기
		Arrays.sort(arrObjMaxHeight);

		//데이터 유효성 검사
		if (arrObjMaxHeight.length == 0) {
			Log.d("Error", "데이터 저장 실패. 입력된 타블렛 정보가 없습니다.");
			return null;
		}

		for (int i=0; i<arrObjMaxHeight.length; i++) {
			if(i==0) {
				max = arrObjMaxHeight[i];
				min = arrObjMaxHeight[i];
			} else {
				if(max < arrObjMaxHeight[i]) max = arrObjMaxHeight[i];
				if(min > arrObjMaxHeight[i]) min = arrObjMaxHeight[i];
			}
		}

		// E.g. height 300 with the lowest point at 450 gives 460; lowest point 200 gives 310.
		if (max >= height) height = max;
		height += 10;
		return Bitmap.createBitmap(drawingBW, 0, 0, deviceMaxWidth,
				(height >= deviceMaxHeight) ? deviceMaxHeight : height);
	}

	/**
	 * Unlike the double-tap reset, this leaves the current tool and the bitmaps unchanged.
	 */
	public void setInitZoom() {
		m_PositionX = 0f;
		m_PositionY = 0f;
		m_ScaleFactor = 1f;
		m_Zooming = false;

		invalidate();
	}

	/**
	 * Crops from the top of the rendered view. With no objects the height is the background's
	 * height; otherwise it is the lowest point plus 10, capped at deviceMaxHeight, then adjusted
	 * by orientation.
	 */
	public Bitmap getPICCaptureBitmap() {
		Bitmap drawingBW = getBitmapFromView();

		if (drawingBW.isRecycled())
			return null;

		int tempCount = 0;
		for (TabletObject obj: m_objList) {
			tempCount += obj.getPointCount();
		}

		int[] arrObjMaxHeight = new int[tempCount];

		tempCount = 0;
		for (TabletObject obj: m_objList) {
			switch (obj.getObjType()) {
				case kMenuLine:
				case kMenuRectangle:
				case kMenuEllipse:
				case kMenuImage:
				case kMenuText:
					arrObjMaxHeight[tempCount] = (int)obj.getStartPos().y; //start
					arrObjMaxHeight[tempCount + 1] = (int)obj.getEndPos().y; //end
					break;
				case kMenuFreeLine:
				case kMenuMarker:
					for (int j=0; j<obj.getPointCount(); j++) {
						arrObjMaxHeight[tempCount+j] = (int)obj.getFreeLinePoint(j).y; //점들 y값
					}
					break;
				case kMenuEraser:
				case kMenuSelect:
					break;
			}

			tempCount += obj.getPointCount();
		}

		//max, min 찾기 (정렬)
		Arrays.sort(arrObjMaxHeight);

		//데이터 유효성 검사
		if (arrObjMaxHeight.length == 0) {
			return Bitmap.createBitmap(drawingBW, 0, 0, deviceMaxWidth, m_bitmapBackground.getHeight());
		}

		int minHeight = arrObjMaxHeight[0]; //min값
		int maxHeight = arrObjMaxHeight[arrObjMaxHeight.length - 1]; // max값

		int bitmapWidth = deviceMaxWidth;
		int bitmapHeight = maxHeight + 10;

		// E.g. lowest point 300 on an 800 page gives 310; lowest point 795 gives 800.
		bitmapHeight = (bitmapHeight >= deviceMaxHeight) ? deviceMaxHeight : bitmapHeight;

		// 세로모드에서 테블릿 높이가 이미지의 높이보다 작으면 이미지 높이에 맞춤.
		if (m_Context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {	// 가로
			bitmapWidth = deviceMaxWidth;
			bitmapHeight = drawingBW.getHeight();
		} else {	// 세로
			if (bitmapHeight < m_bitmapBackground.getHeight()) {
				bitmapHeight = m_bitmapBackground.getHeight();
			}

			if (bitmapWidth < m_bitmapBackground.getWidth()) {
				bitmapWidth = m_bitmapBackground.getWidth();
			}
		}

		return Bitmap.createBitmap(drawingBW, 0, 0, bitmapWidth, bitmapHeight);
	}

	/**
	 * Returns a new white page holding only the background image, no objects, sized by the same
	 * orientation rules as getPICCaptureBitmap; landscape uses the background's height.
	 */
	public Bitmap getBackgroundBitmap() {
		int tempCount = 0;
		for (TabletObject obj: m_objList) {
			tempCount += obj.getPointCount();
		}

		int[] arrObjMaxHeight = new int[tempCount];

		tempCount = 0;
		for (TabletObject obj: m_objList) {
			switch (obj.getObjType()) {
				case kMenuLine:
				case kMenuRectangle:
				case kMenuEllipse:
				case kMenuImage:
				case kMenuText:
					arrObjMaxHeight[tempCount] = (int)obj.getStartPos().y; //start
					arrObjMaxHeight[tempCount + 1] = (int)obj.getEndPos().y; //end
					break;
				case kMenuFreeLine:
				case kMenuMarker:
					for (int j=0; j<obj.getPointCount(); j++) {
						arrObjMaxHeight[tempCount+j] = (int)obj.getFreeLinePoint(j).y; //점들 y값
					}
					break;
				case kMenuEraser:
				case kMenuSelect:
					break;
			}

			tempCount += obj.getPointCount();
		}

		//max, min 찾기 (정렬)
		Arrays.sort(arrObjMaxHeight);

		// An empty object list gives 0, so the page height starts at 10 before the orientation
		// rules.
		int minHeight = (arrObjMaxHeight.length > 0) ? arrObjMaxHeight[0] : 0; //min값
		int maxHeight = (arrObjMaxHeight.length > 0) ? arrObjMaxHeight[arrObjMaxHeight.length - 1] : 0; // max값

		int bitmapWidth = deviceMaxWidth;
		int bitmapHeight = maxHeight + 10;

		bitmapHeight = (bitmapHeight >= deviceMaxHeight) ? deviceMaxHeight : bitmapHeight;

		// 세로모드에서 테블릿 높이가 이미지의 높이보다 작으면 이미지 높이에 맞춤.
		if (m_Context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {	// 가로
			bitmapWidth = deviceMaxWidth;
			bitmapHeight = m_bitmapBackground.getHeight();
		} else {	// 세로
			if (bitmapHeight < m_bitmapBackground.getHeight()) {
				bitmapHeight = m_bitmapBackground.getHeight();
			}

			if (bitmapWidth < m_bitmapBackground.getWidth()) {
				bitmapWidth = m_bitmapBackground.getWidth();
			}
		}

		// joinImage paints the background onto this page and returns the same page.
		Bitmap bnp = Bitmap.createBitmap(bitmapWidth, bitmapHeight, defBitmapConfig);
		bnp.eraseColor(Color.WHITE);

		return joinImage(bnp, m_bitmapBackground);
	}

	/**
	 * 배경 이미지를 태블릿 폭에 맞게 리사이즈하여 리턴 (배율은 backrate에 저장)
	 *
	 * @param bm 원본 이미지
	 */
	public Bitmap returnBitmapResize(Bitmap bm) {
		Bitmap bnp = Bitmap.createBitmap(deviceMaxWidth, deviceMaxHeight, defBitmapConfig);
		bnp.eraseColor(Color.WHITE);
		if (bm != null) {
			float width = (float) bm.getWidth();
			float height = (float) bm.getHeight();

			// E.g. 2400 by 1200 into 1200 by 800: the width rate 0.5 gives height 600, below 800,
			// so backrate is 0.5 and the target is 1200 by 600. A 1000 by 2000 image gives 2400 at
			// the width rate 1.2, so the height rate 0.4 is used.
			float rateWidth = (float) deviceMaxWidth / width;
			float rateHeight = (float) deviceMaxHeight / height;

			backrate = ((int) (bm.getHeight() * rateWidth)) < deviceMaxHeight ? rateWidth : rateHeight;  // 폭 비율로 줄인 높이가 deviceMaxHeight보다 작으면 폭 비율 사용
			bnp = getResizingBitmap(bm, deviceMaxWidth, (int) (((float) bm.getHeight()) * backrate));
		}
		return bnp;
	}

	// 테블릿 드로잉 영역만 크롭하여 캡쳐
	public byte[] getCaptureScaled() {
		buildDrawingCache();
		Bitmap drawingBW = getDrawingCache();
		if(drawingBW.isRecycled()) return null;

		int tempCount = 0;
		for (TabletObject obj: m_objList) {
			tempCount += obj.getPointCount();
		}

		int[] arrObjMaxHeight = new int[tempCount];

		tempCount = 0;
		for (TabletObject obj: m_objList) {
			switch (obj.getObjType()) {
				case kMenuLine:
				case kMenuRectangle:
				case kMenuEllipse:
				case kMenuImage:
				case kMenuText:
					arrObjMaxHeight[tempCount] = (int)obj.getStartPos().y; // start
					arrObjMaxHeight[tempCount + 1] = (int)obj.getEndPos().y; // end
					break;
				case kMenuFreeLine:
				case kMenuMarker:
					for (int j=0; j<obj.getPointCount(); j++) {
						arrObjMaxHeight[tempCount+j] = (int)obj.getFreeLinePoint(j).y; // 점들 y값
					}
					break;
				case kMenuEraser:
				case kMenuSelect:
					break;
			}

			tempCount += obj.getPointCount();
		}

		//max, min 찾기 (정렬)
		Arrays.sort(arrObjMaxHeight);

		//데이터 유효성 검사
		if (arrObjMaxHeight.length == 0) {
			Log.d("Error", "데이터 저장 실패. 입력된 타블렛 정보가 없습니다.");

			return null;
		}


		int minHeight = arrObjMaxHeight[0]; //min값
		int maxHeight = arrObjMaxHeight[arrObjMaxHeight.length - 1]; // max값

		int bitmapWidth = deviceMaxWidth;
		int bitmapHeight = maxHeight + 10;

		bitmapHeight = (bitmapHeight >= deviceMaxHeight) ? deviceMaxHeight : bitmapHeight;

		// E.g. min 5 and max 300 give top 0 and height 310; min 120 and max 300 give top 110 and
		// height 200.
		Bitmap captureBitmap = Bitmap.createBitmap(drawingBW,
				0, (minHeight > 10) ? minHeight - 10 : 0,
				bitmapWidth, bitmapHeight - ((minHeight > 10) ? minHeight - 10 : 0));

		captureBitmap = Bitmap.createScaledBitmap(captureBitmap, 565, (int)(captureBitmap.getHeight()*ConvertUtilClass.getRate(captureBitmap.getWidth(), 565)), false);

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		captureBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		// The cropped copy is recycled after encoding; the drawing cache bitmap stays with the
		// view.
		captureBitmap.recycle();
		if (0 < stream.size()) {
			return stream.toByteArray();
		} else
			return null;
	}

	/**
	 * Same crop and scale as getCaptureScaled, returning the bitmap in place of PNG bytes.
	 */
	public Bitmap getCaptureScaledBitmap() {
		buildDrawingCache();
		Bitmap drawingBW=getDrawingCache();
		if(drawingBW.isRecycled())return null;

		int tempCount=0;
		for (TabletObject obj: m_objList) {
			tempCount += obj.getPointCount();
		}

		int[] arrObjMaxHeight = new int[tempCount];

		tempCount = 0;
		for (TabletObject obj: m_objList) {
			switch (obj.getObjType()) {
				case kMenuLine:
				case kMenuRectangle:
				case kMenuEllipse:
				case kMenuImage:
				case kMenuText:
					arrObjMaxHeight[tempCount] = (int)obj.getStartPos().y; //start
					arrObjMaxHeight[tempCount + 1] = (int)obj.getEndPos().y; //end
					break;
				case kMenuFreeLine:
				case kMenuMarker:
					for (int j=0; j<obj.getPointCount(); j++) {
						arrObjMaxHeight[tempCount+j] = (int)obj.getFreeLinePoint(j).y; //점들 y값
					}
					break;
				case kMenuEraser:
				case kMenuSelect:
					break;
			}

			tempCount += obj.getPointCount();
		}
		//max, min 찾기(정렬)
		Arrays.sort(arrObjMaxHeight);

		//데이터 유효성 검사
		if (arrObjMaxHeight.length == 0) {
			Log.d("Error", "데이터 저장 실패. 입력된 타블렛 정보가 없습니다.");

			return null;
		}
		int minHeight = arrObjMaxHeight[0]; //min값
		int maxHeight = arrObjMaxHeight[arrObjMaxHeight.length - 1]; // max값

		int bitmapWidth = deviceMaxWidth;
		int bitmapHeight = maxHeight + 10;

		bitmapHeight = (bitmapHeight >= deviceMaxHeight) ? deviceMaxHeight : bitmapHeight;

		Bitmap captureBitmap = Bitmap.createBitmap(drawingBW,
				0, (minHeight > 10) ? minHeight - 10 : 0,
				bitmapWidth, bitmapHeight - ((minHeight > 10) ? minHeight - 10 : 0));

		captureBitmap= Bitmap.createScaledBitmap(captureBitmap, 565, (int)(captureBitmap.getHeight()*ConvertUtilClass.getRate(captureBitmap.getWidth(), 565)), false);
		return captureBitmap;
	}

	/**
	 * 이미지 객체를 캔버스에 추가
	 *
	 * @param objBitmap 추가시킬 이미지 비트맵
	 */
	public void addImage(Bitmap objBitmap, float x, float y) {
		m_objCurr = new TabletObject(kMenuImage); 	// 이미지 타입 Set
		float width = (float) objBitmap.getWidth();
		float height = (float) objBitmap.getHeight();

		Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();	// 화면 사이즈

		Rect rect = new Rect();
		display.getRectSize(rect);
		RectF realPoint = getRealPoint(rect.width(), rect.height(), width, height, (int)x, (int)y);	// 실제 표시될 이미지 사이즈

		m_objCurr.setStartPos(realPoint.left, realPoint.top); 			// 좌측상단 좌표 입력
		m_objCurr.addImage(objBitmap, realPoint.right, realPoint.bottom); 	// 우측하단 좌표 및 포토 이미지 입력
		m_objCurr.draw(m_Canvas, m_Paint);
		m_objList.add(m_objCurr);
		addHistoryList();
	}

	/**
	 * Uses the given rectangle as is, with no aspect fitting, then draws and records the image
	 * like the other overload.
	 */
	public void addImage(Bitmap objBitmap, RectF rectF) {
		m_objCurr = new TabletObject(kMenuImage); 	// 이미지 타입 Set

		m_objCurr.setStartPos(rectF.left, rectF.top); 			// 좌측상단 좌표 입력
		m_objCurr.addImage(objBitmap, rectF.right, rectF.bottom); 	// 우측하단 좌표 및 포토 이미지 입력
		m_objCurr.draw(m_Canvas, m_Paint);
		m_objList.add(m_objCurr);
		addHistoryList();
	}

	/**
	 * text 객체를 생성하여 캔버스에 그림
	 *
	 * @param text      텍스트 스트링
	 * @param x         x입력값
	 * @param y         y입력값
	 * @param textSize  텍스트 사이즈
	 */
	public void addText(String text, float x, float y, float textSize) {
		m_objCurr = new TabletObject(kMenuText);

		m_objCurr.setStartPos(x, y);
		m_objCurr.setTextSize(textSize);
		m_objCurr.setText(text);

		m_objCurr.draw(m_Canvas, m_TextPaint);
		m_objList.add(m_objCurr);
		addHistoryList();
	}

	/**
	 * Completes the text object created on down in text mode, whose position was set on up,
	 * applying the picker's colour, size and style before appending it and recording history.
	 */
	public void addText(String text) {
		m_objCurr.setLineColor(m_clrText);//option에서 바뀐 색상으로 적용
		m_objCurr.setTextSize(m_nTextSize);
		m_objCurr.setText(text);
		int textStyle = Typeface.NORMAL;
		// Bold and italic combine as flags, so both set gives BOLD_ITALIC.
		if (m_nTextBold)
			textStyle |= Typeface.BOLD;
		if (m_nTextItalic)
			textStyle |= Typeface.ITALIC;
		// The typeface is set on the shared m_TextPaint, so every text object drawn later with it
		// uses this style too.
		m_TextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, textStyle));

		m_objCurr.draw(m_Canvas, m_TextPaint);
		m_objList.add(m_objCurr);
		addHistoryList();
	}

	/**
	 * Updates m_objCurr in place and repaints everything from white and the background, since the
	 * old text pixels can only be removed that way; it records no history.
	 */
	public void editText(String text) {
		//option에서 바뀐 색상으로 적용
		m_objCurr.setLineColor(m_clrText);
		m_objCurr.setTextSize(m_nTextSize);
		m_objCurr.setText(text);
		int textStyle = Typeface.NORMAL;
		if (m_nTextBold)
			textStyle |= Typeface.BOLD;
		if (m_nTextItalic)
			textStyle |= Typeface.ITALIC;
		m_TextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, textStyle));

		m_Canvas.drawColor(Color.WHITE);
		m_Canvas.drawBitmap(m_bitmapBackground, 0,0, m_Paint);
		for (TabletObject obj : m_objList) {
			if (obj.getObjType() == kMenuText) {
				obj.draw(m_Canvas, m_TextPaint);
			} else if(obj.getObjType() == kMenuMarker){
				m_MarkerPaint.setColor(obj.getLineColor());
				m_MarkerPaint.setAlpha(100);
				obj.draw(m_Canvas, m_MarkerPaint);
			} else {
				obj.draw(m_Canvas, m_Paint);
			}
		}

		invalidate();
	}

	/**
	 * 이미지 비율을 유지하며 화면 크기에 맞춘 표시 영역 리턴
	 */
	private RectF getRealPoint(float frameWidth, float frameHeight, float realWidth, float realHeight, int x, int y) {
		int realShort, frameShort;

		if (frameWidth > frameHeight) {
			frameShort = (int) frameHeight / 4;
		} else {
			frameShort = (int) frameWidth / 4;
		}

		if ((int) realWidth > (int) realHeight) {
			realShort = (int) realHeight;
			return new RectF(x, y, x + frameShort * 2, y + frameShort * realShort / (int) realWidth * 2);
		} else {
			realShort = (int) realWidth;
			return new RectF(x, y, x + realShort * frameShort / (int) realHeight * 2, y + frameShort * 2);
		}
	}

	/**
	 * Draws only the offscreen bitmap, so any change must be drawn into m_Canvas before
	 * invalidate. Translate comes before scale, so a bitmap point p appears at p times scale plus
	 * position.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		if(m_Zooming){ //확대 상태이면 이동, 배율 적용 후 그림
			canvas.save(); //캔버스 상태 저장 (현재시점)
			canvas.translate(m_PositionX, m_PositionY);
			canvas.scale(m_ScaleFactor, m_ScaleFactor);
			canvas.drawBitmap(m_bitmapDraw, 0, 0, m_Paint);
			canvas.restore(); //저장한 캔버스 상태 복원
		}else{
			canvas.drawBitmap(m_bitmapDraw, 0, 0, m_Paint);
		}
		super.onDraw(canvas);
	}

	/**
	 * Ignores all input when not touchable, drops finger input on pen devices unless zoom is on,
	 * feeds finger events to the zoom detectors, and then dispatches by action.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if(!touchable)return true; //터치 불가능 모드
		if(!zoom && sPen && event.getToolType(0)==MotionEvent.TOOL_TYPE_FINGER)return true; //S-pen 기기에서 손가락 터치 무시
		if(zoom && event.getToolType(0)==MotionEvent.TOOL_TYPE_FINGER) {
			m_ScaleGestureDetector.onTouchEvent(event);
			m_GestureDetector.onTouchEvent(event);
		}
		// Masking strips the pointer index so pointer down and up match for any finger.
		switch(event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// With zoom on but not yet zoomed, finger input on pen devices still reaches the
				// detectors above but starts no drawing.
				if(!m_Zooming && sPen && event.getToolType(0)==MotionEvent.TOOL_TYPE_FINGER)return true; //손가락 터치 무시 (zoom외)
				onEventActionDown(event);
				break;
			case MotionEvent.ACTION_MOVE:
				if(!m_Zooming && sPen && event.getToolType(0)==MotionEvent.TOOL_TYPE_FINGER)return true; //손가락 터치 무시 (zoom외)
				onEventActionMove(event);
				break;
			case MotionEvent.ACTION_UP:
				if(!m_Zooming && sPen && event.getToolType(0)==MotionEvent.TOOL_TYPE_FINGER)return true; //손가락 터치 무시 (zoom외)
				onEventActionUp(event);
				break;
			// A second finger switches to the zoom tool and turns the transform on; a later stylus
			// down goes back to drawing.
			case MotionEvent.ACTION_POINTER_DOWN:  //두번째 다운모션 발생
				if(zoom) {
					m_menuKind = kMenuZoom;
					m_Zooming = true;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP: //두번째 업모션 발생
				if(zoom) {
					// Moves the pan anchor to this event's first-pointer position before the next
					// move computes a delta.
					m_LastTouchX = event.getX();
					m_LastTouchY = event.getY();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			default:
				return false;
		}
		return true;
	}

	/**
	 * Inverse of onDraw's transform: with position 100 and scale 2, a touch at 300 maps to (300 -
	 * 100) / 2 = 100.
	 */
	private float toCanvasX(float x) {
		return m_Zooming ? (x-m_PositionX)/m_ScaleFactor : x;
	}

	private float toCanvasY(float y) {
		return m_Zooming ? (y-m_PositionY)/m_ScaleFactor : y;
	}

	/**
	 * Starts an action for the current tool; when drawFlag stays true the new object is styled and
	 * drawn once after the current pixels are saved.
	 */
	private void onEventActionDown(MotionEvent event) {
		float nStartX=event.getX();
		float nStartY=event.getY();
		m_LastTouchX=nStartX;
		m_LastTouchY=nStartY;
		boolean drawFlag=true;
		// While zoomed, a finger always selects the zoom tool and a stylus brings back the last
		// stroke or shape tool.
		if(m_Zooming) {
			if(event.getToolType(0)==MotionEvent.TOOL_TYPE_STYLUS && m_menuKind==kMenuZoom) { //했던 작업 다시 불러오기
				m_menuKind=getZommLastDrawKind();
			}
			if(event.getToolType(0)==MotionEvent.TOOL_TYPE_FINGER) {
				m_menuKind=kMenuZoom;
			}
		}
		switch(m_menuKind){
			case kMenuZoom:
				drawFlag=false;
				break;
			case kMenuFreeLine:	// 펜 할때
				m_Moving=false;
				m_Redraw=false;
				m_objCurr = new TabletObject(kMenuFreeLine);
				if(m_Zooming)
					m_objCurr.addFreeLine((nStartX-m_PositionX)/m_ScaleFactor, (nStartY-m_PositionY)/m_ScaleFactor);
				else
					m_objCurr.addFreeLine(nStartX, nStartY);
				break;
			case kMenuLine: //선택 라인
				m_objCurr = new TabletObject(kMenuLine);
				m_objCurr.setStartPos(toCanvasX(nStartX), toCanvasY(nStartY)); //시작 포인트 저장
				break;
			case kMenuRectangle: //사각형 선택
				m_objCurr = new TabletObject(kMenuRectangle);
				m_objCurr.setStartPos(toCanvasX(nStartX), toCanvasY(nStartY));
				break;
			case kMenuEllipse:
				m_objCurr = new TabletObject(kMenuEllipse);
				m_objCurr.setStartPos(toCanvasX(nStartX), toCanvasY(nStartY));
				break;
			case kMenuImage: //이미지 선택
				m_Moving=false;
				m_Redraw=false;
				m_objCurr = new TabletObject(kMenuImage);
				m_objCurr.setStartPos(nStartX, nStartY);
				break;
			case kMenuText:
				//터치 위치의 객체 선택
				TabletObject zobj=selectedObj(nStartX, nStartY);
				// A touch on anything that is not a text object prepares a new text object; its
				// position is set on up, where the picker opens.
				if(zobj==null || zobj.getObjType()!=kMenuText) { //선택된 객체 없음 -> 새 텍스트
					m_Moving=false;
					m_Redraw=false;
					m_objCurr = new TabletObject(kMenuText);
					m_objCurr.setLineColor(m_clrLine);
					m_objCurr.setTextSize(m_nTextSize);
					drawFlag=false;
				}else { //해당 텍스트 객체가 선택될때
					if(zobj.getObjType()==kMenuText) {
						m_objCurr = zobj;
						m_objCurr.setSelected(true);
						showTextInputAlert(m_objCurr.getText());
					}
					drawFlag=false;
				}
				break;

			case kMenuMarker:
				m_Moving=false;
				m_Redraw=false;
				m_objCurr = new TabletObject(kMenuMarker); //마커로 객체생성
				if(m_Zooming)
					m_objCurr.addFreeLine((nStartX-m_PositionX)/m_ScaleFactor, (nStartY-m_PositionY)/m_ScaleFactor);
				else
					m_objCurr.addFreeLine(nStartX, nStartY);
				break;
			case kMenuEraser: //지우개
				drawFlag=false;
				m_Moving=false;
				m_Redraw=false;
				break;
			case kMenuSelect:
				// Select works in two steps: an up with no move pending picks and outlines an
				// object; the next down on an object then arms a move, an image edge resize or
				// text editing, and a miss schedules a repaint to clear the outline.
				if(m_Moving) { // 선택된 객체가 있을 때
					TabletObject obj=selectedObj(event.getX(), event.getY()); //선택객체 반환
					if(obj==null) { //선택 객체 없을시 초기화
						m_Moving=false;
						m_objCurr.setSelected(false);
						m_Redraw=true;
						return;
					}
					if(m_objCurr.getObjType()==kMenuImage) {
						String WHAT_SIDE_BLOCK=m_objCurr.isResizePointExist(nStartX, nStartY);
						if(WHAT_SIDE_BLOCK!="") {
							// Hitting an edge handle clears m_Moving so the up resizes instead of
							// moving.
							switch(WHAT_SIDE_BLOCK) {
								case "LEFT": //왼쪽
									m_Moving=false;
									m_ResizeLeft=true;
									break;
								case "TOP": //위
									m_Moving=false;
									m_ResizeTop=true;
									break;
								case "RIGHT": //오른쪽
									m_Moving=false;
									m_ResizeRight=true;
									break;
								case "BOTTOM": //아래
									m_Moving=false;
									m_ResizeBottom=true;
									break;
								default:
									m_ResizeTop=false;
									m_ResizeBottom=false;
									m_ResizeLeft=false;
									m_ResizeRight=false;
									break;
							}
						}
					}else if(m_objCurr.getObjType()==kMenuText) {
						if(m_objCurr.isTextEditPointExist(nStartX, nStartY)) { //편집버튼 클릭시 텍스트 편집창 표시
							showTextInputAlert(m_objCurr.getText());
						}
					}
					// The start point is kept in canvas coordinates so the offset computed on up
					// matches stored object coordinates.
					selectX=toCanvasX(nStartX);
					selectY=toCanvasY(nStartY);
				}
				drawFlag=false;
				break;
			default:
				drawFlag=false;
				break;
		}
		// Colour and width are copied onto the object here; markers then take m_clrMarker instead.
		if(drawFlag) {
			m_objCurr.setLineColor(m_clrLine);
			m_objCurr.setLineWidth(m_nLineWidth);
			// The snapshot is taken before the first draw, so later restores remove only this
			// object in progress.
			m_bitmapDraw.copyPixelsToBuffer(m_pixelData); //현재 화면 저장
			m_pixelData.rewind();
			if(m_objCurr.getObjType()==kMenuMarker) { //마커는 반투명
				m_objCurr.setLineColor(m_clrMarker);
				m_MarkerPaint.setColor(m_clrMarker);
				m_MarkerPaint.setAlpha(100);
				m_objCurr.draw(m_Canvas, m_MarkerPaint);
			}else {
				m_objCurr.draw(m_Canvas, m_Paint);
			}
			invalidate();
		}
	}

	/**
	 * Pans with a single finger when no pinch is in progress, then extends free lines and markers
	 * with every batched historical point plus the current one, so fast strokes keep all samples.
	 */
	private void onEventActionMove(MotionEvent event) {
		if(zoom) {
			float dx = event.getX()-m_LastTouchX;
			float dy = event.getY()-m_LastTouchY;
			if(event.getToolType(0)==MotionEvent.TOOL_TYPE_FINGER&&!m_ScaleGestureDetector.isInProgress()) {//핀치 중이 아니면 화면 이동
				m_PositionX += dx;
				m_PositionY += dy;
				invalidate();
			}
		}
		// The anchor is updated on every move, so each pan delta covers one event.
		m_LastTouchX=event.getX();
		m_LastTouchY=event.getY();
		boolean drawflag=true;
		switch(m_menuKind){
			case kMenuFreeLine:
			case kMenuMarker:
				if(m_objCurr==null)return;

				int N=event.getHistorySize();
				//좌표 추가 (freeline)
				if(m_Zooming){
					for(int i=0; i<N; i++) {
						m_objCurr.addFreeLine((event.getHistoricalX(i)-m_PositionX)/m_ScaleFactor, (event.getHistoricalY(i)-m_PositionY)/m_ScaleFactor);
					}
				}else {
					for(int i=0; i<N; i++)
						m_objCurr.addFreeLine(event.getHistoricalX(i), event.getHistoricalY(i));
				}

				if(m_Zooming)
					m_objCurr.addFreeLine((event.getX()-m_PositionX)/m_ScaleFactor, (event.getY()-m_PositionY)/m_ScaleFactor);
				else
					m_objCurr.addFreeLine(event.getX(), event.getY());
				break;
			case kMenuEraser:
				if(m_SelectErase) {
					m_Canvas.drawRect(selectX, selectY, event.getX(), event.getY(), m_Paint);
				}
				drawflag=false;
				break;
			case kMenuSelect:
				if(m_objCurr==null)return;
				drawflag=false;
				break;
			default:
				drawflag=false;
				break;
		}
		// Restoring the snapshot and drawing the whole path again each move keeps a translucent
		// marker's overlapping previews from darkening the stroke.
		if(drawflag) {
			if(m_objCurr==null)return;
			m_bitmapDraw.copyPixelsFromBuffer(m_pixelData);
			m_pixelData.rewind();
			if(m_objCurr.getObjType()==kMenuMarker)
				m_objCurr.draw(m_Canvas, m_MarkerPaint);
			else
				m_objCurr.draw(m_Canvas, m_Paint);
			invalidate();
		}

	}

	/**
	 * Finishes the gesture: shapes get their end point, text opens the picker, the eraser removes,
	 * select moves, resizes or picks, and strokes take their last point; new drawings are then
	 * appended and recorded.
	 */
	private void onEventActionUp(MotionEvent event) {
		boolean drawflag=true;
		switch(m_menuKind) {
			case kMenuLine:
			case kMenuRectangle:
			case kMenuEllipse:
				if(m_objCurr==null)return;
				m_objCurr.setEndPos(toCanvasX(event.getX()), toCanvasY(event.getY()));
				break;
			case kMenuText:
				// A selected text object was handled on down by opening the editor, so up does
				// nothing for it.
				if(m_objCurr==null || m_objCurr.getSelected())return;
				if(m_Zooming)
					m_objCurr.setStartPos((event.getX()-m_PositionX)/m_ScaleFactor, (event.getY()-m_PositionY)/m_ScaleFactor);
				else
					m_objCurr.setStartPos(event.getX(), event.getY());
				showTextInputAlert("");
				drawflag=false;
				break;
			case kMenuEraser: //지우개
				if(m_Zooming) //확대 시
					removeSelectedObj((event.getX()-m_PositionX)/m_ScaleFactor, (event.getY()-m_PositionY)/m_ScaleFactor);
				else
					removeSelectedObj(event.getX(), event.getY());
				drawflag=false;
				break;
			case kMenuSelect: //선택
				if(m_Moving) {
					// Images and text move as boxes that keep their grab offset and size. E.g.
					// start (100, 100), grab (130, 120), release (230, 220) gives a new start of
					// (200, 200).
					if(m_objCurr.getObjType()==kMenuImage || m_objCurr.getObjType()==kMenuText) {
						addHistoryList(); //이동 전 상태 저장
						float original_difX=selectX-m_objCurr.getStartPos().x;
						float original_difY=selectY-m_objCurr.getStartPos().y;
						//가로,세로길이
						float rect_WDiff=m_objCurr.getEndPos().x-m_objCurr.getStartPos().x;
						float rect_HDiff=m_objCurr.getEndPos().y-m_objCurr.getStartPos().y;
						//이동처리
						m_objCurr.setStartPos(toCanvasX(event.getX())-original_difX, toCanvasY(event.getY())-original_difY);
						m_objCurr.setEndPos(toCanvasX(event.getX())-original_difX+rect_WDiff, toCanvasY(event.getY())-original_difY+rect_HDiff);
						selectX=0;
						selectY=0; //초기화
					}else if(m_objCurr.getObjType()==kMenuFreeLine || m_objCurr.getObjType()==kMenuMarker){
						if(m_objCurr.getPointCount()<=0) {
							drawflag=false;
							break;
						}
							addHistoryList();
							// Points go to a separate list because clearFreeLinePoint empties the
							// object's points before the shifted ones are added back.
							ArrayList<PointF> copypoints = new ArrayList<PointF>();
							for(int i=0;i<m_objCurr.getPointCount();i++)
								copypoints.add(m_objCurr.getFreeLinePoint(i)); //카피
							m_objCurr.clearFreeLinePoint();
							float difX = toCanvasX(event.getX())-selectX;
							float difY = toCanvasY(event.getY())-selectY;
							//새로 입력
							for(int j=0;j<copypoints.size();j++)
								m_objCurr.addFreeLine(copypoints.get(j).x+difX, copypoints.get(j).y+difY);
							selectX = 0;
							selectY = 0;
					}else {
						drawflag=false;
					}
					break;
				}
				// Only one edge moves per gesture, checked in the order top, bottom, left, right.
				if(m_ResizeRight || m_ResizeLeft || m_ResizeTop || m_ResizeBottom) {
					if(m_objCurr.getObjType()==kMenuImage) {
						addHistoryList(); //크기변경 전 상태 저장
						if(m_ResizeTop) {
							m_objCurr.setStartPos(m_objCurr.getStartPos().x, event.getY());
						}else if(m_ResizeBottom) {
							m_objCurr.setEndPos(m_objCurr.getEndPos().x, event.getY());
						}else if(m_ResizeLeft) {
							m_objCurr.setStartPos(event.getX(), m_objCurr.getStartPos().y);
						}else if(m_ResizeRight) {
							m_objCurr.setEndPos(event.getX(), m_objCurr.getEndPos().y);
						}
					}else {
						drawflag=false;
					}
					break;
				}
				// With no move or resize pending, this up selects and outlines the object under
				// the touch, or on a miss repaints if the previous down set m_Redraw.
				m_objCurr=selectedObj(event.getX(),event.getY()); //선택된 객체 찾기
				if(m_objCurr!=null) { //발견
					m_Moving=true;
					// 선택된 것 강조
					m_objCurr.drawOutline(m_Canvas);
					invalidate();
					drawflag=false;
				}else { //선택된 객체가 없음
					m_Moving=false;
					if(m_Redraw) {
						m_Canvas.drawColor(Color.WHITE);
						m_Canvas.drawBitmap(m_bitmapBackground, 0, 0, m_Paint);
						for (TabletObject obj: m_objList) {
							if(obj.getObjType()==kMenuMarker)
							{
								m_MarkerPaint.setColor(obj.getLineColor());
								m_MarkerPaint.setAlpha(100);//마커 색상지정
								obj.draw(m_Canvas, m_MarkerPaint);
							}else if(obj.getObjType()==kMenuText)
								obj.draw(m_Canvas, m_TextPaint);
							else
								obj.draw(m_Canvas, m_Paint);
						}
						invalidate();
					}
					m_Redraw=false;
					drawflag=false;
				}
				break;
			case kMenuMarker:
			case kMenuFreeLine://자유선
				if(m_objCurr==null)return;
				if(m_Zooming)
					m_objCurr.addFreeLine((event.getX()-m_PositionX)/m_ScaleFactor, (event.getY()-m_PositionY)/m_ScaleFactor);
				else
					m_objCurr.addFreeLine(event.getX(), event.getY());
				break;
			default:
				drawflag=false;
				break;
		}

		if(drawflag) {
			// For a new drawing: restore the saved pixels, draw the final object once, then append
			// it and record an add entry.
			if(m_menuKind!=kMenuSelect && m_menuKind!=kMenuText) {
				if(m_objCurr==null)return;
				m_bitmapDraw.copyPixelsFromBuffer(m_pixelData);
				m_pixelData.rewind();
				if(m_objCurr.getObjType()==kMenuMarker) {
					m_objCurr.draw(m_Canvas, m_MarkerPaint);
				}else {
					m_objCurr.draw(m_Canvas, m_Paint);
				}
				m_objList.add(m_objCurr);
				addHistoryList();  //추가
				invalidate();
			} else if(m_Moving || m_ResizeRight || m_ResizeLeft || m_ResizeTop || m_ResizeBottom) {
				// 이동/크기변경된 객체로 교체 후 전체 다시 그림
				m_bitmapDraw.copyPixelsFromBuffer(m_pixelData);
				m_pixelData.rewind();
				if(selectIndex!=-1)
					m_objList.remove(m_objCurr);
				m_objList.add(m_objCurr);
				addHistoryList(m_objCurr);
				m_Canvas.drawBitmap(m_bitmapBackground, 0, 0, m_Paint);
				for (TabletObject obj: m_objList) {
					if(obj.getObjType()==kMenuMarker){
						m_MarkerPaint.setColor(obj.getLineColor());
						m_MarkerPaint.setAlpha(100);
						obj.draw(m_Canvas, m_MarkerPaint);
					}else if(obj.getObjType()==kMenuText){
						obj.draw(m_Canvas, m_TextPaint);
					}else{
						obj.draw(m_Canvas, m_Paint);
					}
				}
				invalidate();
				m_Moving=false;
				m_ResizeRight=false;
				m_ResizeLeft=false;
				m_ResizeTop=false;
				m_ResizeBottom=false;
				selectIndex=-1;
			}
		}
	}

	/**
	 * 실행취소 관리를 위해 현재 객체의 복사본을 History List에 추가
	 */
	private void addHistoryList() {
		TabletObject beforeObj=new TabletObject(m_objCurr.getObjType()); //복사본 생성
		beforeObj.setTextSize(m_objCurr.getTextSize());
		beforeObj.setText(m_objCurr.getText());
		beforeObj.setImage(m_objCurr.getImage());
		beforeObj.setLineColor(m_objCurr.getLineColor()); //카피
		beforeObj.setLineWidth(m_objCurr.getLineWidth());
		beforeObj.setPreIndex(m_objList.indexOf(m_objCurr));
		if(m_objCurr.getObjType()==kMenuFreeLine || m_objCurr.getObjType()==kMenuMarker){
			//카피
			for(int p=0;p<m_objCurr.getPointCount();p++)
				beforeObj.addFreeLine(m_objCurr.getFreeLinePoint(p).x, m_objCurr.getFreeLinePoint(p).y);
		}else{
			beforeObj.setStartPos(m_objCurr.getStartPos().x, m_objCurr.getStartPos().y);
			beforeObj.setEndPos(m_objCurr.getEndPos().x, m_objCurr.getEndPos().y);
		}
		if(m_objHistoryList==null)
			m_objHistoryList=new ArrayList<TabletObject[]>();
		// Discards undone entries so a new action starts a fresh redo branch; e.g. 5 entries with
		// unredoIndex 2 leave 3 before the add.
		while(m_objHistoryList.size()>unredoIndex+1)
			m_objHistoryList.remove(m_objHistoryList.size()-1);
		// History entries are before/after pairs. [copy, null] is an added object, [null, obj] a
		// removed one, and both set a changed one. The copy keeps the object's list index at this
		// point. unredoIndex points at the last applied entry, or -1 when there is none.
		m_objHistoryList.add(new TabletObject[]{beforeObj,null});
		unredoIndex++;
	}

	/**
	 * 마지막 History 항목에 변경된 객체를 기록
	 */
	private void addHistoryList(TabletObject m_Obj) {
		m_objHistoryList.get(m_objHistoryList.size()-1)[1]=m_Obj;
	}

	/**
	 * 삭제된 객체를 History List에 추가
	 */
	private void addRemoveHistoryList(TabletObject m_Obj) {
		while(m_objHistoryList.size()>unredoIndex+1)
			m_objHistoryList.remove(m_objHistoryList.size()-1);
		m_objHistoryList.add(new TabletObject[]{null,m_Obj});
		unredoIndex++;
	}


	/**
	 * 저장된 객체를 캔버스에 다시 그림
	 */
	public void reDrawObject() {
		if(m_objList==null || m_objList.size()==0)return;
		for (TabletObject obj: m_objList) {
			if(obj.getObjType()==kMenuMarker){
				m_MarkerPaint.setColor(obj.getLineColor());
				m_MarkerPaint.setAlpha(100);
				obj.draw(m_Canvas, m_MarkerPaint);
			}else if(obj.getObjType()==kMenuText){
				obj.draw(m_Canvas, m_TextPaint);
			}else{
				obj.draw(m_Canvas, m_Paint);
			}
		}
		invalidate();
	}

	/**
	 * 비트맵, 객체 목록, 페인트 등 리소스 해제
	 */
	@Override
	public void destroyDrawingCache() {
		if(m_bitmapBackground != null && !m_bitmapBackground.isRecycled()) {
			m_bitmapBackground.recycle();
		}
		if(m_bitmapDraw != null && !m_bitmapDraw.isRecycled()) {
			m_bitmapDraw.recycle();
		}
		if(m_objList.size() > 0) {
			m_objList.removeAll(m_objList);
		}
		if(m_objHistoryList != null && m_objHistoryList.size() > 0) {
			m_objHistoryList.removeAll(m_objHistoryList);
		}
		m_objCurr = null;
		m_bitmapBackground = null;
		m_bitmapDraw = null;
		m_Canvas = null;
		m_Paint = null;
		m_TextPaint = null;
		m_LinePaint = null;
		m_Context = null;
		System.gc();
		super.destroyDrawingCache();
	}

	/**
	 * Advances unredoIndex and reapplies that entry: an add appends the copy, a removal removes
	 * the object, and a change removes the before object and appends the after one; then it
	 * repaints and makes the last object current.
	 */
	public void Redo() { //redo button
		if(m_objHistoryList.size()<=0)return;
		if(unredoIndex>=m_objHistoryList.size()-1)return;
		unredoIndex++;
		//추가된 객체 (2번은 null)
		if(m_objHistoryList.get(unredoIndex)[1]==null) {
			m_objList.add(m_objHistoryList.get(unredoIndex)[0]); //객체 복원
		}//삭제된 객체 (1번이 null)
		else if(m_objHistoryList.get(unredoIndex)[0]==null) {
			m_objList.remove(m_objHistoryList.get(unredoIndex)[1]); //객체 지워주기
		}
		else {//객체 변경(선택구간)
			m_objList.remove(m_objHistoryList.get(unredoIndex)[0]); //기존객체 지워주기
			m_objList.add(m_objHistoryList.get(unredoIndex)[1]); //변경객체 추가해주기

		}
		m_Canvas.drawBitmap(m_bitmapBackground, 0,0, m_Paint);
		if(m_objList.size() > 0) {
			for (TabletObject obj: m_objList) {
				if(obj.getObjType()==kMenuMarker){
					m_MarkerPaint.setColor(obj.getLineColor());
					m_MarkerPaint.setAlpha(100);
					obj.draw(m_Canvas, m_MarkerPaint);
				}else if(obj.getObjType()==kMenuText){
					obj.draw(m_Canvas, m_TextPaint);
				}else{
					obj.draw(m_Canvas, m_Paint);
				}
			}
			m_objCurr=m_objList.get(m_objList.size()-1);
		}
		invalidate();
	}

	// 해당 목록을 redraw 한다
	public void Undo() {
		if ((m_objHistoryList.size() <= 0) || (unredoIndex < 0))
			return;

		// An added object is removed at the list index its copy recorded, and a changed object's
		// copy goes back to that index, so the list is in the order it had before the entry.
		if (m_objHistoryList.get(unredoIndex)[1] == null) { // 추가 객체에서 삭제
			// Removes by index, so the list must be in the same state as right after this entry
			// was applied.
			m_objList.remove(m_objHistoryList.get(unredoIndex)[0].getPreIndex());
		} else {
			if (m_objHistoryList.get(unredoIndex)[0] == null) { // 삭제 객체에서 추가
				// Math.min keeps the insert within the list; e.g. preIndex 5 with 3 objects
				// inserts at 3.
				m_objList.add(Math.min(m_objHistoryList.get(unredoIndex)[1].getPreIndex(), m_objList.size()), m_objHistoryList.get(unredoIndex)[1]);
			} else {
				m_objList.remove(m_objHistoryList.get(unredoIndex)[1]); // 변경 객체에서 이전 객체로 다시 변경
				m_objList.add(Math.min(m_objHistoryList.get(unredoIndex)[0].getPreIndex(), m_objList.size()), m_objHistoryList.get(unredoIndex)[0]);
			}
		}

		// Repaints from the background over the old pixels, and the last object becomes m_objCurr.
		unredoIndex--;
		m_Canvas.drawBitmap(m_bitmapBackground, 0,0, m_Paint);
		if(m_objList.size() > 0) {
			for (TabletObject obj: m_objList) {
				if(obj.getObjType()==kMenuMarker){
					m_MarkerPaint.setColor(obj.getLineColor());
					m_MarkerPaint.setAlpha(100);
					obj.draw(m_Canvas, m_MarkerPaint);
				}else if(obj.getObjType()==kMenuText){
					obj.draw(m_Canvas, m_TextPaint);
				}else{
					obj.draw(m_Canvas, m_Paint);
				}
			}

			m_objCurr = m_objList.get(m_objList.size()-1);
		}
		invalidate();
	}

	public int getObjectCount(){
		return m_objList.size();
	}

	/**
	 * TextStylePicker에서 입력된 값을 그대로 전달
	 */
	@Override
	public void insertTextObject(boolean bEdit, String text, float fontSize, boolean bold, boolean italic, boolean underline, int textColor) {
		m_nTextSize = fontSize;
		m_nTextBold = bold;
		m_nTextItalic = italic;
		m_nTextUnderLine = underline;
		m_clrText = textColor;

		if (bEdit)
			editText(text);
		else
			addText(text);
	}
}
