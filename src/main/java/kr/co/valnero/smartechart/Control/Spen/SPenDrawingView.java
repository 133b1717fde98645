/*
 * Hosts a Spen SDK drawing surface in a LinearLayout with toolbars for selection, pen, eraser,
 * text, image insertion, undo and redo, and a row of saved pen presets, and offers capture, save,
 * load and JSON stroke export of the current page. The constructor reads last-used settings from
 * preferences, init() inflates the layout, and initSPenPageDoc() builds the panels, surface and
 * note document; onLayout then sizes the page to the surface. Most setting changes are written
 * back to preferences. Presets live in mFavoriteList, mirrored in order by mLayoutPreset whose
 * last child is the add button, and are saved on detach, when the surface and document close.
 */
package kr.co.valnero.smartechart.Control.Spen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingSelectionInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenInvalidPasswordException;
import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectImage;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.document.SpenUnsupportedTypeException;
import com.samsung.android.sdk.pen.document.SpenUnsupportedVersionException;
import com.samsung.android.sdk.pen.engine.SpenColorPickerListener;
import com.samsung.android.sdk.pen.engine.SpenContextMenuItemInfo;
import com.samsung.android.sdk.pen.engine.SpenControlListener;
import com.samsung.android.sdk.pen.engine.SpenPenChangeListener;
import com.samsung.android.sdk.pen.engine.SpenRemoverChangeListener;
import com.samsung.android.sdk.pen.engine.SpenSelectionChangeListener;
import com.samsung.android.sdk.pen.engine.SpenSurfaceView;
import com.samsung.android.sdk.pen.engine.SpenTextChangeListener;
import com.samsung.android.sdk.pen.engine.SpenTouchListener;
import com.samsung.android.sdk.pen.settingui.SpenSettingPenLayout;
import com.samsung.android.sdk.pen.settingui.SpenSettingRemoverLayout;
import com.samsung.android.sdk.pen.settingui.SpenSettingSelectionLayout;
import com.samsung.android.sdk.pen.settingui.SpenSettingTextLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Control.TeethControl.TeethControl;
import kr.co.valnero.smartechart.R;
import kr.co.valnero.smartechart.Tx.PopoverView.ColorPicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 일반적인 스크린 캡쳐, 저장, 복원 기능을 가진 사용자 스크린
 *
 */
public class SPenDrawingView extends LinearLayout {
	public boolean isVisibleSelectionButton() {
		return visibleSelectionButton;
	}

	/**
	 * Stores the flag and, once init() has looked the button up, hides it with GONE so it also
	 * gives up its toolbar space; the other button and toolbar visibility setters below follow the
	 * same pattern.
	 */
	public void setVisibleSelectionButton(boolean visibleSelectionButton) {
		this.visibleSelectionButton = visibleSelectionButton;
		if(mSelectionBtn != null){
			if(visibleSelectionButton) mSelectionBtn.setVisibility(View.VISIBLE);
			else mSelectionBtn.setVisibility(View.GONE);
		}

	}

	public boolean isVisiblePenOnlyButton() {
		return visiblePenOnlyButton;
	}

	public void setVisiblePenOnlyButton(boolean visiblePenOnlyButton) {
		this.visiblePenOnlyButton = visiblePenOnlyButton;
		if(mPenOnlyBtn != null){
			if(visiblePenOnlyButton) mPenOnlyBtn.setVisibility(View.VISIBLE);
			else mPenOnlyBtn.setVisibility(View.GONE);
		}

	}

	public boolean isVisiblePenButton() {
		return visiblePenButton;
	}

	public void setVisiblePenButton(boolean visiblePenButton) {
		this.visiblePenButton = visiblePenButton;
		if(mPenBtn != null){
			if(visiblePenButton) mPenBtn.setVisibility(View.VISIBLE);
			else mPenBtn.setVisibility(View.GONE);
		}


	}

	public boolean isVisibleEraserButton() {
		return visibleEraserButton;
	}

	public void setVisibleEraserButton(boolean visibleEraserButton) {
		this.visibleEraserButton = visibleEraserButton;
		if(mEraserBtn != null){
			if(visibleEraserButton) mEraserBtn.setVisibility(View.VISIBLE);
			else mEraserBtn.setVisibility(View.GONE);
		}

	}

	public boolean isVisibleTextObjectButton() {
		return visibleTextObjectButton;
	}

	public void setVisibleTextObjectButton(boolean visibleTextObjectButton) {
		this.visibleTextObjectButton = visibleTextObjectButton;
		if(mTextObjBtn != null){
			if(visibleTextObjectButton) mTextObjBtn.setVisibility(View.VISIBLE);
			else mTextObjBtn.setVisibility(View.GONE);
		}

	}

	public boolean isVisibleInsertButton() {
		return visibleInsertButton;
	}

	public void setVisibleInsertButton(boolean visibleInsertButton) {
		this.visibleInsertButton = visibleInsertButton;
		if(mInsertBtn != null){
			if(visibleInsertButton) mInsertBtn.setVisibility(View.VISIBLE);
			else mInsertBtn.setVisibility(View.GONE);
		}

	}

	public boolean isVisibleRedoButton() {
		return visibleRedoButton;
	}

	public void setVisibleRedoButton(boolean visibleRedoButton) {
		this.visibleRedoButton = visibleRedoButton;
		if(mRedoBtn != null){
			if(visibleRedoButton) mRedoBtn.setVisibility(View.VISIBLE);
			else mRedoBtn.setVisibility(View.GONE);
		}

	}

	public boolean isVisibleUndoButton() {
		return visibleUndoButton;
	}

	public void setVisibleUndoButton(boolean visibleUndoButton) {
		this.visibleUndoButton = visibleUndoButton;
		if(mUndoBtn != null){
			if(visibleUndoButton) mUndoBtn.setVisibility(View.VISIBLE);
			else mUndoBtn.setVisibility(View.GONE);
		}

	}

	public boolean isVisibleSimpleMenuToolbar() {
		return visibleSimpleMenuToolbar;
	}

	/**
	 * Also called from setEnableDrawing, which hides or shows this toolbar together with the main
	 * one.
	 */
	public void setVisibleSimpleMenuToolbar(boolean visibleSimpleMenuToolbar) {
		this.visibleSimpleMenuToolbar = visibleSimpleMenuToolbar;
		if(mLayoutSimpleMenuToolbar != null){
			if(visibleSimpleMenuToolbar) mLayoutSimpleMenuToolbar.setVisibility(View.VISIBLE);
			else mLayoutSimpleMenuToolbar.setVisibility(View.GONE);
		}
	}

	public boolean isVisibleMainMenuToolbar() {
		return visibleMainMenuToolbar;
	}

	public void setVisibleMainMenuToolbar(boolean visibleMainMenuToolbar) {
		this.visibleMainMenuToolbar = visibleMainMenuToolbar;
		if(mLayoutMainMenuToolbar != null){
			if(visibleMainMenuToolbar) mLayoutMainMenuToolbar.setVisibility(View.VISIBLE);
			else mLayoutMainMenuToolbar.setVisibility(View.GONE);
		}
	}

	public boolean isVisibleTeethControl() {
		return visibleTeethControl;
	}

	/**
	 * Shows or hides the TeethControl found in the inflated layout; getTeethControl returns that
	 * same instance.
	 */
	public void setVisibleTeethControl(boolean visibleTeethControl) {
		this.visibleTeethControl = visibleTeethControl;
		if(mTeethControl != null){
			if(visibleTeethControl) mTeethControl.setVisibility(View.VISIBLE);
			else mTeethControl.setVisibility(View.GONE);
		}
	}

	/**
	 * Whether pages get the tiled grayline image; the setPageDoc and appendPageDoc methods read it
	 * again so a newly created page keeps the same background.
	 */
	private boolean visibleLineBackground = false;
	public boolean isVisibleLineBackground() {
		return visibleLineBackground;
	}

	/**
	 * Applies the change to the current page at once when both page and surface exist; otherwise
	 * only the flag is stored and later page creation uses it.
	 */
	public void setVisibleLineBackground(boolean visibleLineBackground) {
		this.visibleLineBackground = visibleLineBackground;
		if(mSpenPageDoc != null && mSpenSurfaceView != null){
			if(visibleLineBackground){
				// Tile mode repeats the grayline image written to the cache in init();
				// mFilePath_GraylineBG stays null when no line kind matched there.
				mSpenPageDoc.setBackgroundImageMode(BACKGROUND_IMAGE_MODE_TILE);
				mSpenPageDoc.setBackgroundImage(mFilePath_GraylineBG);
			}else{
				// Turning lines off sets a white background and clears the image, which is the
				// state setPageDoc gives a new page.
				mSpenPageDoc.setBackgroundColor(Color.WHITE);
				mSpenPageDoc.setBackgroundImage(null);
			}
			mSpenSurfaceView.update();
		}
	}

	/**
	 * When false, mOnTouchListener consumes ACTION_DOWN on the surface, and setEnableDrawing also
	 * hides both toolbars.
	 */
	private boolean enableDrawing = true;
	public boolean isEnableDrawing() {
		return enableDrawing;
	}

	private boolean enableZoomable;
	public boolean isEnableZoomable() {
		return enableZoomable;
	}

	/**
	 * Dereferences mSpenSurfaceView, so it must be called after construction and before the view
	 * is detached, when the surface is set to null.
	 */
	public void setEnableZoomable(boolean enableZoomable) {
		this.enableZoomable = enableZoomable;
		mSpenSurfaceView.setZoomable(enableZoomable);
	}

	public void setEnableDrawing(boolean enableDrawing) {
		this.enableDrawing = enableDrawing;
		setVisibleSimpleMenuToolbar(this.enableDrawing);
		setVisibleMainMenuToolbar(this.enableDrawing);
	}

	private boolean visiblePreSetButton = true;
	public boolean isVisiblePreSetButton() {
		return visiblePreSetButton;
	}

	public void setVisiblePreSetButton(boolean visiblePreSetButton) {
		this.visiblePreSetButton = visiblePreSetButton;
		if(mBtnPreset != null){
			if(visiblePreSetButton) mBtnPreset.setVisibility(View.VISIBLE);
			else mBtnPreset.setVisibility(View.GONE);
		}
	}

	/**
	 * Height used by the capture methods in list-view mode as the minimum crop height and, on an
	 * empty page, as the crop size; getResizingBitmap also overwrites it.
	 */
	public void setBackgroundImageOriginHeight(float backgroundImageOriginHeight) {
		BACKGROUND_IMAGE_ORIGIN_HEIGHT = backgroundImageOriginHeight;
	}

	public float getBackgroundImageWidth() {
		return BACKGROUND_IMAGE_ORIGIN_WIDTH;
	}

	public float getBackgroundImageHeight() {
		return BACKGROUND_IMAGE_ORIGIN_HEIGHT;
	}

	public TeethControl getTeethControl() {
		return mTeethControl;
	}

    /**
     * Values passed straight to SpenPageDoc.setBackgroundImageMode; only
     * setBackgroundImage(Bitmap, int) converts TOP to FIT before passing it on.
     */
    public static final int BACKGROUND_IMAGE_MODE_CENTER  		= 0;

    public static final int BACKGROUND_IMAGE_MODE_STRETCH  		= 1;

    public static final int BACKGROUND_IMAGE_MODE_FIT      		= 2;

    public static final int BACKGROUND_IMAGE_MODE_TILE     		= 3;

    public static final int BACKGROUND_IMAGE_MODE_TOP     		= 4;

	/**
	 * True only when the host activity's requested orientation was neither fixed portrait nor
	 * fixed landscape at construction; setRequestedOrientation does nothing while it is false.
	 */
	private boolean useSetOrientation = false;

    /**
     * Preset row modes: VIEW hides the delete buttons and shows the add button, EDIT does the
     * reverse, and taps on a preset pen are ignored in EDIT.
     */
    final private static int PRESET_MODE_VIEW                   = 1;

    final private static int PRESET_MODE_EDIT                   = 2;

    /**
     * Current tool mode; mColorPickerListener reads it to decide whether a picked color goes to
     * the pen or to the text settings.
     */
    final private int MODE_SELECTION                            = 0;
    final private int MODE_PEN_ONLY                             = 1;
    final private int MODE_PEN                                  = 2;
    final private int MODE_ERASER                               = 3;
    final private int MODE_TEXT_OBJ                              = 4;
    final private int MODE_IMG_OBJ                               = 5;

	/**
	 * Margins in page units added above and below the object bounds when a capture is trimmed,
	 * each applied only while the result stays inside the page.
	 */
	private int PADDING_TOP_THUMBNAIL_CAPTURE = 20;
	private int PADDING_BOTTOM_THUMBNAIL_CAPTURE = 20;

    /**
     * Context Menu 기능 ID
     */
    private final int CONTEXT_MENU_PROPERTIES_ID                = 0;
    /**
     * Item ids used by mControlListener: onCreated adds an item with the delete id, and
     * onMenuSelected switches on these ids.
     */
    private final int CONTEXT_MENU_CUT_ID                       = 8;
    private final int CONTEXT_MENU_COPY_ID                      = 9;
    private final int CONTEXT_MENU_PASTE_ID                     = 10;
    private final int CONTEXT_MENU_DELETE_ID                    = 11;

	/**
	 * 사용자가 선택한 사용할 대지 사이즈
	 */
	private float BACKGROUND_IMAGE_ORIGIN_WIDTH				= 0;
	private float BACKGROUND_IMAGE_ORIGIN_HEIGHT			= 0;

	/**
	 * 이미지 객체 삽입 구분자 - 환자 이미지 삽입
	 */
	final private static int INSERT_IMAGE_PATIENT               = 0;
	/**
	 * 이미지 객체 삽입 구분자 - 기기에서 이미지 삽입
	 */
	final private static int INSERT_IMAGE_DEVICE				= 1;
	/**
	 * 이미지 객체 삽입 요청 펀션 ID
	 */
	private final int REQUEST_CODE_INSERT_IMAGE_OBJECT          = 100;

	/**
	 * Spen Text Setting Info 변수
	 */
	private final String PREFERENCES_TEXT_SIZE                  = "LastSpenTextSize";
	/**
	 * These keys and their neighbours name entries in the view's main preferences file; the
	 * constructor reads them as starting values and the change listeners write them back with
	 * commit.
	 */
	private final String PREFERENCES_TEXT_BGCOLOR               = "LastSpenTextBGColor";
	private final String PREFERENCES_TEXT_COLOR                 = "LastSpenTextColor";
	private final String PREFERENCES_TEXT_STYLE                 = "LastSpenTextStyle";
	private final String PREFERENCES_TEXT_FONT                  = "LastSpenTextFont";

	/**
	 * Spen Eraser Setting - Size, Type Info 변수
	 */
	private final String PREFERENCES_ERASER_SIZE                = "LastSpenEraserSize";
	private final String PREFERENCES_ERASER_TYPE                = "LastSpenEraserType";

	/**
	 * Spen Pen Setting Info 변수
	 */
	private final String PREFERENCES_PEN_WIDTH                  = "LastSpenPenWidth";
	private final String PREFERENCES_PEN_COLOR                  = "LastSpenPenColor";

	/**
	 * Last-used settings: the defaults here are overwritten in the constructor from preferences,
	 * pushed to the SDK by initSettingInfo and updated by the change listeners. A text size of 0
	 * means unset and is replaced by a value derived from the canvas.
	 */
	private float mSpenTextSize                                 = 0;
	private int mSpenTextBGColor                                = Color.TRANSPARENT;
	private int mSpenTextColor                                  = Color.BLACK;
	private int mSpenTextStyle                                  = 0;
	private String mSpenTextFont                                = "Roboto-Regular";
	private float mSpenEraserSize                               = 20;
	private int mSpenEraserType                                 = 0;
	private int mSpenPenColor                                   = Color.BLACK;
	private float mSpenPenWidth                                 = 5;

	/**
	 * 기본 안드로이드 화면에서 percent 값 구현에 대비하기 위한 값
	 */
	private final float SCREEN_UNIT                             = 360.0f;

	/**
	 * 동작 모드 변수
	 */
	private int mMode                                           = MODE_PEN;

	/**
	 * Tool type whose action the tool buttons change; set to finger or pen in initSPenPageDoc
	 * depending on device pen support, and switched by mPenOnlyBtn and setFingerControlPenDrawing.
	 */
	private int mToolType                                       = SpenSurfaceView.TOOL_SPEN;

	private boolean visibleMainMenuToolbar;
	private boolean visibleSimpleMenuToolbar;
	private boolean visibleTeethControl;
	private LinearLayout mLayoutMainMenuToolbar;
	private LinearLayout mLayoutSimpleMenuToolbar;

	private TeethControl mTeethControl;

	private boolean visibleSelectionButton;
	private boolean visiblePenOnlyButton;
	private boolean visiblePenButton;
	private boolean visibleEraserButton;
	private boolean visibleTextObjectButton;
	private boolean visibleInsertButton;
	private boolean visibleRedoButton;
	private boolean visibleUndoButton;

	/**
	 * SpenSurfaceView 화면 영역
	 */
	private Rect mScreenRect;

	/**
	 * SpenSurfaceView 화면에 배치할 Setting View를 배치할 컨테이너 FrameLayout
	 */
	private FrameLayout mSettingView;

	/**
	 * 텍스트 객체의 설정을 위한 SpenSettingTextLayout 객체 변수
	 */
	private SpenSettingTextLayout mTextSettingView;

	/**
	 * 지우개 Setting View 관련 변수
	 */
	private SpenSettingRemoverLayout mEraserSettingView;

	/**
	 * 펜 공통 설정을 위한 SpenSettingPenLayout 객체 변수
 	 */
	private SpenSettingPenLayout mPenSettingView;

	/**
	 * 선택 객체 관련 Setting View 관련 변수
	 */
	private SpenSettingSelectionLayout mSelectionSettingView;

	/**
	 * 드로잉 SpenSurfaceView
	 */
	private SpenSurfaceView mSpenSurfaceView;

	/**
	 * SPen 패키지를 초기화 하기 위한 변수
	 */
	private Spen mSpenPackage;

	/**
	 * NoteDoc 관련 변수
	 */
	private SpenNoteDoc mSpenNoteDoc;

	/**
	 * Page Docment와 관련된 변수
	 */
	private SpenPageDoc mSpenPageDoc;

	/**
	 * SpenSurfaceView StrokeSelection 기능
	 */
	private final SpenSelectionChangeListener mSelectionListener       = new SpenSelectionChangeListener()
	{
		@Override
		public void onChanged(SpenSettingSelectionInfo info) {
			// Any change of selection settings hides the selection settings panel.
			mSelectionSettingView.setVisibility(View.GONE);
		}
	};

	/**
	 * SpenSurfaceView pen select 기능
	 */
	private final SpenTouchListener mPenTouchListener                  = new SpenTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event) {
			// Acts only on a lift of the active tool while no object control is open, so taps that
			// end a selection or a drag are left to the SDK.
			if (event.getAction() == MotionEvent.ACTION_UP &&
					event.getToolType(0) == mToolType &&
					mSpenSurfaceView.getControl() == null) {
				//Coord transformation from LCD to Canvas.
				PointF spenPoint = getCanvasPoint(event);
				// In text mode a lift creates a 350 by 350 text box at the canvas point, selects
				// it and redraws; returning true marks the event as handled.
				if (mSpenSurfaceView.getToolTypeAction(mToolType) == SpenSurfaceView.ACTION_TEXT) {
					SpenObjectTextBox textbox = addTextObject(spenPoint.x, spenPoint.y, null);
					mSpenPageDoc.selectObject(textbox);
					mSpenSurfaceView.update();

					return true;
				}
			}

			return false;
		}
	};

	/**
	 * SpenSurfaceView eraser 기능
	 */
	private SpenRemoverChangeListener mRemoverChangeListener        = new SpenRemoverChangeListener()
	{
		@Override
		public void onChanged(SpenSettingRemoverInfo info)
		{
			// When no eraser panel exists the change is neither kept in the fields nor persisted.
			if (mEraserSettingView != null) {
				mSpenEraserSize = info.size;
				mSpenEraserType = info.type;

				mEraserSettingView.setInfo(info);

				/*
				 * Preferences로 사용자가 확정했던 값의 정보 저장
				 */
				editor = pref.edit();

				// Persisted so the next instance starts with this eraser size and type; commit
				// writes synchronously.
				editor.putFloat(PREFERENCES_ERASER_SIZE, info.size);
				editor.putInt(PREFERENCES_ERASER_TYPE, info.type);

				editor.commit();
			}
		}
	};

	/**
	 * 색좌표 변경
	 */
	private final SpenColorPickerListener mColorPickerListener      = new SpenColorPickerListener()
	{
		@Override
		public void onChanged(int color, int x, int y)
		{
			if (mPenSettingView != null) {

				// Pen mode updates the pen panel's color and persists it; text mode updates only
				// the text panel, and any other mode ignores the pick.
				if (mMode == MODE_PEN) {
					SpenSettingPenInfo penInfo = mPenSettingView.getInfo();
					penInfo.color = color;
					mPenSettingView.setInfo(penInfo);

					/*
					 * Preferences로 사용자가 확정했던 값의 정보 저장
					 */
					editor = pref.edit();

					editor.putInt(PREFERENCES_PEN_COLOR, penInfo.color);

					editor.commit();
				} else if (mMode == MODE_TEXT_OBJ && mTextSettingView != null) {
					// The text info is read from the surface, not the panel, so the other text
					// attributes keep the values the surface currently uses.
					SpenSettingTextInfo textInfo = mSpenSurfaceView.getTextSettingInfo();
					textInfo.color = color;
					mTextSettingView.setInfo(textInfo);
				}
			}
		}
	};

	/**
	 * SPenDrawingViewonTouchEventListener 이벤트 연결 변수
	 */
    private SPenDrawingViewOnTouchEventListener mSPenDrawingViewTouchEventListener;

	/**
	 * Surface view 터치 이벤트 variation point
	 */
	private final View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent e) {
			// The external listener sees every event first, whatever this listener later returns.
			if(mSPenDrawingViewTouchEventListener != null){
				mSPenDrawingViewTouchEventListener.onTouch(view, e);
			}
			int action = e.getAction();
			// On a press while a stroke action is set for finger or pen, the expanded preset row
			// is folded back to its single preset button.
			if(action == MotionEvent.ACTION_DOWN){
				if(mSpenSurfaceView.getToolTypeAction(SpenSurfaceView.TOOL_FINGER) == SpenSurfaceView.ACTION_STROKE ||
						mSpenSurfaceView.getToolTypeAction(SpenSurfaceView.TOOL_SPEN) == SpenSurfaceView.ACTION_STROKE){
					mLayoutPreset.setVisibility(View.GONE);
					mBtnEditPreset.setVisibility(View.GONE);
					if (visiblePreSetButton) {
						mBtnPreset.setVisibility(View.VISIBLE);
					}
				}
				// Consuming the press keeps the surface's own touch handling from running for it,
				// which is how drawing is blocked.
				if(enableDrawing == false) return true;
			}
			// Undo and redo buttons are refreshed after each lift, alongside the history
			// listener's callbacks.
			if(action == MotionEvent.ACTION_UP){
				// Undo, Redo
				mUndoBtn.setEnabled(mSpenPageDoc.isUndoable());
				mRedoBtn.setEnabled(mSpenPageDoc.isRedoable());
			}
			// Returning false lets the surface process the event normally.
			return false;
		}
	};

	/**
	 * Text Setting Change 기능
	 */
	private boolean mIsFirstTextObjectInfo                          = true;
	/**
	 * Keeps the text panel, the surface and the stored preferences in step with the text settings
	 * of the focused text box.
	 */
	SpenTextChangeListener mTextChangeListener                  = new SpenTextChangeListener() {
		@Override
		public boolean onSelectionChanged(int start, int end) {
			return false;
		}

		@Override
		public void onChanged(SpenSettingTextInfo info, int keyCode) {
			if (mTextSettingView == null) return;
			// Only changes reported with key code 0 are applied; key-driven changes are ignored
			// here.
			if (keyCode != 0) return;

			// The first change after a box gains focus is replaced with the panel's current info,
			// so a new box takes the last-used text settings instead of its own.
			if (mIsFirstTextObjectInfo) {
				/**
				 * Spen과 연동하여 사용자가 사용하는 마지막 값으로 자동 지정을 위한 key 처리
				 */
				mIsFirstTextObjectInfo = false;
                info = mTextSettingView.getInfo();
			}
			/* update text info */
			mTextSettingView.setInfo(info);
			// Panel and surface get the same info so the next text box created also uses it.
			mSpenSurfaceView.setTextSettingInfo(info);

            /*
             * Shared Preference를 이용하여 값을 저장
             */
            {
                int sWidth = mScreenRect.width();
                if (mSpenSurfaceView != null) {
                    sWidth = (mSpenSurfaceView.getCanvasWidth() < mSpenSurfaceView.getCanvasHeight()) ? mSpenSurfaceView.getCanvasWidth() : mSpenSurfaceView.getCanvasHeight();
                    if (sWidth == 0) {
                        sWidth = mScreenRect.width();
                    }
                }
                /**
                 * Spen과 연동하여 사용자가 사용하는 마지막 값으로 자동 지정을 위한 key 처리
                 */
                mSpenTextSize = info.size;
                // Kept in fields so initSettingInfo reapplies them when a new page is set, and
                // written to preferences for the next instance.
                mSpenTextBGColor = info.bgColor;
                mSpenTextColor = info.color;
                mSpenTextStyle = info.style;
                mSpenTextFont = info.font;

                /*
                 * Preferences로 사용자가 확정했던 값의 정보 저장
                 */
                editor = pref.edit();

                editor.putFloat(PREFERENCES_TEXT_SIZE, info.size);
                editor.putInt(PREFERENCES_TEXT_BGCOLOR, mSpenTextBGColor);
                editor.putInt(PREFERENCES_TEXT_COLOR, mSpenTextColor);
                editor.putInt(PREFERENCES_TEXT_STYLE, mSpenTextStyle);
                editor.putString(PREFERENCES_TEXT_FONT, mSpenTextFont);

                editor.commit();
            }
		}

		@Override
		public void onFocusChanged(boolean focus) {
			if (mTextSettingView != null) {
				// Focus switches the mode to text and shows the panel; losing focus hides it and
				// returns to pen mode. mIsFirstTextObjectInfo is re-armed for the next change.
				if (focus) {
					mTextSettingView.setVisibility(View.VISIBLE);
					mMode = MODE_TEXT_OBJ;

					mIsFirstTextObjectInfo = true;
				} else {
					mTextSettingView.setVisibility(View.GONE);
					mMode = MODE_PEN;
				}
			}
		}

		@Override
		public void onMoreButtonDown(SpenObjectTextBox textBox) {}
	};

	/**
	 * Path of the last copy made through the context menu; paste restores from it and restores
	 * nothing while it is null.
	 */
	String mClipfilePathName                                       = null;

	/**
	 * SpenPageDoc의 콜백 펀션 구현
	 * 			  Context Menu 구현
	 */
	private final SpenControlListener mControlListener              = new SpenControlListener()
	{
		@Override
		public boolean onCreated(final ArrayList<SpenObjectBase>objectList, ArrayList<Rect> arg1,
								 ArrayList<SpenContextMenuItemInfo> cmItemList, final ArrayList<Integer> arg3,
								 int cmItemCount, PointF arg5)
		{
			// The menu for selected objects gets a single Delete item; returning true lets the SDK
			// show it.
			SpenContextMenuItemInfo item;
			item = new SpenContextMenuItemInfo(CONTEXT_MENU_DELETE_ID, "Delete", true);
			cmItemList.add(item);
			return true;
		}

		@Override
		public void onObjectChanged(ArrayList<SpenObjectBase> objectList)
		{
		}

		@Override
		public void onRectChanged(RectF rect, SpenObjectBase object)
		{
		}

		@Override
		public void onRotationChanged(
				float angle,
				SpenObjectBase object)
		{
		}

		@Override
		public boolean onClosed(ArrayList<SpenObjectBase> objectList)
		{
			return false;
		}

		@Override
		public boolean onMenuSelected(final ArrayList<SpenObjectBase> objectList, int itemID)
		{
			SpenObjectBase removeObj = objectList.get(0);
			switch (itemID)
			{
				case CONTEXT_MENU_PROPERTIES_ID :
				{
					break;
				}
				case CONTEXT_MENU_CUT_ID :
				{
					// Each selected object is removed from the page, the list is drawn, and then
					// the control is closed and the surface redrawn.
					Iterator<SpenObjectBase> iObj = objectList.iterator();
					while (iObj.hasNext())
					{
						removeObj = iObj.next();
						mSpenPageDoc.removeObject(removeObj);
					}
					mSpenSurfaceView.drawObjectList(objectList);
					mSpenSurfaceView.closeControl();
					mSpenSurfaceView.update();
					break;
				}
				case CONTEXT_MENU_COPY_ID :
				{
                    // The clipboard folder sits beside the app cache: the external cache when the
                    // SD card is mounted, the internal one otherwise.
                    File clipboardDir = null;
                    if(AppCommonClass.isSDCardMounted()) clipboardDir =  getContext().getExternalCacheDir();
                    else clipboardDir = getContext().getCacheDir();
					// Every occurrence of cache in the path is replaced, so a cache folder ending
					// in /cache becomes one ending in /clipboard, created if missing by makeDir.
					String clipboardPath = clipboardDir.getAbsolutePath().replace("cache", "clipboard");
					makeDir(clipboardPath);

					// The file name is the current time to the second, so two copies made within
					// the same second share the same path.
					Calendar calendar = Calendar.getInstance();
					SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
					String fileName= sdfDate.format(calendar.getTime());

					// The selected objects are written to that file through the note document and
					// the path is kept for paste.
					mClipfilePathName = clipboardPath + "/" + fileName;
					mSpenNoteDoc.backupObjectList(objectList, mClipfilePathName);

					calendar.clear();
					break;
				}
				case CONTEXT_MENU_PASTE_ID :
				{
					// Restored copies are appended on top of the page's existing objects.
					if(mClipfilePathName != null){
						ArrayList<SpenObjectBase> itList = mSpenNoteDoc.restoreObjectList(mClipfilePathName);
						for(SpenObjectBase restoredObjectBase : itList)
						{
								mSpenPageDoc.appendObject(restoredObjectBase);
						}
					}
					mSpenSurfaceView.closeControl();
					mSpenSurfaceView.update();
					break;
				}
				case CONTEXT_MENU_DELETE_ID :
				{
					// Each selected object is removed from the page, then the control is closed
					// and the surface redrawn.
					Iterator<SpenObjectBase> iObj = objectList.iterator();
					while (iObj.hasNext())
					{
						removeObj = iObj.next();
						mSpenPageDoc.removeObject(removeObj);
					}
					mSpenSurfaceView.closeControl();
					mSpenSurfaceView.update();
					break;
				}

			}
			return true;
		}
	};

    /**
     * spendrawing에서 변경되는 history 관련 이벤트 처리 구현부
     */
    private final SpenPageDoc.HistoryListener mHistoryListener      = new SpenPageDoc.HistoryListener()
	{
		@Override
		public void onCommit(SpenPageDoc page)
		{
			// Each committed change re-evaluates the orientation lock, so the first object pins
			// the screen and an empty page releases it.
			setRequestedOrientation(page);
		}
		@Override
		public void onUndoable(SpenPageDoc page, boolean isUndoable)
		{
			// The SDK reports history changes here, which keeps the buttons in step even when undo
			// runs through setUndo or setRedo.
			mUndoBtn.setEnabled(isUndoable);
		}
		@Override
		public void onRedoable(SpenPageDoc page, boolean isRedoable)
		{
			mRedoBtn.setEnabled(isRedoable);
		}

	};

	/**
	 * 지우개 Setting View 전체 삭제 리스너
	 */
	private final SpenSettingRemoverLayout.EventListener mRemoverListener = new SpenSettingRemoverLayout.EventListener()
	{
		@Override
		public void onClearAll()
		{
			// The eraser panel's clear-all action takes the same path as the clear button, which
			// also empties the undo history.
			removeAllObject();
		}
	};

    /**
     * 화면 방향 고정 처리 - object가 있으면 현재 방향으로 고정, 없으면 센서 방향으로 해제
     *
     * @param page PageDoc
     */
    private void setRequestedOrientation(SpenPageDoc page) {

		// Skipped entirely when the activity's orientation was already fixed at construction.
		if(!useSetOrientation) return;

        if (page != null) {
            // Defaults to following the sensor; with at least one object the current orientation
            // is pinned. Example: a portrait device with one stroke requests
            // SCREEN_ORIENTATION_PORTRAIT, and after a clear-all it requests SENSOR again.
            int currentOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
            if (page.getObjectCount(true) > 0) {
                Configuration config = getResources().getConfiguration();
                if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
            }
            // Requests a change only when it differs from the current request, avoiding a
            // redundant call on every commit.
            Activity activity = (Activity) getContext();
            if (activity.getRequestedOrientation() != currentOrientation) {
                activity.setRequestedOrientation(currentOrientation);
            }
        }
    }

	/**
	 * 색상, 굵기, 초기화 버튼
	 */
    private ImageButton imgBtnKind_Clear;
    private ImageButton imgBtnColor_Black;
    private ImageButton imgBtnColor_Red;
    private ImageButton imgBtnColor_Blue;
    private ImageButton imgBtnColor_Green;
    private ImageButton imgBtnColor_Yellow;
    private ImageButton imgBtnColor_Choice;
    private ImageButton imgBtnWidth1;
    private ImageButton imgBtnWidth2;
    private ImageButton imgBtnWidth3;

	/**
	 * Draw 객체 clear 기능
	 */
	private View.OnClickListener onClickEvent_Clear = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Nothing happens on an empty page; otherwise the user must confirm before
			// removeAllObject runs, and the dialog cannot be dismissed without choosing.
			if(mSpenPageDoc.getObjectCount(false) > 0){ // object 가 존재 할 경우
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("경고");
				builder.setMessage("초기화 하시겠습니까?")
						.setCancelable(false)
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								removeAllObject();
							}
						}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// 다이얼로그를 취소한다
						dialog.cancel();
					}
				});

				// 다이얼로그를 띄워주기
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		}
	};

	/**
	 * 컬러 리스너 구성 flow
	 */
	private View.OnClickListener onClickEvent_ColorBlack = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Shared by the five fixed color buttons, whose tags hold their Color constants from
			// init(). For the red button the tag -65536 goes through its string form back to
			// -65536.
			if (mPenSettingView != null) {
				SpenSettingPenInfo penInfo = mPenSettingView.getInfo();
				penInfo.color = Integer.valueOf(String.valueOf(v.getTag()));
				mPenSettingView.setInfo(penInfo);

				/*
				 * Preferences로 사용자가 확정했던 값의 정보 저장
				 */
				editor = pref.edit();

				editor.putInt(PREFERENCES_PEN_COLOR, penInfo.color);

				editor.commit();
			}
		}
	};

	/**
	 * 커스텀 컬러 픽커 선택 시 리스너 처리
	 */
	private View.OnClickListener onClickEvent_ColorChoice = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mPenSettingView != null) {
				// Opens the app's color picker seeded with the current pen size; the result
				// arrives in colorSetListener.
				ColorPicker picker = new ColorPicker(mContext, colorSetListener, "-1", 0, 0, mPenSettingView.getInfo().size);
				picker.show();
			}
		}
	};

	/**
	 * 커스텀 컬러 픽커 값 적용 리스너
	 */
	private ColorPicker.OnColorChangedListener colorSetListener = new ColorPicker.OnColorChangedListener() {

		@Override
		public void colorChanged(String key, int color, float width) {
			// A color of 0 means no color was chosen and a width of 0 means no width was chosen;
			// each non-zero part is applied and persisted on its own.
			if (color != 0) {
				SpenSettingPenInfo penInfo = mPenSettingView.getInfo();
				penInfo.color = color;
				mPenSettingView.setInfo(penInfo);

				/*
				 * Preferences로 사용자가 확정했던 값의 정보 저장
				 */
				editor = pref.edit();

				editor.putInt(PREFERENCES_PEN_COLOR, penInfo.color);

				editor.commit();
			}

			if(width != 0){
				// The new info carries only the current color and the chosen size, and is given to
				// both the surface and the panel.
				SpenSettingPenInfo penInfo = new SpenSettingPenInfo();
				penInfo.color = mPenSettingView.getInfo().color;
				penInfo.size = width;
				mSpenSurfaceView.setPenSettingInfo(penInfo);
				mPenSettingView.setInfo(penInfo);

				/*
				 * Preferences로 사용자가 확정했던 값의 정보 저장
				 */
				editor = pref.edit();

				editor.putFloat(PREFERENCES_PEN_WIDTH, penInfo.size);

				editor.commit();

			}
		}
	};

	/**
	 * 펜 Line size 지정 값 적용 리스너
	 * 				  리스너로 이동으로 모듈에서 value update 처리
	 */
   private View.OnClickListener onClickEvent_Width = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mPenSettingView != null) {
				// Width buttons carry the tags 2, 5 and 10 from init(); tag 5 becomes the pen size
				// 5.0f. The new info copies only the color, is set on both surface and panel, and
				// is persisted.
				SpenSettingPenInfo penInfo = new SpenSettingPenInfo();
				penInfo.color = mPenSettingView.getInfo().color;
				penInfo.size = Float.valueOf(String.valueOf(v.getTag()));
				mSpenSurfaceView.setPenSettingInfo(penInfo);
				mPenSettingView.setInfo(penInfo);

				/*
				 * Preferences로 사용자가 확정했던 값의 정보 저장
				 */
				editor = pref.edit();

				editor.putFloat(PREFERENCES_PEN_WIDTH, penInfo.size);

				editor.commit();
			}
		}
	};

	/**
	 * finger - spen tool change 버튼 리스너
	 */
	private OnClickListener mPenOnlyBtnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Toggles input: leaving pen-only switches to the finger tool with a stroke action and
			// enables zoom, entering it switches to the pen tool and disables zoom. The button
			// image shows which state is active.
			if (v.equals(mPenOnlyBtn)) {
				boolean isSelected = (mToolType == SpenSurfaceView.TOOL_SPEN);
				if (isSelected) {
					mPenOnlyBtn.setImageResource(R.drawable.selector_penonly_n);
					mToolType = SpenSurfaceView.TOOL_FINGER;
					mSpenSurfaceView.setToolTypeAction(mToolType, SpenSurfaceView.ACTION_STROKE);

					mSpenSurfaceView.setZoomable(true);
				}
				else {
					mPenOnlyBtn.setImageResource(R.drawable.selector_penonly);
					mToolType = SpenSurfaceView.TOOL_SPEN;
					mSpenSurfaceView.setToolTypeAction(mToolType, SpenSurfaceView.ACTION_STROKE);

					mSpenSurfaceView.setZoomable(false);
				}
			}
		}
	};

	/**
	 * 선택 툴버튼 리스너
	 */
	private final OnClickListener mSelectionBtnClickListener         = new OnClickListener()
	{
		public void onClick(View v)
		{
			// Any open object control is closed before the tool changes.
			mSpenSurfaceView.closeControl();

			// A tap while selection is already active only toggles its settings panel; otherwise
			// the action switches to selection, the mode is set and the button highlighted.
			if (mSpenSurfaceView.getToolTypeAction(mToolType) == SpenSurfaceView.ACTION_SELECTION) {
				if (mSelectionSettingView.isShown()) {
					mSelectionSettingView.setVisibility(View.GONE);
				} else {
					mSelectionSettingView.setVisibility(View.VISIBLE);
				}
			} else {
				mMode = MODE_SELECTION;

				selectButton(mSelectionBtn);
				mSpenSurfaceView.setToolTypeAction(mToolType, SpenSurfaceView.ACTION_SELECTION);
			}
		}
	};

	/**
	 * 펜 tool 버튼 리스너
	 */
    private final OnClickListener mPenBtnClickListener               = new OnClickListener()
	{
		public void onClick(View v)
		{
			mSpenSurfaceView.closeControl();

			// Same toggle rule: a tap while strokes are active shows or hides the pen panel,
			// otherwise the stroke action is restored and the pen button highlighted.
			if (mSpenSurfaceView.getToolTypeAction(mToolType) == SpenSurfaceView.ACTION_STROKE) {
				if (mPenSettingView.isShown()) {
					mPenSettingView.setVisibility(View.GONE);
				} else {
					mPenSettingView.setViewMode(0);
					mPenSettingView.setVisibility(View.VISIBLE);
				}
			} else {
				mMode = MODE_PEN;
				selectButton(mPenBtn);
				mSpenSurfaceView.setToolTypeAction(mToolType, SpenSurfaceView.ACTION_STROKE);
			}
		}
	};

	/**
	 * 지우개 tool 버튼 리스너
	 */
	private final OnClickListener mEraserBtnClickListener              = new OnClickListener()
	{
		public void onClick(View v)
		{
			// Same toggle rule; without an eraser panel a second tap does nothing. This handler
			// leaves mMode unchanged.
			if (mSpenSurfaceView.getToolTypeAction(mToolType) == SpenSurfaceView.ACTION_ERASER) {
				if (mEraserSettingView == null) {
					return;
				} else if (mEraserSettingView.isShown()) {
					mEraserSettingView.setVisibility(View.GONE);
				} else {
					mEraserSettingView.setVisibility(View.VISIBLE);
				}
			} else {
				selectButton(mEraserBtn);
				mSpenSurfaceView.setToolTypeAction(mToolType, SpenSurfaceView.ACTION_ERASER);
			}
		}
	};

	/**
	 * text source 객체 삽입 리스너
	 */
	private final OnClickListener mTextObjBtnClickListener              = new OnClickListener()
	{
		public void onClick(View v)
		{
			// Panels are closed first; after this a lift of the active tool on the surface creates
			// a text box through mPenTouchListener.
			closeSettingView();
			mSpenSurfaceView.setToolTypeAction(mToolType, SpenSurfaceView.ACTION_TEXT);
			mMode = MODE_TEXT_OBJ;
			selectButton(mTextObjBtn);
		}
	};

	/**
	 * 이미지 소스 객체 삽입 리스너
	 * 			  외부에서 지정한 리스너로 처리
	 */
	private OnClickListener mInsertBtnClickListener              = new OnClickListener()
	{
		public void onClick(View v)
		{
			// Image insertion is left entirely to the external listener; with none registered the
			// button does nothing.
			if(mInsertObjectEventListener != null){
				mInsertObjectEventListener.OnClick(v);
			}
		}
	};

	/**
	 * undo, redo 리스너 구성 flow
	 */
	private final OnClickListener undoNredoBtnClickListener           = new OnClickListener()
	{
		public void onClick(View v)
		{
			if (mSpenPageDoc == null) {
				return;
			}

			if (v.equals(mUndoBtn)) {
				if (mSpenPageDoc.isUndoable()) {
					// The history info returned by the page is handed to the surface so it redraws
					// the result of the undo or redo.
					SpenPageDoc.HistoryUpdateInfo[] undoInfo = mSpenPageDoc.undo();
					mSpenSurfaceView.updateUndo(undoInfo);
				}
			} else if (v.equals(mRedoBtn)) {
				if (mSpenPageDoc.isRedoable()) {
					SpenPageDoc.HistoryUpdateInfo[] redoInfo = mSpenPageDoc.redo();
					mSpenSurfaceView.updateRedo(redoInfo);
				}
			}
		}
	};

	/**
	 * pen preset list open 구성 리스너
	 */
	private final OnClickListener onClickShowPresetListener           = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Expands the preset row: the single preset button is replaced by the edit button and
			// the list, always starting in view mode.
			mBtnPreset.setVisibility(View.GONE);
			mBtnEditPreset.setVisibility(View.VISIBLE);
			mLayoutPreset.setVisibility(View.VISIBLE);
			setPresetViewMode(PRESET_MODE_VIEW);
		}
	};

	/**
	 * pen preset 추가 setting view open 구성 리스너
	 */
	private final OnClickListener onClickAddPresetListener            = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the pen panel in the mode used for adding a preset; a confirmed preset comes
			// back through onPresetListener.onAdded.
			mPenSettingView.setViewMode(12);
			mPenSettingView.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * preset, delete button 화면 view 변경
	 */
	private final OnClickListener onClickEditPresetListener           = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Toggles between view and edit mode; presetLongClick does the same from a long press
			// on a pen.
			if (mPresetViewMode == PRESET_MODE_EDIT) {
				setPresetViewMode(PRESET_MODE_VIEW);
			} else {
				setPresetViewMode(PRESET_MODE_EDIT);
			}
		}
	};

	/**
	 * selected preset 구성 리스너
	 */
	private final OnClickListener onSelectPreset                      = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Taps in edit mode are ignored, so a pen is not applied while presets are being
			// deleted.
			if (mPresetViewMode == PRESET_MODE_EDIT) return;

			String rawData = (String) v.getTag();
			// The tag is name, color, size and advanced setting joined by spaces; with an empty
			// advanced setting the trailing space yields three parts, since split drops trailing
			// empty strings. The first preset whose name, color and size match is applied and
			// highlighted.
			String[] data = rawData.split("\\s+");
			if (data.length >= 3) {
				for (int i = 0; i < mFavoriteList.size(); i++) {
					if (mFavoriteList.get(i).name.equalsIgnoreCase(data[0])
							&& mFavoriteList.get(i).color == Integer.parseInt(data[1])
							&& mFavoriteList.get(i).size == Float.parseFloat(data[2])) {
						SpenSettingPenInfo penInfo = new SpenSettingPenInfo();
						penInfo.name = data[0];
						penInfo.color = Integer.parseInt(data[1]);
						penInfo.size = Float.parseFloat(data[2]);
						// The advanced setting is taken from the stored preset, not from the tag
						// text.
						if (data.length >= 4) {
							penInfo.advancedSetting = mFavoriteList.get(i).advancedSetting;
						}

						mSpenSurfaceView.setPenSettingInfo(penInfo);
						mPenSettingView.setInfo(penInfo);

						selectPresetByIndex(i);
						break;
					}
				}

				// Whatever the panel holds afterwards is persisted, even when no preset matched.
				SpenSettingPenInfo penInfo = mPenSettingView.getInfo();

				/*
				 * Preferences로 사용자가 확정했던 값의 정보 저장
				 */
				editor = pref.edit();

				editor.putFloat(PREFERENCES_PEN_WIDTH, penInfo.size);
				editor.putInt(PREFERENCES_PEN_COLOR, penInfo.color);

				editor.commit();
			}

			// Ends in callPenSettingView, which restores strokes if another action was active, or
			// toggles the pen panel if strokes already were.
			callPenSettingView();
		}
	};

	/**
	 * delete 리스너 구성
	 */
	private final OnClickListener onDeletePreset                      = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Rebuilds the preset from the delete button's tag and removes the first matching list
			// entry together with the row child at the same index; the indices agree because
			// initPresetLayout adds children in list order.
			String rawData = (String) v.getTag();
			String[] data = rawData.split("\\s+");
			if (data.length >= 3) {
				SpenSettingPenInfo info = new SpenSettingPenInfo();
				info.name = data[0];
				info.color = Integer.parseInt(data[1]);
				info.size = Float.parseFloat(data[2]);
				if (data.length >= 4) {
					info.advancedSetting = data[3];
				}

				// The advanced setting is compared only for the Beautify pen; for any other pen
				// name, the name, size and color decide the match.
				for (int i = 0; i < mFavoriteList.size(); i++) {
					if (mFavoriteList.get(i).name.equalsIgnoreCase(info.name)
							&& mFavoriteList.get(i).size == info.size
							&& (mFavoriteList.get(i).advancedSetting.equalsIgnoreCase(info.advancedSetting)
							|| !"com.samsung.android.sdk.pen.pen.preload.Beautify".equals(mFavoriteList.get(i).name))
							&& mFavoriteList.get(i).color == info.color) {
						mFavoriteList.remove(i);

						mLayoutPreset.removeViewAt(i);
						return;
					}
				}
			}
		}
	};

	/**
	 * long click 시 edit, view mode change 구성
	 */
	private final OnLongClickListener presetLongClick                 = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			if (mPresetViewMode == PRESET_MODE_EDIT) {
				setPresetViewMode(PRESET_MODE_VIEW);
			} else {
				setPresetViewMode(PRESET_MODE_EDIT);
			}
			return true;
		}
	};

	/**
	 * delete, add pen preset 구성 리스너
	 */
	private final SpenSettingPenLayout.PresetListener onPresetListener = new SpenSettingPenLayout.PresetListener() {

		@Override
		public void onSelected(int index) {}

		@Override
		public void onDeleted(int index) {
			// The last child of the row is the add button, so only indices before it are removed
			// from both list and row.
			if (index < mLayoutPreset.getChildCount() - 1) {
				mFavoriteList.remove(index);
				mLayoutPreset.removeViewAt(index);
			}
		}

		@Override
		public void onChanged(int index) {}

		@Override
		public void onAdded(SpenSettingPenInfo info) {
			if (info != null) {

				// At most nine presets are kept; a tenth is refused with a toast, and the panel
				// stays open because the method returns before hiding it.
				if(mFavoriteList.size() == 9){//presets up to 9
					Toast.makeText(getContext(), "Maximum of pens is 9", Toast.LENGTH_SHORT).show();
					return;
				}
				else {

					// An exact duplicate by name, color, size and advanced setting is refused the
					// same way.
					for (int i = 0; i < mFavoriteList.size(); i++) {
						if (mFavoriteList.get(i).name.equalsIgnoreCase(info.name)
								&& mFavoriteList.get(i).color == info.color
								&& mFavoriteList.get(i).size == info.size
								&& mFavoriteList.get(i).advancedSetting.equalsIgnoreCase(info.advancedSetting)) {
							Toast.makeText(getContext(), "Already exists", Toast.LENGTH_SHORT).show();
							return;
						}
					}

					// A fresh info object is filled from the reported one, set on the panel and
					// appended to the list, and the panel's resulting size and color are
					// persisted.
					SpenSettingPenInfo newInfo = new SpenSettingPenInfo();
					newInfo.name = info.name;
					newInfo.color = info.color;
					newInfo.size = info.size;
					newInfo.advancedSetting = info.advancedSetting;

					mPenSettingView.setInfo(newInfo);

					mFavoriteList.add(newInfo);

					SpenSettingPenInfo penInfo = mPenSettingView.getInfo();

					/*
					 * Preferences로 사용자가 확정했던 값의 정보 저장
					 */
					editor = pref.edit();

					editor.putFloat(PREFERENCES_PEN_WIDTH, penInfo.size);
					editor.putInt(PREFERENCES_PEN_COLOR, penInfo.color);

					editor.commit();
				}

			}
			// Reached also when info is null: the panel closes and the row is rebuilt from the
			// list.
			mPenSettingView.setVisibility(View.GONE);

			initPresetLayout();
		}
	};

	/**
	 * pen 변경 시 리스너 구성
	 */
	private final SpenPenChangeListener onPenChangeListenner           = new SpenPenChangeListener() {
		@Override
		public void onChanged(SpenSettingPenInfo penInfo) {
			// Highlights the preset equal in name, size, advanced setting and color to the new
			// pen; with no match the index stays -1 and every preset is shown unselected.
			int selectedIndex = -1;
			for (int i = 0; i < mFavoriteList.size(); i++) {
				if (mFavoriteList.get(i).name.equalsIgnoreCase(penInfo.name)
						&& mFavoriteList.get(i).size == penInfo.size
						&& mFavoriteList.get(i).advancedSetting.equalsIgnoreCase(penInfo.advancedSetting)
						&& mFavoriteList.get(i).color == penInfo.color) {
					selectedIndex = i;
					break;
				}
			}
			selectPresetByIndex(selectedIndex);
		}
	};

	/**
	 * Context
	 */
	Context mContext = null;

	/**
	 * Application Common class 호출
	 */
	private AppCommonClass appCommonClass;

	/**
	 * 드로잉 view 직접 binding 구현부
	 * @param context
	 * @param attrs
	 */
	public SPenDrawingView(final Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext  = context;

		appCommonClass = (AppCommonClass)context.getApplicationContext();

		// All last-used settings come from one private preferences file and are read before init()
		// and initSPenPageDoc(), because initSettingInfo, run during the latter, pushes these
		// fields to the SDK.
		pref = getContext().getSharedPreferences("kr.co.valnero.smartechart.Control.Spen.SpenDrawingView", Context.MODE_PRIVATE);

		mSpenEraserSize = pref.getFloat(PREFERENCES_ERASER_SIZE, mSpenEraserSize);
		mSpenEraserType = pref.getInt(PREFERENCES_ERASER_TYPE, mSpenEraserType);

		mSpenTextSize = pref.getFloat(PREFERENCES_TEXT_SIZE, mSpenTextSize);
		mSpenTextBGColor = pref.getInt(PREFERENCES_TEXT_BGCOLOR, mSpenTextBGColor);
		mSpenTextColor = pref.getInt(PREFERENCES_TEXT_COLOR, mSpenTextColor);
		mSpenTextStyle = pref.getInt(PREFERENCES_TEXT_STYLE, mSpenTextStyle);
		mSpenTextFont = pref.getString(PREFERENCES_TEXT_FONT, mSpenTextFont);

		mSpenPenWidth = pref.getFloat(PREFERENCES_PEN_WIDTH, mSpenPenWidth);
		mSpenPenColor = pref.getInt(PREFERENCES_PEN_COLOR, mSpenPenColor);

		// 화면 방향이 고정되지 않은 경우에만 방향 처리 사용
		int requestedOrientation = ((Activity)getContext()).getRequestedOrientation();
		// Orientation handling is turned off when the activity already fixes portrait or
		// landscape; any other requested orientation turns it on.
		if(requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			useSetOrientation = false;
		}else{
			useSetOrientation = true;
		}
		// init() must run first: it inflates the layout, finds the buttons that selectButton uses
		// and measures mScreenRect, which sizes the first note document.
		init();
		initSPenPageDoc();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);

		// mScreenRect follows the surface's current size; before the first layout it holds the
		// display size measured in init().
		mScreenRect.left = 0;
		mScreenRect.top = 0;
		mScreenRect.right = mSpenSurfaceView.getWidth();

		int previousBottom = mScreenRect.bottom;
		mScreenRect.bottom = mSpenSurfaceView.getHeight();

		// A zero height means the surface is not laid out yet, so no page is built.
		if (mScreenRect.bottom <= 0) {
			return;
		}

		// The first layout with a real size creates the page at that size.
		if (changed && mSpenNoteDoc != null && mSpenNoteDoc.getPageCount() == 0) {
			setPageDoc(mScreenRect.right, mScreenRect.bottom);
		}
		// A later layout that grows the height replaces the page only while it is still empty.
		// Example: a height rising from 1000 to 1600 on an empty page gives a new 1600-high page;
		// with any object the old page is kept.
		if (changed && mSpenNoteDoc != null && mSpenNoteDoc.getPageCount() != 0 && previousBottom < mScreenRect.bottom) {
			if (mSpenPageDoc.getObjectCount(true) == 0) {
				setPageDoc(mScreenRect.right, mScreenRect.bottom);
			}
		}
	}

	/**
	 * Spen SDK Initialize와 관련된 설정 정보 구성
	 */
	private void initSPenPageDoc() {
		// Create Spen
		mSpenPackage = new Spen();
		boolean isFeatureEnabled = false;
		// If initialization throws SsdkUnsupportedException and
		// SDKUtils.processUnsupportedException returns true, the method returns before any panel
		// or surface exists; isFeatureEnabled stays false whenever initialization throws.
		try {
			mSpenPackage.initialize(getContext(), 5, 1);
			isFeatureEnabled = mSpenPackage.isFeatureEnabled(Spen.DEVICE_PEN);
		} catch (SsdkUnsupportedException e) {
			if(SDKUtils.processUnsupportedException((Activity)getContext(), e) == true)
			{
				return;
			}
		}catch (Exception e1) {
			Toast.makeText(getContext(), "Cannot initialize Spen.", Toast.LENGTH_SHORT).show();
			e1.printStackTrace();

			((Activity)getContext()).finish();
		}

		RelativeLayout spenContainerLayout = (RelativeLayout) findViewById(R.id.spenViewLayout);

		mSelectionSettingView = new SpenSettingSelectionLayout(getContext(), "", spenContainerLayout);
		mPenSettingView = new SpenSettingPenLayout(getContext(), "", spenContainerLayout);

		// The text panel, with its two extra fonts, is set up only when the layout kind is not
		// layout-large-xhdpi and the platform is newer than KitKat; otherwise mTextSettingView
		// stays null and every text step below is skipped.
		if (!((AppCommonClass)getContext().getApplicationContext()).kLayoutKind.toLowerCase().equals("layout-large-xhdpi") && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            HashMap<String, String> fontList = new HashMap<String, String>();
            fontList.put("Droid Sans Georgian", "/system/fonts/DroidSansGeorgian.ttf");
            fontList.put("Droid Serif", "/system/fonts/DroidSerif-Regular.ttf");

            mTextSettingView = (SpenSettingTextLayout) findViewById(R.id.settingTextLayout);
            mTextSettingView.initialize("", fontList, spenContainerLayout);
		}

		mSettingView = (FrameLayout) findViewById(R.id.settingView);
		mSettingView.addView(mSelectionSettingView);
		mSettingView.addView(mPenSettingView);

		if (mEraserSettingView != null) {
			mSettingView.addView(mEraserSettingView);
		}

		try {
			mSpenSurfaceView = new SpenSurfaceView(getContext());
		} catch (Exception e) {
			Toast.makeText(getContext(), "Cannot create new SpenView.", Toast.LENGTH_SHORT).show();
		}
		// A surface that could not be created finishes the activity; otherwise it gets tooltips,
		// joins the container, and the panels are bound to it.
		if (mSpenSurfaceView == null) {
			Toast.makeText(getContext(), "Cannot create new SpenView.", Toast.LENGTH_SHORT).show();
			((Activity)getContext()).finish();
		}

		mSpenSurfaceView.setToolTipEnabled(true);

		// Add spenSurfaceView to spenViewContainer.
		spenContainerLayout.addView(mSpenSurfaceView);

		mSelectionSettingView.setCanvasView(mSpenSurfaceView);
		mPenSettingView.setCanvasView(mSpenSurfaceView);

		if (mEraserSettingView != null) {
			mEraserSettingView.setCanvasView(mSpenSurfaceView);
		}

		if (mTextSettingView != null) {
			mTextSettingView.setCanvasView(mSpenSurfaceView);
		}

		try {
			// The note document is first sized to the display rectangle from init(); onLayout
			// replaces its page once the real surface size is known.
			mSpenNoteDoc = new SpenNoteDoc(getContext(), mScreenRect.width(), mScreenRect.height());
		} catch (IOException e1) {
			Toast.makeText(getContext(), "Cannot create new NoteDoc", Toast.LENGTH_SHORT).show();
			e1.printStackTrace();
			((Activity)getContext()).finish();
		} catch (Exception e) {
			e.printStackTrace();
			((Activity)getContext()).finish();
		}

		// Listeners are registered only after the surface and document exist, the text and eraser
		// ones only when their panels exist.
		mSpenSurfaceView.setSelectionChangeListener(mSelectionListener);
		mSpenSurfaceView.setTouchListener(mPenTouchListener);

		mSpenSurfaceView.setColorPickerListener(mColorPickerListener);
		mSpenSurfaceView.setOnTouchListener(mOnTouchListener);

		if (mTextSettingView != null) {
			mSpenSurfaceView.setTextChangeListener(mTextChangeListener);
		}
		mSpenSurfaceView.setControlListener(mControlListener);
		if (mEraserSettingView != null) {
			mSpenSurfaceView.setRemoverChangeListener(mRemoverChangeListener);
			mEraserSettingView.setRemoverListener(mRemoverListener);
		}

		// Pushes the stored pen, eraser, text and selection settings to the surface and panels
		// before the pen button is highlighted.
		initSettingInfo();

		selectButton(mPenBtn);

		// The preset button expands the row, the add button opens the pen panel for a new preset
		// and the edit button toggles delete mode.
		mBtnPreset = (ImageButton) findViewById(R.id.btnPreset);
		mBtnPreset.setOnClickListener(onClickShowPresetListener);

		mBtnAddPreset = (ImageButton) findViewById(R.id.btnAdd);
		SDKUtils.setRippleBackground(mBtnAddPreset);
		mBtnAddPreset.setOnClickListener(onClickAddPresetListener);

		mBtnEditPreset = (Button) findViewById(R.id.btnEditPreset);
		SDKUtils.setRippleBackground(mBtnEditPreset);
		mBtnEditPreset.setOnClickListener(onClickEditPresetListener);

		mPenSettingView.setPresetListener(onPresetListener);
		mSpenSurfaceView.setPenChangeListener(onPenChangeListenner);

		mLayoutPreset = (LinearLayout) findViewById(R.id.layoutPreset);
		mFavoriteList = new ArrayList<SpenSettingPenInfo>();

		// Presets come from a second preferences file written by saveFavorite: size_favorite gives
		// the count and pen0, pen1 and so on hold the entries. Entries with fewer than three parts
		// are skipped, and a missing advanced setting becomes an empty string so later
		// equalsIgnoreCase calls get a non-null value.
		SharedPreferences pref = getContext().getSharedPreferences("kr.co.valnero.smartechart.Control.Spen.SpenDrawingView_Pen", Context.MODE_PRIVATE);
		int size = pref.getInt("size_favorite", 0);
		for (int i = 0; i < size; i++) {
			String rawData = pref.getString("pen" + i, "");
			if(rawData != null){
				String[] data = rawData.split("\\s+");
				if (data.length >= 3) {
					SpenSettingPenInfo info = new SpenSettingPenInfo();
					info.name = data[0];
					info.color = Integer.parseInt(data[1]);
					info.size = Float.parseFloat(data[2]);
					if (data.length >= 4 && data[3] != null) {
						info.advancedSetting = data[3];
					} else {
						info.advancedSetting = "";
					}
					mFavoriteList.add(info);
				}
			}
		}
		// Builds the row from the loaded list and puts it in view mode.
		initPresetLayout();

		setPresetViewMode(PRESET_MODE_VIEW);

		// Without pen support the finger tool draws strokes; either way the stroke action is set
		// and zoom turned off.
		if (!isFeatureEnabled) {
			mToolType = SpenSurfaceView.TOOL_FINGER;
			Toast.makeText(getContext(), "Device does not support Spen. \n You can draw stroke by finger", Toast.LENGTH_SHORT).show();
		} else {
			mToolType = SpenSurfaceView.TOOL_SPEN;
		}

		// setting
		mSpenSurfaceView.setToolTypeAction(mToolType, SpenSurfaceView.ACTION_STROKE);
		mSpenSurfaceView.setZoomable(false);
	}

	/**
	 * Writes the count and one space-joined string per preset. Example: a black preset of size 5.0
	 * with no advanced setting is stored as its name followed by " -16777216 5.0 ".
	 */
	private void saveFavorite() {
		SharedPreferences pref = getContext().getSharedPreferences("kr.co.valnero.smartechart.Control.Spen.SpenDrawingView_Pen", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putInt("size_favorite", mFavoriteList.size());
		for (int i = 0; i < mFavoriteList.size(); i++) {
			String rawData = mFavoriteList.get(i).name + " " + mFavoriteList.get(i).color + " " +
					mFavoriteList.get(i).size + " " + mFavoriteList.get(i).advancedSetting;
			editor.putString("pen" + i, rawData);
		}

		editor.commit();
	}

	/**
	 * 기존 페이지를 모두 지우고 새 페이지 구성
	 */
	public void setPageDoc() {
		// Resets the document to one fresh page; pages are removed from the last index down, so
		// each removal leaves the lower indices valid.
		if (mSpenNoteDoc != null) {
			if (mSpenNoteDoc.getPageCount() > 0) {
				for (int k = mSpenNoteDoc.getPageCount() - 1; k >= 0; k--) {
					mSpenNoteDoc.removePage(k);
				}
			}
		}

		// The page takes the measured surface size when it is known, otherwise the SDK's default
		// page size.
		if (mScreenRect != null && mScreenRect.right > 0 && mScreenRect.bottom > 0) {
			mSpenPageDoc = mSpenNoteDoc.appendPage(mScreenRect.right, mScreenRect.bottom);
		} else {
			mSpenPageDoc = mSpenNoteDoc.appendPage();
		}
		mSpenPageDoc.setBackgroundColor(Color.WHITE);
		// History is cleared and the listener attached before the surface shows the page, then the
		// line background is reapplied if enabled and the undo and redo buttons refreshed.
		mSpenPageDoc.clearHistory();
		mSpenPageDoc.setHistoryListener(mHistoryListener);
		mSpenSurfaceView.setPageDoc(mSpenPageDoc, true);

		if(visibleLineBackground) {
			mSpenPageDoc.setBackgroundImageMode(BACKGROUND_IMAGE_MODE_TILE);
			mSpenPageDoc.setBackgroundImage(mFilePath_GraylineBG);
		}

		setRedoUndo();
		mSpenSurfaceView.update();
	}

	/**
	 * Same reset with an explicit size, ignored unless both sides are positive; unlike the
	 * no-argument form it keeps history untouched and reapplies the stored settings through
	 * initSettingInfo. onLayout calls this form.
	 */
	public void setPageDoc(int width, int height) {
		if (width > 0 && height > 0) {
			if (mSpenNoteDoc != null) {
				if (mSpenNoteDoc.getPageCount() > 0) {
					for (int k = mSpenNoteDoc.getPageCount() - 1; k >= 0; k--) {
						mSpenNoteDoc.removePage(k);
					}
				}
			}

			mSpenPageDoc = mSpenNoteDoc.appendPage(width, height);
			mSpenPageDoc.setBackgroundColor(Color.WHITE);
			mSpenPageDoc.setHistoryListener(mHistoryListener);
			mSpenSurfaceView.setPageDoc(mSpenPageDoc, true);

			if(visibleLineBackground) {
			    mSpenPageDoc.setBackgroundImageMode(BACKGROUND_IMAGE_MODE_TILE);
				mSpenPageDoc.setBackgroundImage(mFilePath_GraylineBG);
			}

			setRedoUndo();

			initSettingInfo();

			mSpenSurfaceView.update();
		}
	}

	/**
	 * Adds a page after the existing ones and shows it, leaving earlier pages in the document;
	 * mSpenPageDoc then refers to the new page.
	 */
	public void appendPageDoc() {
		if (mScreenRect != null && mScreenRect.right > 0 && mScreenRect.bottom > 0) {
			mSpenPageDoc = mSpenNoteDoc.appendPage(mScreenRect.right, mScreenRect.bottom);
		} else {
			mSpenPageDoc = mSpenNoteDoc.appendPage();
		}
		mSpenPageDoc.setBackgroundColor(Color.WHITE);
		mSpenPageDoc.setHistoryListener(mHistoryListener);
		mSpenSurfaceView.setPageDoc(mSpenPageDoc, true);

		if(visibleLineBackground) {
			mSpenPageDoc.setBackgroundImageMode(BACKGROUND_IMAGE_MODE_TILE);
			mSpenPageDoc.setBackgroundImage(mFilePath_GraylineBG);
		}

		setRedoUndo();
		mSpenSurfaceView.update();
	}

	/**
	 * Same with an explicit size and a cleared history; no size check is made.
	 */
	public void appendPageDoc(int width, int height) {
		mSpenPageDoc = mSpenNoteDoc.appendPage(width, height);
		mSpenPageDoc.setBackgroundColor(Color.WHITE);
		mSpenPageDoc.clearHistory();
		mSpenPageDoc.setHistoryListener(mHistoryListener);
		mSpenSurfaceView.setPageDoc(mSpenPageDoc, true);

		if(visibleLineBackground) {
			mSpenPageDoc.setBackgroundImageMode(BACKGROUND_IMAGE_MODE_TILE);
			mSpenPageDoc.setBackgroundImage(mFilePath_GraylineBG);
		}

		setRedoUndo();
		mSpenSurfaceView.update();

	}

	/**
	 * Toolbar views found in init(); selectButton marks one of the selection, pen, eraser and text
	 * buttons as selected.
	 */
	private ImageView mSelectionBtn;
	private ImageView mPenBtn;
    private ImageView mPenOnlyBtn;
    private ImageView mEraserBtn;
	private ImageView mTextObjBtn;
	private ImageView mInsertBtn;
	private ImageView mUndoBtn;
	private ImageView mRedoBtn;

	/**
	 * Saved pen presets. mLayoutPreset holds one child per entry in the same order, followed by
	 * the add button as its last child.
	 */
	private List<SpenSettingPenInfo> mFavoriteList;
	private ImageButton mBtnPreset;
	private ImageButton mBtnAddPreset;
	private Button mBtnEditPreset;
	private LinearLayout mLayoutPreset;
	/**
	 * Current preset row mode, PRESET_MODE_VIEW or PRESET_MODE_EDIT, assigned only through
	 * setPresetViewMode.
	 */
	private int mPresetViewMode;

	/**
	 * Main preferences file for last-used settings; editor is reassigned by each listener that
	 * persists a change.
	 */
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;

	// 배경 이미지 구분 변수
	private BitmapDrawable mBitmapDrawable_GraylineBG;
	private BitmapDrawable mBitmapDrawable_WhiteBG;

	/**
	 * Cache file holding the grayline background written in init(); null when no line kind
	 * matched.
	 */
	private String mFilePath_GraylineBG;

	/**
	 * Surface View 내 버튼 View 생성 처리 부분
	 */
	private void init()
	{
		// Inflates the toolbar layout into this view; every findViewById below depends on it.
		LayoutInflater.from(getContext()).inflate(R.layout.control_spen_spendrawingview, this);

		Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();

		// The display size is the first estimate of the drawing area; onLayout replaces it with
		// the surface's size.
		mScreenRect = new Rect();
		display.getRectSize(mScreenRect);

        imgBtnKind_Clear = (ImageButton) findViewById(R.id.ImageButton_Clear);
        imgBtnColor_Black = (ImageButton) findViewById(R.id.ImageButton_Black);
        imgBtnColor_Red = (ImageButton) findViewById(R.id.ImageButton_Red);
        imgBtnColor_Blue = (ImageButton) findViewById(R.id.ImageButton_Blue);
        imgBtnColor_Green = (ImageButton) findViewById(R.id.ImageButton_Green);
        imgBtnColor_Yellow = (ImageButton) findViewById(R.id.ImageButton_Yellow);
        imgBtnColor_Choice = (ImageButton) findViewById(R.id.ImageButton_ColorChoice);
        imgBtnWidth1 = (ImageButton) findViewById(R.id.ImageButton_Width1);
        imgBtnWidth2 = (ImageButton) findViewById(R.id.ImageButton_Width2);
        imgBtnWidth3 = (ImageButton) findViewById(R.id.ImageButton_Width3);

        // The five fixed colors share one handler that reads the color from the button tag, and
        // the three width buttons share one that reads the size.
        imgBtnKind_Clear.setOnClickListener(onClickEvent_Clear);
        imgBtnColor_Black.setOnClickListener(onClickEvent_ColorBlack);
        imgBtnColor_Red.setOnClickListener(onClickEvent_ColorBlack);
        imgBtnColor_Blue.setOnClickListener(onClickEvent_ColorBlack);
        imgBtnColor_Green.setOnClickListener(onClickEvent_ColorBlack);
        imgBtnColor_Yellow.setOnClickListener(onClickEvent_ColorBlack);
        imgBtnColor_Choice.setOnClickListener(onClickEvent_ColorChoice);
        imgBtnWidth1.setOnClickListener(onClickEvent_Width);
        imgBtnWidth2.setOnClickListener(onClickEvent_Width);
        imgBtnWidth3.setOnClickListener(onClickEvent_Width);

        // Color tags are the Color int constants and width tags the sizes 2, 5 and 10, both read
        // back through their string forms.
        imgBtnColor_Black.setTag(Color.BLACK);
        imgBtnColor_Red.setTag(Color.RED);
        imgBtnColor_Blue.setTag(Color.BLUE);
        imgBtnColor_Green.setTag(Color.GREEN);
        imgBtnColor_Yellow.setTag(Color.YELLOW);

        imgBtnWidth1.setTag(2);
        imgBtnWidth2.setTag(5);
        imgBtnWidth3.setTag(10);

        mPenOnlyBtn = (ImageView)findViewById(R.id.penOnlyBtn);
		mPenOnlyBtn.setOnClickListener(mPenOnlyBtnClickListener);
		// The pen-only toggle starts hidden; setVisiblePenOnlyButton can show it.
		mPenOnlyBtn.setVisibility(GONE);

		mSelectionBtn = (ImageView)findViewById(R.id.selectionBtn);
		mSelectionBtn.setOnClickListener(mSelectionBtnClickListener);

		mPenBtn = (ImageView)findViewById(R.id.penBtn);
		mPenBtn.setOnClickListener(mPenBtnClickListener);

		mEraserBtn = (ImageView)findViewById(R.id.eraserBtn);
		mEraserBtn.setOnClickListener(mEraserBtnClickListener);

		mTextObjBtn = (ImageView)findViewById(R.id.textObjBtn);
		mTextObjBtn.setOnClickListener(mTextObjBtnClickListener);

		mInsertBtn = (ImageView)findViewById(R.id.imgObjBtn);
		mInsertBtn.setOnClickListener(mInsertBtnClickListener);

		mUndoBtn = (ImageView)findViewById(R.id.undoBtn);
		mUndoBtn.setOnClickListener(undoNredoBtnClickListener);

		mRedoBtn = (ImageView)findViewById(R.id.redoBtn);
		mRedoBtn.setOnClickListener(undoNredoBtnClickListener);

		// Runs before any page exists, so it returns without touching the buttons.
		setRedoUndo();

		mLayoutMainMenuToolbar = (LinearLayout) findViewById(R.id.tool_menu);
		mLayoutSimpleMenuToolbar = (LinearLayout) findViewById(R.id.tool_menu_simple);

		mTeethControl = (TeethControl) findViewById(R.id.teethControl);

		// The grayline variant depends on the application's isUseTabletBackLineKind value A, B or
		// C; any other value leaves no grayline image.
		if ( appCommonClass.isUseTabletBackLineKind.equals("A")) mBitmapDrawable_GraylineBG = (BitmapDrawable) getResources().getDrawable(R.drawable.img_bg_scanvas_grayline_60);
		else if ( appCommonClass.isUseTabletBackLineKind.equals("B")) mBitmapDrawable_GraylineBG = (BitmapDrawable) getResources().getDrawable(R.drawable.img_bg_scanvas_grayline_80);
		else if ( appCommonClass.isUseTabletBackLineKind.equals("C")) mBitmapDrawable_GraylineBG = (BitmapDrawable) getResources().getDrawable(R.drawable.img_bg_scanvas_grayline_100);

		mBitmapDrawable_WhiteBG = (BitmapDrawable)getResources().getDrawable(R.drawable.img_bg_scanvas_white);

		// The chosen bitmap is written with PNG compression to GraylineBG.JPG in the external
		// cache when the SD card is mounted, else the internal cache, replacing any old file; a
		// failed write deletes the partial file.
		if ( mBitmapDrawable_GraylineBG != null ) {
			if(AppCommonClass.isSDCardMounted()) mFilePath_GraylineBG = getContext().getExternalCacheDir() + "/GraylineBG.JPG";
			else mFilePath_GraylineBG = getContext().getCacheDir() + "/GraylineBG.JPG";
			File file = new File(mFilePath_GraylineBG);
			if (file.exists()) {
				file.delete();
			}
			try {
				OutputStream outputStream = new FileOutputStream(mFilePath_GraylineBG);
				mBitmapDrawable_GraylineBG.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, outputStream);
				outputStream.close();

			} catch (IOException e) {
				File file1 = new File(mFilePath_GraylineBG);
				if (file1.exists()) {
					file1.delete();
				}
				e.printStackTrace();
			} catch (Exception e) {
				File file1 = new File(mFilePath_GraylineBG);
				if (file1.exists()) {
					file1.delete();
				}
				e.printStackTrace();
			}
			// The drawable is dropped after writing; only the file path is used afterwards.
			mBitmapDrawable_GraylineBG = null;
		}

	}

	/**
	 * 현재 PageDoc의 history 상태로 undo, redo 버튼 활성화 갱신
	 */
	private void setRedoUndo(){
		// Does nothing until a page exists; each button then reflects the page's current undo or
		// redo state.
		if(mSpenPageDoc != null){
			if (mUndoBtn != null) {
				boolean undoValid = mSpenPageDoc.isUndoable();
				mUndoBtn.setEnabled(undoValid);
			}

			if (mRedoBtn != null) {
				boolean redoValid = mSpenPageDoc.isRedoable();
				mRedoBtn.setEnabled(redoValid);
			}
		}
	}

	/**
	 * 펜 설정 변경값 internal 변수 설정 처리
	 */
	private void initSettingInfo() {

		// Pen
		SpenSettingPenInfo info = new SpenSettingPenInfo();
		// Pen gets the stored size and color on both the surface and the panel so the two agree.
		info.size = mSpenPenWidth;
		info.color = mSpenPenColor;
		mSpenSurfaceView.setPenSettingInfo(info);
		mPenSettingView.setInfo(info);

		// Eraser
		if (mEraserSettingView != null) {
			SpenSettingRemoverInfo removerInfo = new SpenSettingRemoverInfo();
			removerInfo.size = mSpenEraserSize;
			removerInfo.type = mSpenEraserType;
			mSpenSurfaceView.setRemoverSettingInfo(removerInfo);
			mEraserSettingView.setInfo(removerInfo);
		}

		// Text
		if (mTextSettingView != null) {
			SpenSettingTextInfo textInfo = mTextSettingView.getInfo();
			// The default text size comes from the shorter canvas side, falling back to the screen
			// width while the canvas has no size. Example: a 1080 by 1920 canvas gives 1080 * 18 /
			// 360 = 54 in integer arithmetic.
			int sWidth = mScreenRect.width();
			if (mSpenSurfaceView != null) {
				sWidth = (mSpenSurfaceView.getCanvasWidth() < mSpenSurfaceView.getCanvasHeight()) ? mSpenSurfaceView.getCanvasWidth() : mSpenSurfaceView.getCanvasHeight();
				if (sWidth == 0) {
					sWidth = mScreenRect.width();
				}
			}

			// Only an unset size of 0 is derived; a stored size is kept.
			if (mSpenTextSize == 0) {
				mSpenTextSize = Math.round(sWidth * 18 / 360);
			}

			textInfo.size = mSpenTextSize;
			textInfo.bgColor = mSpenTextBGColor;
			textInfo.color = mSpenTextColor;
			textInfo.style = mSpenTextStyle;
			textInfo.font = mSpenTextFont;
			mSpenSurfaceView.setTextSettingInfo(textInfo);
			mTextSettingView.setInfo(textInfo);
		}

		// Selection
		SpenSettingSelectionInfo selectInfo = mSpenSurfaceView.getSelectionSettingInfo();
		// Selection type 0 is applied to both the panel and the surface.
		selectInfo.type = 0;
		mSelectionSettingView.setInfo(selectInfo);
		mSpenSurfaceView.setSelectionSettingInfo(selectInfo);
	}

	private void initPresetLayout() {
		// Rebuilds the row from scratch: one inflated button per preset in list order, then the
		// add button last, which the index-based preset methods rely on.
		mLayoutPreset.removeAllViews();
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < mFavoriteList.size(); i++) {
			FrameLayout button = (FrameLayout) inflater.inflate(R.layout.button_preset, null);
			// Only the MagicPen preset gets a preview image whose alpha and height follow the
			// preset's color and size.
			if (mFavoriteList.get(i).name.equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
				ImageView imgPreview = (ImageView) button.findViewById(R.id.imgPreview);
				// Alpha is the color's top byte scaled to 0..1, then rounded on a 99 scale to
				// hundredths: byte 128 gives 128 / 255 = 0.502, times 99 rounds to 50, so 0.5.
				float alpha = ((mFavoriteList.get(i).color >> 24) & 0xFF) / 255f;
				alpha = (float) (Math.round(alpha * 99.0f) / 100.0);
				imgPreview.setAlpha(alpha);
				// Preview height from pen size: size 40 gives 40 * 360 / 1440 - 2.4 = 7.6, then
				// round(76) * 6.3 / 140 = 3.42, which is scaled by density.
				float height = (mFavoriteList.get(i).size * SCREEN_UNIT / 1440) - 2.4f;
				height = (float) (Math.round(height * 10) * 6.3 / 140.0);
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.favorite_pen_preview_correctpen);

				bmp = getResizedBitmap(bmp, (int) (32 * getResources().getDisplayMetrics().density), (int) (height * getResources().getDisplayMetrics().density));

				imgPreview.setImageBitmap(bmp);
			}

			if (mFavoriteList.get(i).name.equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
				ImageView imgPen = (ImageView) button.findViewById(R.id.imgPen);
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), getImageResource(mFavoriteList.get(i).name));
				int originWidth = 32, originHeight = 47;

				// Pen icons are cut to the top 47 units of the decoded image, the unselected
				// height used by selectPresetByIndex; at density 2.0 the top 94 rows are kept.
				bmp = CropBitmap(bmp, originWidth, originHeight);

				imgPen.setImageBitmap(bmp);
				SDKUtils.setRippleBackground(imgPen);
				// The tag carries the preset as name, color, size and advanced setting, parsed
				// again by onSelectPreset and onDeletePreset; the delete button gets the same tag.
				String rawData = mFavoriteList.get(i).name + " " + mFavoriteList.get(i).color + " "
						+ mFavoriteList.get(i).size + " " + mFavoriteList.get(i).advancedSetting;
				imgPen.setTag(rawData);
				imgPen.setOnClickListener(onSelectPreset);
				imgPen.setOnLongClickListener(presetLongClick);

				ImageButton btnDelete = (ImageButton) button.findViewById(R.id.btnDelete);
				btnDelete.setTag(rawData);
				btnDelete.setOnClickListener(onDeletePreset);

				mLayoutPreset.addView(button);
			} else {
				ImageView imgPen = (ImageView) button.findViewById(R.id.imgPen);
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), getImageResource(mFavoriteList.get(i).name));
				int originWidth = 32, originHeight = 47;

				bmp = CropBitmap(bmp, originWidth, originHeight);

				imgPen.setImageBitmap(bmp);
				SDKUtils.setRippleBackground(imgPen);
				String rawData = mFavoriteList.get(i).name + " " + mFavoriteList.get(i).color + " "
						+ mFavoriteList.get(i).size + " " + mFavoriteList.get(i).advancedSetting;
				imgPen.setTag(rawData);
				imgPen.setOnClickListener(onSelectPreset);
				imgPen.setOnLongClickListener(presetLongClick);

				ImageButton btnDelete = (ImageButton) button.findViewById(R.id.btnDelete);
				btnDelete.setTag(rawData);
				btnDelete.setOnClickListener(onDeletePreset);

				mLayoutPreset.addView(button);
			}
		}
		mLayoutPreset.addView(mBtnAddPreset);

		// Highlights the preset that matches the surface's current pen, if any.
		selectPresetByInfo(mSpenSurfaceView.getPenSettingInfo());
	}

	/*-------------------------------------------------------------------------------------*/

	/**
	 *
	 * @param dirs 파일 유저 디렉토리
	 * @return
	 */
	private String makeDir(String dirs) {
        File dir;
        // Walks the path one segment at a time, creating each missing directory, then checks the
        // full path and logs when it still cannot be made. The input is returned unchanged.
        String[] subDir = dirs.split("/");
        String absPath = File.separator;
        for (String subdir : subDir) {
            absPath = absPath + subdir + File.separator;

            dir = new File(absPath);
            if (!dir.isDirectory()) {
                dir.mkdir();
            }
        }
        dir = new File(dirs);

        if (!dir.isDirectory()) {
            if (!dir.mkdir()) {
                Log.d("File Message","Make Directory failed!!!");
            }
        }
		return dirs;
	}


	/**
	 *
	 * drawingview의 spendrawing view object 전체 삭제 처리 - spenview 에서도 동작 동일
	 */
	public void removeAllObject() {
		// Clears every object and the undo history, so the clear leaves nothing to undo, then
		// refreshes the buttons and re-evaluates the orientation lock for the now empty page.
		if(mSpenPageDoc != null && mSpenSurfaceView != null){
			mSpenPageDoc.removeAllObject();
			mSpenPageDoc.clearHistory();
			setRedoUndo();

			mSpenSurfaceView.update();

            setRequestedOrientation(mSpenPageDoc);

		}
	}

	/**
	 * 펜 이름에 해당하는 preset 이미지 리소스
	 */
	private int getImageResource(String name) {
		// Maps a pen class name to its preset icon, ignoring case; any name not listed gets the
		// pencil icon.
		int resId = R.drawable.favorite_pen_chinabrush;

		if (name.equalsIgnoreCase("com.samsung.android.sdk.pen.pen.preload.Pencil")) {
			resId = R.drawable.favorite_pen_pencil;
		} else if (name.equalsIgnoreCase("com.samsung.android.sdk.pen.pen.preload.InkPen")) {
			resId = R.drawable.favorite_pen_pen;
		} else if (name.equalsIgnoreCase("com.samsung.android.sdk.pen.pen.preload.Marker")) {
			resId = R.drawable.favorite_pen_marker;
		} else if (name.equalsIgnoreCase("com.samsung.android.sdk.pen.pen.preload.ChineseBrush")
				|| name.equalsIgnoreCase("com.samsung.android.sdk.pen.pen.preload.Beautify")
				|| name.equalsIgnoreCase("com.samsung.android.sdk.pen.pen.preload.Brush")) {
			resId = R.drawable.favorite_pen_chinabrush;
		} else if (name.equalsIgnoreCase("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
			resId = R.drawable.favorite_pen_correctpen;
		} else if (name.equalsIgnoreCase("com.samsung.android.sdk.pen.pen.preload.FountainPen")) {
			resId = R.drawable.favorite_pen_fountainpen;
		} else if (name.equalsIgnoreCase("com.samsung.android.sdk.pen.pen.preload.ObliquePen")) {
			resId = R.drawable.favorite_pen_calligraphypen;
		} else {
			resId = R.drawable.favorite_pen_pencil;
		}

		return resId;
	}

	/**
	 *
	 * text 객체 삽입을 위한 구현부
	 *
	 * @param fx, fy float type point, insert 지정 xy 좌표
	 * @param inputText String type, 텍스트 값
	 * @return 객체
	 */
	private SpenObjectTextBox addTextObjectFont(float fx, float fy, String inputText, int size) {
		int fontSize = size;

		SpenObjectTextBox textbox;
		textbox = new SpenObjectTextBox();

		// Font size is three times the given size and the box is sized from it: size 10 with
		// "Hello" gives font 30, width 10 * 4 * 5 = 200 and height 100.
		textbox.setFontSize(Math.round(fontSize * 3));

		int countLength = 1;

		// A null text makes length() throw; the exception is swallowed and one character is
		// assumed.
		try {
			countLength = inputText.length();
		} catch(Exception e) { }

		textbox.setRect(new RectF(fx, fy, fx + Math.round((fontSize * 4) * countLength ), fy + fontSize * 10), true);
		textbox.setText(inputText);
		mSpenPageDoc.appendObject(textbox);
		return textbox;
	}

	/**
	 *
	 * text 객체 삽입을 위한 구현부
	 *
	 * @param fx, fy float type point, insert 지정 xy 좌표
	 * @param inputText String type, 텍스트 값
	 * @return 객체
	 */
	private SpenObjectTextBox addTextObject(float fx, float fy, String inputText) {
		SpenObjectTextBox textbox;
		textbox = new SpenObjectTextBox();
		// Fixed 350 by 350 box with its top-left at the tapped canvas point.
		textbox.setRect(new RectF(fx, fy, fx + 350, fy + 350), true);
		textbox.setText(inputText);

		// Font size from the shorter canvas side as in initSettingInfo: 1080 gives 54.
		int sWidth = mScreenRect.width();
		if (mSpenSurfaceView != null) {
			sWidth = (mSpenSurfaceView.getCanvasWidth() < mSpenSurfaceView.getCanvasHeight()) ? mSpenSurfaceView.getCanvasWidth() : mSpenSurfaceView.getCanvasHeight();
			if (sWidth == 0) {
				sWidth = mScreenRect.width();
			}
		}
		textbox.setFontSize(Math.round(sWidth * 18 / 360));
		mSpenPageDoc.appendObject(textbox);

        mSpenSurfaceView.update();
		return textbox;
	}

	/**
	 * Converts a touch position to canvas coordinates by undoing zoom, then adding pan. Example: x
	 * 500 at zoom 2 with pan x 100 gives 500 / 2 + 100 = 350.
	 */
	private PointF getCanvasPoint(MotionEvent event) {
		float panX          = mSpenSurfaceView.getPan().x;
		float panY          = mSpenSurfaceView.getPan().y;
		float zoomRatio     = mSpenSurfaceView.getZoomRatio();

		return new PointF(event.getX() / zoomRatio + panX, event.getY() / zoomRatio + panY);
	}

	/**
	 * Returns a new bitmap rotated by angle degrees with filtering, built from the whole source.
	 */
	public Bitmap RotateBitmap(Bitmap source, float angle)
	{
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	public Bitmap CropBitmap(Bitmap source, int maxWidth, int maxHeight)
	{
		// Keeps the full width and the top maxHeight rows times the density cast to int; at
		// density 2.0 and maxHeight 47 that is 94 rows.
		int originHeight = maxHeight * (int) getResources().getDisplayMetrics().density;

		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), originHeight);
	}

	/**
	 * Scales bm to exactly newWidth by newHeight with independent x and y factors, without
	 * filtering. Example: 64 by 94 to 96 by 47 scales x by 1.5 and y by 0.5.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float)newWidth / width);
		float scaleHeight = ((float)newHeight / height);
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
		return resizedBitmap;
	}

	/**
	 * Sets the mode, labels the edit button EDIT or DONE and shows the add button only in view
	 * mode. The loop skips the last child, the add button, and shows each delete button only in
	 * edit mode.
	 */
	private void setPresetViewMode(int mode) {
		mPresetViewMode = mode;
		if (mPresetViewMode == PRESET_MODE_VIEW) {
			mBtnEditPreset.setText("EDIT");
			mBtnAddPreset.setVisibility(View.VISIBLE);
		} else if (mPresetViewMode == PRESET_MODE_EDIT) {
			mBtnEditPreset.setText("DONE");
			mBtnAddPreset.setVisibility(View.GONE);
		}

		for (int i = 0; i < mLayoutPreset.getChildCount() - 1; i++) {
			FrameLayout layout = (FrameLayout) mLayoutPreset.getChildAt(i);
			ImageButton btnDelete = (ImageButton) layout.findViewById(R.id.btnDelete);

			if (mPresetViewMode == PRESET_MODE_VIEW) {
				btnDelete.setVisibility(View.GONE);
			} else if (mPresetViewMode == PRESET_MODE_EDIT) {
				btnDelete.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Enlarges the chosen pen to 62 units high with its full icon and shrinks any other pen still
	 * at 62 back to 47 with the cropped icon. The last child is skipped, and an index of -1
	 * shrinks all.
	 */
	private void selectPresetByIndex(int index) {
		for (int i = 0; i < mLayoutPreset.getChildCount() - 1; i++) {
			if (i < mFavoriteList.size()) {
				FrameLayout layout = (FrameLayout) mLayoutPreset.getChildAt(i);
				ImageView imgPen = (ImageView) layout.findViewById(R.id.imgPen);

				if (i == index) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgPen.getLayoutParams();
					params.height = (int)(62 * getResources().getDisplayMetrics().density);
					imgPen.setLayoutParams(params);
					imgPen.setImageResource(getImageResource(mFavoriteList.get(i).name));
				} else {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgPen.getLayoutParams();
					if (params.height == (int)(62 * getResources().getDisplayMetrics().density)) {
						params.height = (int)(47 * getResources().getDisplayMetrics().density);
						imgPen.setLayoutParams(params);

						Bitmap bmp = BitmapFactory.decodeResource(getResources(), getImageResource(mFavoriteList.get(i).name));
						int originWidth = 32, originHeight = 47;

						bmp = CropBitmap(bmp, originWidth, originHeight);

						imgPen.setImageBitmap(bmp);
					}
				}
			}
		}
	}

	private void selectPresetByInfo(SpenSettingPenInfo info) {
		for (int i = 0; i < mFavoriteList.size(); i++) {
			SpenSettingPenInfo pInfo = mFavoriteList.get(i);
			// Same matching rule as onDeletePreset, where the advanced setting counts only for the
			// Beautify pen. Only the first match is highlighted and nothing changes when none
			// matches.
			if (pInfo.name.equalsIgnoreCase(info.name) &&
					pInfo.size == info.size &&
					(pInfo.advancedSetting.equalsIgnoreCase(info.advancedSetting) || !("com.samsung.android.sdk.pen.pen.preload.Beautify".equals(mFavoriteList.get(i).name))) &&
					pInfo.color == info.color) {
				selectPresetByIndex(i);
				return;
			}
		}
	}

	/**
	 * Exactly one of the four tool buttons ends selected; the pen-only, insert, undo and redo
	 * buttons are untouched. Any open settings panel closes.
	 */
	private void selectButton(View v) {
		mSelectionBtn.setSelected(false);
		mPenBtn.setSelected(false);
		mEraserBtn.setSelected(false);
		mTextObjBtn.setSelected(false);

		v.setSelected(true);

		closeSettingView();
	}

	public void closeSettingView() {
		// Returns at once when called off the main thread, leaving control and panels as they are.
		if ( Looper.myLooper() != Looper.getMainLooper() ) return;

		mSpenSurfaceView.closeControl();

		if (mSelectionSettingView.isShown()) {
			mSelectionSettingView.setVisibility(View.GONE);
		}
		if (mPenSettingView.isShown()) {
			mPenSettingView.setVisibility(View.GONE);
		}
		if (mEraserSettingView != null && mEraserSettingView.isShown()) {
			mEraserSettingView.setVisibility(View.GONE);
		}
		if (mTextSettingView != null && mTextSettingView.isShown()) {
			mTextSettingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Presets are saved first, then panels and surface are closed and the document discarded;
	 * mSpenSurfaceView and mSpenNoteDoc become null, so the methods that check them do nothing
	 * afterwards.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		saveFavorite();

		if (mSelectionSettingView != null) mSelectionSettingView.close();
		if (mPenSettingView != null) mPenSettingView.close();
		if (mEraserSettingView != null) mEraserSettingView.close();
		if (mTextSettingView != null) mTextSettingView.close();

		if (mSpenSurfaceView != null) {
			mSpenSurfaceView.closeControl();
			mSpenSurfaceView.close();
			mSpenSurfaceView = null;
		}

		if (mSpenNoteDoc != null) {
			try {
				mSpenNoteDoc.discard();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mSpenNoteDoc = null;
		}
	}

	/**
	 * 이벤트 리스너 관련 기능
	 */
	private InsertObjectOnClickEventListener mInsertObjectEventListener;
	public void setOnImageObjectButtonTouchEvent(InsertObjectOnClickEventListener eventListener)
	{
		mInsertObjectEventListener = eventListener;
	}

	public void setOnSPenDrawingViewTouchEvent(SPenDrawingViewOnTouchEventListener eventListener)
	{
		mSPenDrawingViewTouchEventListener = eventListener;
	}

	/**
	 * 외부 연동을 위한 스펜드로잉 object 추출
	 * @return JSONObject 형식의 object
	 */
	public JSONObject getSpenObjectJson() {
		// Exports only stroke objects under the key note. Each stroke has PenSize, Color and three
		// arrays of one-key objects: Point, Pressures and TimeStamp. A JSON error skips the final
		// put, so the result then has no note key.
		ArrayList<SpenObjectBase> list;
		JSONObject json;

		list = mSpenPageDoc.getObjectList();

		JSONArray j_array = new JSONArray();
		JSONObject j_object;
		json = new JSONObject();
		try {

			// Only stroke objects are exported. Text boxes and images on the page are skipped.
			for(int i=0; i< list.size(); i++) {
				if (!(list.get(i) instanceof SpenObjectStroke)) continue;
				SpenObjectStroke spt = ((SpenObjectStroke) list.get(i));
				j_object = new JSONObject();
				j_object.put("PenSize",spt.getPenSize());
				j_object.put("Color",spt.getColor());

				JSONArray ja = new JSONArray();
				JSONObject j = null;
				for(int k=0; k<spt.getPoints().length; k++){
					j = new JSONObject();
					// The PointF itself is stored, so its text form, such as PointF(12.5, 40.0),
					// is what setSpenObjectJson parses back.
					j.put("Point",spt.getPoints()[k]);
					ja.put(j);
				}

				JSONArray jpr = new JSONArray();
				JSONObject jp = null;
				for(int k=0; k<spt.getPressures().length; k++){
					jp = new JSONObject();
					jp.put("Pressures",spt.getPressures()[k]);
					jpr.put(jp);
				}

				JSONArray jti = new JSONArray();
				JSONObject jt = null;
				for(int k=0; k<spt.getTimeStamps().length; k++){
					jt = new JSONObject();
					jt.put("TimeStamp",spt.getTimeStamps()[k]);
					jti.put(jt);
				}

				j_object.put("Point",ja);
				j_object.put("Pressures", jpr);
				j_object.put("TimeStamp", jti);

				j_array.put(j_object);

			}
			json.put("note",j_array);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * 스펜드로잉 Object 삽입 처리
	 * @param json JSONObject
	 */
	public void setSpenObjectJson(JSONObject json){
		// Rebuilds strokes from the getSpenObjectJson format and appends them to the current page;
		// a JSON error stops at that stroke, keeping strokes already appended.
		mSpenPageDoc.getObjectList();

		JSONArray arr;
		JSONArray points;
		PointF[] p;
		String point;
		String pressure;
		JSONArray pressures;
		float[] pr;
		JSONArray timestamp;
		int[] ti;
		try {
			arr = json.getJSONArray("note");
			for(int i=0; i<arr.length(); i++){
				points = arr.getJSONObject(i).getJSONArray("Point");
				JSONObject j_ob = arr.getJSONObject(i);
				p = new PointF[points.length()];
				for(int j=0; j<points.length(); j++){
					point = points.getJSONObject(j).getString("Point");
					// Strips the PointF prefix and parentheses and splits on the comma:
					// PointF(12.5, 40.0) yields 12.5 and 40.0, the leading space being ignored by
					// Float.valueOf.
					point = point.replace("PointF","").replace("(","").replace(")","");
					p[j] = new PointF(Float.valueOf(point.split(",")[0]).floatValue(), Float.valueOf(point.split(",")[1]).floatValue());
				}

				pressures = arr.getJSONObject(i).getJSONArray("Pressures");
				pr = new float[pressures.length()];
				for(int j=0; j<pressures.length(); j++){
					pressure = pressures.getJSONObject(j).getString("Pressures");
					pr[j] = Float.valueOf(pressure);
				}

				timestamp = arr.getJSONObject(i).getJSONArray("TimeStamp");
				ti = new int[timestamp.length()];
				for(int j=0; j<timestamp.length(); j++){
					// Timestamps are read as text and parsed as int.
					ti[j] = Integer.valueOf(timestamp.getJSONObject(j).getString("TimeStamp"));
				}

				// The stroke uses the pen name currently set in the pen panel, not one from the
				// JSON; size and color come from the entry.
				SpenObjectStroke strk = new SpenObjectStroke(mPenSettingView.getInfo().name,p,pr,ti);
				strk.setPenSize(Float.valueOf(j_ob.getString("PenSize")).floatValue());
				strk.setColor(j_ob.getInt("Color"));
				mSpenPageDoc.appendObject(strk);
				// The surface is redrawn after every appended stroke.
				mSpenSurfaceView.update();

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 캡쳐처리한 Note 화면 화면 캡쳐 Bitmap 형태 추출
	 * @param isCaptureFullSize
	 * @param isListView
	 * @param isCheckObjects
	 * @return
	 */
	public Bitmap getSaveCaptureBitmap(boolean isCaptureFullSize, boolean isListView, boolean isCheckObjects) {
		// Closes panels and captures the page; a null capture shows a toast and returns null.
		closeSettingView();

		Bitmap bg = mSpenSurfaceView.capturePage(1, 285212945);

		if (bg == null) {
			Toast.makeText(getContext(), "Capture failed.", Toast.LENGTH_SHORT).show();
			return bg;
		} else {
			// With objects and no full-size request, the bitmap is trimmed to the object bounds;
			// with a full-size request it is returned untrimmed.
			if (mSpenPageDoc.getObjectCount(false) > 0) {
				if (!isCaptureFullSize) {
					// capY becomes the smallest top over all objects; bottom starts at the first
					// object's bottom and only grows for objects whose bottom lies inside the page
					// height.
					float capY = mSpenPageDoc.getObject(0).getRect().top;
					float bottom = mSpenPageDoc.getObject(0).getRect().bottom;
					int width = mSpenPageDoc.getWidth();

					int i = 0;
					int objectCount = mSpenPageDoc.getObjectCount(false);

					for (i = 0; i < objectCount; i++) {
						if (capY > mSpenPageDoc.getObject(i).getRect().top)
							capY = mSpenPageDoc.getObject(i).getRect().top;

						if ( bottom < mSpenPageDoc.getObject(i).getRect().bottom && mSpenPageDoc.getObject(i).getRect().bottom < mSpenPageDoc.getHeight())
							bottom = mSpenPageDoc.getObject(i).getRect().bottom;
					}

					if (capY < 0) {
						capY = 0;
					}

					// The margins are applied only while they stay within the page. Example: tops
					// 300 and 150, bottoms 500 and 900 on a 2000-high page give capY 150 - 20 =
					// 130 and bottom 900 + 20 = 920.
					if (capY - PADDING_TOP_THUMBNAIL_CAPTURE > 0) {
						capY = capY - PADDING_TOP_THUMBNAIL_CAPTURE;
					}

					if ( bottom + PADDING_BOTTOM_THUMBNAIL_CAPTURE <  mSpenPageDoc.getHeight()) bottom = bottom + PADDING_BOTTOM_THUMBNAIL_CAPTURE;

					// List view crops from the top of the page to at least
					// BACKGROUND_IMAGE_ORIGIN_HEIGHT, limited to the bitmap's size; otherwise the
					// crop runs from capY to bottom, or to the bitmap's end when bottom exceeds
					// it. With the example values the non-list crop is 790 rows starting at row
					// 130.
					if ( isListView ) {
						float bHeight = ( bottom < BACKGROUND_IMAGE_ORIGIN_HEIGHT ? BACKGROUND_IMAGE_ORIGIN_HEIGHT : bottom ); // 일단 영역 정의
						float bWidth = width;
						bHeight = ( bHeight > bg.getHeight() ? bg.getHeight() : bHeight ); // 캔버스 범위 체크
						bWidth = ( bWidth > bg.getWidth() ? bg.getWidth() : bWidth );
						bg = Bitmap.createBitmap(bg, 0, 0, (int)bWidth, (int)bHeight); // 리스트 뷰를 위한 영역구성
					} else {
						if ( (int) bottom > bg.getHeight() ) bg = Bitmap.createBitmap(bg, 0, (int) capY, (int) (width), (int) (bg.getHeight() - capY));
						else bg = Bitmap.createBitmap(bg, 0, (int) capY, (int) (width), (int) (bottom - capY));
					}
				}
			} else {
				// An empty page returns null when objects are required; in list view it is cropped
				// to the stored background size; otherwise the whole capture is returned.
				if ( mSpenPageDoc.getObjectCount(false) == 0 && isCheckObjects ) return null;

				if ( mSpenPageDoc.getObjectCount(false) == 0 && isListView ) {
					bg = Bitmap.createBitmap(bg, 0, 0, (int) BACKGROUND_IMAGE_ORIGIN_WIDTH, (int)BACKGROUND_IMAGE_ORIGIN_HEIGHT);
				}
			}
			return bg;
		}
	}

	/**
	 * 캡쳐처리한 Note 화면 화면 캡쳐 Bytearray 형태 추출
	 * @param isCaptureFullSize
	 * @param isListView
	 * @param isCheckObjects
	 * @return
	 */
	public byte[] getSaveCaptureByteArray(boolean isCaptureFullSize, boolean isListView, boolean isCheckObjects) {
		// Same capture and trimming rules as getSaveCaptureBitmap, but a failed capture or an
		// empty page with isCheckObjects returns null, and the result is encoded as PNG at quality
		// 100.
		closeSettingView();

		Bitmap bg = mSpenSurfaceView.capturePage(1, 285212945);

		if (bg == null) {
			Toast.makeText(getContext(), "Capture failed.", Toast.LENGTH_SHORT).show();
			return null;
		} else {
			if (mSpenPageDoc.getObjectCount(false) > 0) {
				if (!isCaptureFullSize) {
					float capY = mSpenPageDoc.getObject(0).getRect().top;
					float bottom = mSpenPageDoc.getObject(0).getRect().bottom;
					int width = mSpenPageDoc.getWidth();

					int i = 0;
					int objectCount = mSpenPageDoc.getObjectCount(false);
					for (i = 0; i < objectCount; i++) {
						if (capY > mSpenPageDoc.getObject(i).getRect().top)
							capY = mSpenPageDoc.getObject(i).getRect().top;

						if ( bottom < mSpenPageDoc.getObject(i).getRect().bottom && mSpenPageDoc.getObject(i).getRect().bottom < mSpenPageDoc.getHeight())
							bottom = mSpenPageDoc.getObject(i).getRect().bottom;
					}

					if (capY < 0) {
						capY = 0;
					}

					if (capY - PADDING_TOP_THUMBNAIL_CAPTURE > 0) {
						capY = capY - PADDING_TOP_THUMBNAIL_CAPTURE;
					}

					if ( bottom + PADDING_BOTTOM_THUMBNAIL_CAPTURE <  mSpenPageDoc.getHeight()) bottom = bottom + PADDING_BOTTOM_THUMBNAIL_CAPTURE;

					if ( isListView ) {
						float bHeight = ( bottom < BACKGROUND_IMAGE_ORIGIN_HEIGHT ? BACKGROUND_IMAGE_ORIGIN_HEIGHT : bottom ); // 일단 영역 정의
						float bWidth = width;
						bHeight = ( bHeight > bg.getHeight() ? bg.getHeight() : bHeight ); // 캔버스 범위 체크
						bWidth = ( bWidth > bg.getWidth() ? bg.getWidth() : bWidth );
						bg = Bitmap.createBitmap(bg, 0, 0, (int)bWidth, (int)bHeight); // 리스트 뷰를 위한 영역구성
					} else {
						if ( (int) bottom > bg.getHeight() ) bg = Bitmap.createBitmap(bg, 0, (int) capY, (int) (width), (int) (bg.getHeight() - capY));
						else bg = Bitmap.createBitmap(bg, 0, (int) capY, (int) (width), (int) (bottom - capY));
					}
				}
			} else {
				if ( mSpenPageDoc.getObjectCount(false) == 0 && isCheckObjects ) return null;

				if ( mSpenPageDoc.getObjectCount(false) == 0 && isListView ) {
					bg = Bitmap.createBitmap(bg, 0, 0, (int) BACKGROUND_IMAGE_ORIGIN_WIDTH, (int)BACKGROUND_IMAGE_ORIGIN_HEIGHT);
				}
			}

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bg.compress(Bitmap.CompressFormat.PNG, 100, stream);

			return stream.toByteArray();
		}
	}

	/**
	 * 캡쳐처리한 Note 화면 화면 캡쳐를 파일 경로에 저장
	 * @param filePath
	 * @param isCaptureFullSize
	 * @param isListView
	 * @param isCheckObjects
	 * @return 저장 성공 여부
	 */
	public boolean getSaveCaptureToPath(String filePath, boolean isCaptureFullSize, boolean isListView, boolean isCheckObjects) {
		// Same capture and trimming rules, reporting failure as false.
		closeSettingView();

		Bitmap bg = mSpenSurfaceView.capturePage(1, 285212945);

		if (bg == null) {
			Toast.makeText(getContext(), "Capture failed." + filePath, Toast.LENGTH_SHORT).show();
			return false;
		}

		if (mSpenPageDoc.getObjectCount(false) > 0) {
			if (!isCaptureFullSize) {
				float capY = mSpenPageDoc.getObject(0).getRect().top;
				float bottom = mSpenPageDoc.getObject(0).getRect().bottom;
				int width = mSpenPageDoc.getWidth();

				int i = 0;
				int objectCount = mSpenPageDoc.getObjectCount(false);
				for (i = 0; i < objectCount; i++) {
					if (capY > mSpenPageDoc.getObject(i).getRect().top)
						capY = mSpenPageDoc.getObject(i).getRect().top;

					if ( bottom < mSpenPageDoc.getObject(i).getRect().bottom && mSpenPageDoc.getObject(i).getRect().bottom < mSpenPageDoc.getHeight())
						bottom = mSpenPageDoc.getObject(i).getRect().bottom;
				}

				if (capY < 0) {
					capY = 0;
				}

				if (capY - PADDING_TOP_THUMBNAIL_CAPTURE > 0) {
					capY = capY - PADDING_TOP_THUMBNAIL_CAPTURE;
				}

				if ( bottom + PADDING_BOTTOM_THUMBNAIL_CAPTURE <  mSpenPageDoc.getHeight()) bottom = bottom + PADDING_BOTTOM_THUMBNAIL_CAPTURE;

				if ( isListView ) {
					float bHeight = ( bottom < BACKGROUND_IMAGE_ORIGIN_HEIGHT ? BACKGROUND_IMAGE_ORIGIN_HEIGHT : bottom ); // 일단 영역 정의
					float bWidth = width;
					bHeight = ( bHeight > bg.getHeight() ? bg.getHeight() : bHeight ); // 캔버스 범위 체크
					bWidth = ( bWidth > bg.getWidth() ? bg.getWidth() : bWidth );
					bg = Bitmap.createBitmap(bg, 0, 0, (int)bWidth, (int)bHeight); // 리스트 뷰를 위한 영역구성
				} else {
					if ( (int) bottom > bg.getHeight() ) bg = Bitmap.createBitmap(bg, 0, (int) capY, (int) (width), (int) (bg.getHeight() - capY));
					else bg = Bitmap.createBitmap(bg, 0, (int) capY, (int) (width), (int) (bottom - capY));
				}
			}
		} else {
			if ( mSpenPageDoc.getObjectCount(false) == 0 && isCheckObjects ) return false;

			if ( mSpenPageDoc.getObjectCount(false) == 0 && isListView ) {
				bg = Bitmap.createBitmap(bg, 0, 0, (int) BACKGROUND_IMAGE_ORIGIN_WIDTH, (int)BACKGROUND_IMAGE_ORIGIN_HEIGHT);
			}
		}

		// The file receives the PNG first and then the note document saved through the same
		// stream. On any error the partial file is deleted and false returned; the bitmap is
		// recycled only on success.
		try {
			OutputStream outputStream = new FileOutputStream(filePath);
			bg.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			mSpenNoteDoc.save(outputStream, false);
			outputStream.close();
		} catch (IOException e) {
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
			e.printStackTrace();
			return false;
		}

		bg.recycle();
		return true;
	}

	/**
	 *
	 * 현재 화면 캡쳐
     *
	 * @return
	 */
	public Bitmap getCaptureCurrentView(boolean withBackgroundImage) {

        // Returns null once the surface has been closed on detach.
        if (mSpenSurfaceView != null) {
            return mSpenSurfaceView.captureCurrentView(withBackgroundImage);
        }
        return null;
    }

	/**
	 *
	 * 배경 화면 이미지에 대해 Bitmap 형태 적용
	 *
	 * @param bitmap
	 */
	public void setBackgroundImage(Bitmap bitmap, int mode) {

		// Does nothing without a surface or document; a page is appended first when the document
		// has none.
		if(mSpenSurfaceView == null || mSpenNoteDoc == null) return;

		closeSettingView();
		if (mSpenNoteDoc.getPageCount() == 0) {
			appendPageDoc();
		}

		// The image goes to BackGround.JPG in the external cache when the SD card is mounted, else
		// the internal cache, replacing the previous file.
		String backgoundImagePath = null;
		if(AppCommonClass.isSDCardMounted()) backgoundImagePath = getContext().getExternalCacheDir() + "/BackGround.JPG";
		else backgoundImagePath = getContext().getCacheDir() + "/BackGround.JPG";

		File file = new File(backgoundImagePath);
		if (file.exists()) {
			file.delete();
		}

		// TOP mode scales the image to fit the surface, draws it at the top-left of a white
		// screen-sized bitmap and is then applied as FIT, so the image sits at the top on white.
		if(mode == BACKGROUND_IMAGE_MODE_TOP) {

			bitmap = getResizingBitmap(bitmap, mSpenSurfaceView.getWidth(), mSpenSurfaceView.getHeight());
			bitmap = getWhiteDrawedBackgroundBitmap(bitmap);

			mode = BACKGROUND_IMAGE_MODE_FIT; // For TOP : 4
		}

		try {
			OutputStream outputStream = new FileOutputStream(backgoundImagePath);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			// As in getSaveCaptureToPath, the note document is saved into the same stream after
			// the PNG.
			mSpenNoteDoc.save(outputStream, false);
			outputStream.close();

			mSpenPageDoc.setBackgroundImageMode(mode);
			mSpenPageDoc.setBackgroundImage(backgoundImagePath);

			// Clearing history empties the undo stack, and the buttons are refreshed to match.
			mSpenPageDoc.clearHistory();
			setRedoUndo();
			mSpenSurfaceView.update();

		} catch (IOException e) {
			File file1 = new File(backgoundImagePath);
			if (file1.exists()) {
				file1.delete();
			}
			e.printStackTrace();
		} catch (Exception e) {
			File file1 = new File(backgoundImagePath);
			if (file1.exists()) {
				file1.delete();
			}
			e.printStackTrace();
		}

		// The bitmap is recycled whether or not the write worked: in TOP mode the derived one,
		// otherwise the caller's, which must not be used afterwards.
		bitmap.recycle();
	}

	/**
	 *
	 * 배경 화면 이미지 파일 path로 적용
	 *
	 * @param filePath
	 */
	public void setBackgroundImage(String filePath, int mode) {

		// Path form: applies the mode and file directly, with TOP passed on unchanged, then clears
		// history.
		if(mSpenSurfaceView == null || mSpenNoteDoc == null || mSpenPageDoc == null) return;

			closeSettingView();
			mSpenPageDoc.setBackgroundImageMode(mode);
			mSpenPageDoc.setBackgroundImage(filePath);

			mSpenPageDoc.clearHistory();
			setRedoUndo();
			mSpenSurfaceView.update();
	}

	/**
	 *
	 * 이미지 variation 처리
	 *
	 * @param bitmap
	 * @param width
	 * @param height
	 * @return
	 */
	private Bitmap getResizingBitmap(Bitmap bitmap, int width, int height) {
		// A zero width or height, or a null bitmap, returns the input unscaled.
		if(width == 0) return  bitmap;
		if(height == 0) return bitmap;
		if (bitmap == null) {
			return bitmap;
		}

		float paramWidth = width;
		float paramHeight = height;
		float realWidth = bitmap.getWidth();
		float realHeight = bitmap.getHeight();

		float dividedF = 0;
		float dividedL = 0;

		int resizingWidth = 0;
		int resizingHeight = 0;

		/**
		 * 이미지 사이즈 확대 비율에 의한 처리
		 */
		if (realWidth > realHeight) {
			// Compares aspect ratios along the image's longer side to choose which side fills its
			// bound. Example: a 2000 by 1000 image in 1080 by 1920 compares 0.5625 with 2.0, so
			// the factor is 1080 / 2000 = 0.54 and the result 1080 by 540.
			dividedL = paramWidth / paramHeight;
			dividedF = realWidth / realHeight;
		} else {
			dividedL = paramHeight / paramWidth;
			dividedF = realHeight / realWidth;
		}
		// Another case: a 1000 by 3000 image in the same bounds compares 1.78 with 3.0, so the
		// factor is 1920 / 3000 = 0.64 and the result 640 by 1920.
		if (dividedL > dividedF) {
			if (realWidth > realHeight) {
				dividedF = paramHeight / realHeight;
			} else {
				dividedF = paramWidth / realWidth;
			}
		} else {
			if (realWidth > realHeight) {
				dividedF = paramWidth / realWidth;
			} else {
				dividedF = paramHeight / realHeight;
			}
		}

		resizingWidth = (int) (realWidth * dividedF);
		resizingHeight = (int) (realHeight * dividedF);

        // The scaled size is stored as the background's origin size, used later by the list-view
        // capture crop and returned by getBackgroundImageWidth and getBackgroundImageHeight.
        BACKGROUND_IMAGE_ORIGIN_WIDTH = resizingWidth;
        BACKGROUND_IMAGE_ORIGIN_HEIGHT = resizingHeight;

		// When the image already has the target width, a same-size copy is returned instead of the
		// computed size, though the computed size has still been stored.
		if (bitmap.getWidth() == width) {
			return Bitmap.createScaledBitmap(bitmap, (int) realWidth, (int) realHeight, true);
		}

		return Bitmap.createScaledBitmap(bitmap, resizingWidth, resizingHeight, true);
	}

	/**
	 *
	 * 흰 바탕 위에 이미지를 그린 화면 크기의 Bitmap 구성
	 * @return
	 */
	private Bitmap getWhiteDrawedBackgroundBitmap(Bitmap bitmap) {

		// Returns the input unchanged until the screen rectangle has a size; otherwise the image
		// is drawn at the top-left of a white RGB_565 bitmap of that size, and any part beyond it
		// is cut off.
		if (mScreenRect.width() > 0 && mScreenRect.height() > 0) {

			Bitmap bg = Bitmap.createBitmap(mScreenRect.width(), mScreenRect.height(), Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bg);
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(bitmap, 0, 0, null);

			return bg;
		}

		return bitmap;
	}

	/**
	 * 기존 노트 파일 로딩 기능
	 * @return
	 */
	public boolean loadNoteFile(String cacheFileName) {

		// Returns true without loading when no document exists, for instance after detach.
		if(mSpenNoteDoc == null) return true;

		boolean fileResult = false;
		SpenNoteDoc newSpenNoteDoc = null;
		try {
			SpenObjectTextBox.setInitialCursorPos(1);
			// The new document is opened before the old one is closed, so a failed open leaves the
			// current document in place.
			newSpenNoteDoc = new SpenNoteDoc(getContext(), cacheFileName, mScreenRect.width(), 1);
			mSpenNoteDoc.close();
			mSpenNoteDoc = newSpenNoteDoc;
			// An empty file gets a fresh page; otherwise the last edited page is shown. Each
			// failure type maps to its own toast and the method returns false.
			if(mSpenNoteDoc.getPageCount() == 0) {
				mSpenPageDoc = mSpenNoteDoc.appendPage();
			} else {
				mSpenPageDoc = mSpenNoteDoc.getPage(mSpenNoteDoc.getLastEditedPageIndex());
			}
			mSpenPageDoc.setHistoryListener(mHistoryListener);
			mSpenSurfaceView.setPageDoc(mSpenPageDoc, true);

			setRedoUndo();

			mSpenSurfaceView.update();
			fileResult = true;
		} catch (IOException e) {
			Toast.makeText(getContext(), "Cannot open this file.", Toast.LENGTH_LONG).show();
		} catch (SpenUnsupportedTypeException e) {
			Toast.makeText(getContext(), "This file is not supported.", Toast.LENGTH_LONG).show();
		} catch (SpenInvalidPasswordException e) {
			Toast.makeText(getContext(), "This file is locked by a password.", Toast.LENGTH_LONG).show();
		} catch (SpenUnsupportedVersionException e) {
			Toast.makeText(getContext(), "This file is the version that does not support.", Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Toast.makeText(getContext(), "Failed to load noteDoc.", Toast.LENGTH_LONG).show();
		}

		return fileResult;
	}

	/**
	 *
	 * 텍스트 객체 삽입을 위한 구현부
	 *
	 * @param fx, fy float type point, insert 지정 xy 좌표
	 * @param inputText String type, 텍스트 값
	 * @return 객체
	 */
    public boolean setAddObjectText(float fx, float fy, String inputText, int fontSize) {

        // Appends the text box sized by addTextObjectFont, selects it and redraws; always returns
        // true.
        SpenObjectTextBox textbox = addTextObjectFont(fx, fy, inputText, fontSize);

        mSpenPageDoc.selectObject(textbox);
        mSpenSurfaceView.update();
        return true;
    }

	/**
	 *
	 * 이미지 object 삽입을 위한 구현부 - 화면 중앙에 배치
	 *
	 * @param bitmap
	 */
	public boolean setAddObjectImage(Bitmap bitmap) {

		// Centers the image on the screen rectangle through getRealPoint, appends it, reorders it,
		// selects it and redraws. The bitmap is recycled here, so the caller gives up ownership.
		SpenObjectImage spenRsrc = new SpenObjectImage();

		float width = bitmap.getWidth();
		float height = bitmap.getHeight();

		RectF rectInsert = getRealPoint(mScreenRect.width(), mScreenRect.height(), width ,height);

		spenRsrc.setImage(bitmap);
		spenRsrc.setRect(rectInsert, true);

		mSpenPageDoc.appendObject(spenRsrc);

		// The move step is the object count minus one minus the new object's index; for example
		// five objects with the new one at index 4 give a step of 0.
		int idx =  mSpenPageDoc.getObjectCount(true) - 1 - mSpenPageDoc.getObjectIndex(spenRsrc);
		mSpenPageDoc.moveObjectIndex(spenRsrc, idx, true);
		mSpenPageDoc.selectObject(spenRsrc);

		mSpenSurfaceView.update();

		bitmap.recycle();

		return true;
	}

	/**
	 *
	 * 이미지 object 삽입을 위한 구현부 - 지정한 영역에 배치
	 *
	 * @param bitmap, rectInsert
	 */
	public boolean setAddObjectImage(Bitmap bitmap, RectF rectInsert) {

		SpenObjectImage spenRsrc = new SpenObjectImage();

		spenRsrc.setImage(bitmap);
		spenRsrc.setRect(rectInsert, true);

		mSpenPageDoc.appendObject(spenRsrc);

		int idx =  mSpenPageDoc.getObjectCount(true) - 1 - mSpenPageDoc.getObjectIndex(spenRsrc);
		mSpenPageDoc.moveObjectIndex(spenRsrc, idx, true);
		mSpenPageDoc.selectObject(spenRsrc);

		mSpenSurfaceView.update();

		bitmap.recycle();

		return true;
	}

	/**
	 *
	 * 이미지 object 삽입을 위한 구현부 - 지정한 위치에 배치
	 *
	 * @param bitmap
	 */
	public boolean setAddObjectImage(Bitmap bitmap, int locx, int locy) {

		SpenObjectImage spenRsrc = new SpenObjectImage();

		float width = bitmap.getWidth();
		float height = bitmap.getHeight();

		// Places the image with its top-left corner at locx, locy, sized by the same rule as the
		// centered form.
		RectF rectInsert = getRealPoint(mScreenRect.width(), mScreenRect.height(), width ,height, locx, locy);

		spenRsrc.setImage(bitmap);
		spenRsrc.setRect(rectInsert, true);

		mSpenPageDoc.appendObject(spenRsrc);

		int idx =  mSpenPageDoc.getObjectCount(true) - 1 - mSpenPageDoc.getObjectIndex(spenRsrc);
		mSpenPageDoc.moveObjectIndex(spenRsrc, idx, true);
		mSpenPageDoc.selectObject(spenRsrc);

		mSpenSurfaceView.update();

		bitmap.recycle();

		return true;
	}

	/**
	 * Sizes the image's longer side to half of the screen's shorter side, keeping the aspect
	 * ratio, centered on the screen. Example: screen 1080 by 1920 and image 800 by 600 give
	 * boundPivot 270, bl 600 * 270 / 800 = 202, and the rect 270, 758, 810, 1162.
	 */
	private RectF getRealPoint(float w, float h, float width, float height) {

		int paramWidth = (int)width;
		int paramHeight = (int)height;

		int boundPivot_w = (int)w;
		int boundPivot_h = (int)h;
		int boundPivot = 0;

		if(boundPivot_w > boundPivot_h) {
			boundPivot = boundPivot_h / 4;
		} else {
			boundPivot = boundPivot_w / 4;
		}

		int bPivotX = boundPivot_w / 2;
		int bPivotY = boundPivot_h / 2;
		int bl = 0;

		RectF rectVal;

		if(paramWidth > paramHeight) {

			bl = paramHeight * boundPivot / paramWidth;

			rectVal = new RectF(
					(bPivotX - boundPivot),
					(bPivotY - bl),
					(bPivotX + boundPivot),
					(bPivotY + bl)
			);

		} else {

			bl = paramWidth * boundPivot / paramHeight;

			rectVal = new RectF(
					(bPivotX - bl),
					(bPivotY - boundPivot),
					(bPivotX + bl),
					(bPivotY + boundPivot)
			);

		}

		return rectVal;
	}

	private RectF getRealPoint(float w, float h, float width, float height, int locx, int locy) {

		int paramWidth = (int)width;
		int paramHeight = (int)height;

		int boundPivot_w = (int)w;
		int boundPivot_h = (int)h;
		int boundPivot = 0;

		// Picks the shorter screen side from the float sizes, then builds the rect from the
		// location: the same example at 100, 200 spans 100, 200 to 640, 604.
		if(w > h) {
			boundPivot = boundPivot_h / 4;
		} else {
			boundPivot = boundPivot_w / 4;
		}

		int bPivotX = locx;
		int bPivotY = locy;
		int bl = 0;

		RectF rectVal;

		if(paramWidth > paramHeight) {

			bl = paramHeight * boundPivot / paramWidth;

			rectVal = new RectF(
					(bPivotX),
					(bPivotY),
					(bPivotX + (2 * boundPivot)),
					(bPivotY + (2 * bl))
			);

		} else {

			bl = paramWidth * boundPivot / paramHeight;

			rectVal = new RectF(
					(bPivotX),
					(bPivotY),
					(bPivotX + (2 * bl)),
					(bPivotY + (2 * boundPivot))
			);

		}

		return rectVal;
	}

	/**
	 * Centered like setAddObjectImage but without reordering, selecting or recycling, so the
	 * caller keeps the bitmap.
	 */
	public boolean setAddObjectCaptureImage(Bitmap bitmap) {

		SpenObjectImage spenRsrc = new SpenObjectImage();

		float width = bitmap.getWidth();
		float height = bitmap.getHeight();

		RectF rectInsert = getRealPoint(mScreenRect.width(), mScreenRect.height(), width ,height);

		spenRsrc.setImage(bitmap);
		spenRsrc.setRect(rectInsert, true);

		mSpenPageDoc.appendObject(spenRsrc);

		mSpenSurfaceView.update();

		return true;
	}

	/**
	 *
	 *  file 객체를 이용 byte value 형태 지원 처리
	 *
	 * @param filePath
	 * @return
	 */
	public byte[] getNoteFile(String filePath) {

		// Saves the whole document to filePath and reads the file back into an array sized to the
		// file length with a single read; any save or read error returns null.
		try {

			mSpenNoteDoc.save(filePath, true);

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			System.out.println("Error Reading The File.");
			e.printStackTrace();
			return null;
		}

		File file = new File(filePath); //initialize File object and passing path as argument
		byte[] bytesArray = new byte[(int) file.length()];

			FileInputStream fis;
			try {
				fis = new FileInputStream(file);
				//read file into bytes[]
				fis.read(bytesArray);

				for(int i = 0; i < bytesArray.length; i++)
				{
					System.out.print((char)bytesArray[i]);
				}

				fis.close();
			} catch (FileNotFoundException e) {
				System.out.println("File Not Found.");
				e.printStackTrace();
				return null;
			} catch (IOException e1) {
				System.out.println("Error Reading The File.");
				e1.printStackTrace();
				return null;
			}

		return bytesArray;
	}

	/**
	 *
	 * 선 그리기 stroke color & size setting value 변경
	 *
	 * @param color color for brush
	 * @param size size for brush
	 */
	public void setPenStroke(int color, int size) {
		if (mPenSettingView != null) {
			SpenSettingPenInfo penInfo = mPenSettingView.getInfo();

			// A non-zero color replaces only the color; a color of 0 sets the size instead. Only
			// the pen panel receives the info.
			if ( color != 0) {
				penInfo.color = color;
			} else {
				penInfo.size = size;
			}
			mPenSettingView.setInfo(penInfo);
		}
	}

	/**
	 *
	 * by pressed button.
	 *
	 * 기기 간 Undo & Redo 동작 처리를 위해서는
	 * drawing area에 대해 setter를 이용하여 동작 처리 해야 함.
	 *
	 */
	public void setUndo() {
		// For triggers outside the toolbar; the surface null check is the only guard, so a page
		// must exist.
		if (mSpenSurfaceView != null) {

			if (mSpenPageDoc.isUndoable()) {
				SpenPageDoc.HistoryUpdateInfo[] undoInfo = mSpenPageDoc.undo();
				mSpenSurfaceView.updateUndo(undoInfo);
			}
		}
	}

	public void setRedo() {
		if (mSpenSurfaceView != null) {

			if (mSpenPageDoc.isRedoable()) {
				SpenPageDoc.HistoryUpdateInfo[] redoInfo = mSpenPageDoc.redo();
				mSpenSurfaceView.updateRedo(redoInfo);
			}
		}
	}

	/**
	 *
	 * 기기 간 Undo & Redo 동작 처리를 위해서는
	 * drawing area에 대해 getter를 이용하여 history 정보 동기화
	 *
	 *
	 * Undo 동작 처리
	 *
	 * @return undo 수행 여부
	 */
	public boolean isUndoable() {

		// Returns false once the surface has been closed on detach.
		if (mSpenSurfaceView != null) {
			return mSpenPageDoc.isUndoable();
		}

		return false;
	}

	/**
	 *
	 * 기기 간 Undo & Redo 동작 처리를 위해서는
	 * drawing area에 대해 getter를 이용하여 history 정보 동기화
	 *
	 * Redo 동작 처리
	 *
	 * @return redo 수행 여부
	 */
	public boolean isRedoable() {

		if (mSpenSurfaceView != null) {
			return mSpenPageDoc.isRedoable();
		}

		return false;
	}

	/**
	 *
	 * finger input에 대한 필드 compatibility
	 *
	 * @param enableFinger
	 */
	public void setFingerControlPenDrawing(boolean enableFinger) {
		// enableFinger false selects the finger tool and true the pen tool, each with the stroke
		// action.
		if (!enableFinger) {
			mToolType = SpenSurfaceView.TOOL_FINGER;
		} else {
			mToolType = SpenSurfaceView.TOOL_SPEN;
		}

		mSpenSurfaceView.setToolTypeAction(mToolType, SpenSurfaceView.ACTION_STROKE);
	}

	/**
	 *
	 * 선택모드 화면 구성 flow
	 *
	 * @param selectMode
	 */
	public void setSelectMode(boolean selectMode) {
		// A false argument leaves the current mode unchanged.
		if (selectMode) {
			mMode = MODE_SELECTION;
			selectButton(mSelectionBtn);
			mSpenSurfaceView.setToolTypeAction(mToolType, SpenSurfaceView.ACTION_SELECTION);
		}
	}

	/**
	 *
	 * eraser tool을 이용한 접근 구성
	 *
	 */
	public void callEraserSettingView() {
		// Public form of the eraser button's toggle rule.
		if (mSpenSurfaceView.getToolTypeAction(mToolType) == SpenSurfaceView.ACTION_ERASER) {
			if (mEraserSettingView == null) {
				return;
			} else if (mEraserSettingView.isShown()) {
				mEraserSettingView.setVisibility(View.GONE);
			} else {
				mEraserSettingView.setVisibility(View.VISIBLE);
			}
		} else {
			selectButton(mEraserBtn);
			mSpenSurfaceView.setToolTypeAction(mToolType, SpenSurfaceView.ACTION_ERASER);
		}
	}

	/**
	 *
	 * pen tool을 이용한 접근 구성
	 *
	 */
	public void callPenSettingView() {
		// Public form of the pen button's toggle rule; onSelectPreset also calls it after applying
		// a preset.
		mSpenSurfaceView.closeControl();

		if (mSpenSurfaceView.getToolTypeAction(mToolType) == SpenSurfaceView.ACTION_STROKE) {
			if (mPenSettingView.isShown()) {
				mPenSettingView.setVisibility(View.GONE);
			} else {
				mPenSettingView.setViewMode(0);
				mPenSettingView.setVisibility(View.VISIBLE);
			}
		} else {
			mMode = MODE_PEN;
			selectButton(mPenBtn);
			mSpenSurfaceView.setToolTypeAction(mToolType, SpenSurfaceView.ACTION_STROKE);
		}
	}

	/**
	 *
	 * text tool 을 이용한 접근 구성
	 *
	 */
	public void callTextSettingView() {
		// Public form of the text button's behavior.
		closeSettingView();
		mSpenSurfaceView.setToolTypeAction(mToolType, SpenSurfaceView.ACTION_TEXT);
		mMode = MODE_TEXT_OBJ;
		selectButton(mTextObjBtn);
	}

	/**
	 *
	 * preset 편집 모드 여부
	 *
	 * @param mode
	 * @return
	 */
	public boolean isSelectedPreset(int mode) {
		// True only for the edit mode value, 2.
		return (mode == PRESET_MODE_EDIT);
	}
}
