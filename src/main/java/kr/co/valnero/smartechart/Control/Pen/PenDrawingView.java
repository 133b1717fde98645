/*
 * A compound drawing widget: it inflates a toolbar layout and a Tablet canvas, wires each toolbar
 * button to the Tablet, and passes most public calls straight through to that Tablet. The last pen
 * width, pen colour and marker colour are kept in private SharedPreferences, read once in init and
 * written again whenever a width or colour button is used. Saved annotations arrive as a JSON
 * array and are turned into TabletObject instances, either replacing the Tablet's object list or
 * being appended to it. All three constructors run init, so every delegate assumes the Tablet
 * child has already been found, and the context must be an Activity.
 */
package kr.co.valnero.smartechart.Control.Pen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.ConvertUtilClass;
import kr.co.valnero.smartechart.Control.Spen.InsertObjectOnClickEventListener;
import kr.co.valnero.smartechart.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PenDrawingView extends LinearLayout {
	
	/**
	 * Opened in init; a fresh editor is taken from it for each save, and each save commits at
	 * once.
	 */
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	
	/**
	 * Preference keys. Pen width, pen colour and marker colour are the keys the button handlers
	 * write back; the text and pen keys below are only read in init.
	 */
	private final String PREFERENCES_TEXT_SIZE = "LastSpenTextSize";
	private final String PREFERENCES_TEXT_BGCOLOR = "LastSpenTextBGColor";
	private final String PREFERENCES_TEXT_COLOR = "LastSpenTextColor";
	private final String PREFERENCES_TEXT_STYLE = "LastSpenTextStyle";
	private final String PREFERENCES_TEXT_FONT = "LastSpenTextFont";
	private final String PREFERENCES_PEN_WIDTH = "LastSpenPenWidth";
	private final String PREFERENCES_PEN_COLOR = "LastSpenPenColor";
	private final String PREFERENCES_MARKER_COLOR = "LastSpenMarkerColor";
	
	private float mSpenTextSize = 0;
	private int mSpenTextBGColor = 0;
	private int mSpenTextColor = Color.BLACK;
	private int mSpenTextStyle = 0;
	private float mSpenPenWidth = 5;
	
	private BitmapDrawable mBitmapDrawable_WhiteBG;
	private InsertObjectOnClickEventListener mInsertObjectEventListener;
	private TreatSetOnClickEventListener mTreatSetOnClickEventListener;
	
	private float m_StartX;
	private float m_StartY;
	private float m_StopX;
	private float m_StopY;
	private int m_menuKind ;

    public int deviceMaxWidth;
    public int deviceMaxHeight;
	
    private int m_LineCount;

	private int m_clrBack;
	private boolean touchable = true;
	private Bitmap m_bitmapBackground;
	
	/**
	 * Defaults used by init when no colour has been saved yet; after init they hold the restored
	 * values.
	 */
	private int m_clrLine = Color.BLACK;
	private int m_clrMarker = Color.GREEN;
    /**
     * Assigned only in init, so it keeps the width read from preferences at construction even
     * after the width buttons save a new one.
     */
    private float m_nLineWidth = 3;
	
    private boolean zoom = false;
    
	/**
	 * Kind codes passed to Tablet.setDrawKind and matched against the "kind" value of each
	 * annotation in loadAnnotations and addAnnotations.
	 */
	public final static float kMenuWidth1 = 3;
	public final static float kMenuWidth2 = 5;
	public final static float kMenuWidth3 = 7;
	public final static int kMenuLine = 0;
	public final static int kMenuFreeLine = 1;
	public final static int kMenuRectangle = 2;
	public final static int kMenuEllipse = 3;
	public final static int kMenuImage = 4;
	public final static int kMenuText = 5;
	public final static int kMenuMarker = 6;
	public final static int kMenuEraser = 7;
    public final static int kMenuSelect = 8;
	public final static int kDistance = 80;

	public final static Bitmap.Config defBitmapConfig = Bitmap.Config.RGB_565;
    private Rect mScreenRect;
    AppCommonClass appCommonClass ;
	
	ImageButton imgBtnKind_Select;
	ImageButton imgBtnKind_FreeLine;
	ImageButton imgBtnKind_Image;
	ImageButton imgBtnKind_Text;
	ImageButton imgBtnKind_Eraser;
    ImageButton imgBtnKind_Clear;
    ImageButton imgBtnKind_Undo;
    ImageButton imgBtnKind_Redo;
    ImageButton imgBtnKind_TreatSet;
	
    ImageButton imgBtnKind_Marker;
    
	ImageButton imgBtnColor_Black;
	ImageButton imgBtnColor_Red;
	ImageButton imgBtnColor_Blue;
	ImageButton imgBtnColor_Green;
	ImageButton imgBtnColor_Yellow;
	
	ImageButton imgBtnWidth1;
	ImageButton imgBtnWidth2;
	ImageButton imgBtnWidth3;
	
	LinearLayout linLayout_ControlBar;
	LinearLayout linLayout_TeethControl;
	
	private OnClickListener onClickEvent_Select =new OnClickListener() {
		public void onClick(View v) {
            setDrawKindButton(kMenuSelect);
		}
	};
	
	/**
	 * Re-applies the width restored at construction, lets the Tablet apply its last width and
	 * colour, then switches to free-line mode and highlights that button.
	 */
	private OnClickListener onClickEvent_FreeLine =new OnClickListener() {
		public void onClick(View v) {
		    tablet.setLineWidth(m_nLineWidth);
		    tablet.setLastDrawWidth();
            tablet.setLastDrawColor();
			setDrawKindButton(kMenuFreeLine);
		}
	};
	
	private OnClickListener onClickEvent_Text =new OnClickListener() {
		public void onClick(View v) {
			setDrawKindButton(kMenuText);
		}
	};
	
	private OnClickListener onClickEvent_Marker =new OnClickListener() {
		public void onClick(View v) {
            // Markers are drawn with a fixed 50-pixel width, set before the kind changes; the
            // free-line button puts the pen width back.
            tablet.setLineWidth(50f);
			setDrawKindButton(kMenuMarker);
		}
	};
	
	OnClickListener onClickEvent_Redo =new OnClickListener() {
		public void onClick(View v) {
			tablet.Redo();
		}
	};
	
	OnClickListener onClickEvent_Undo =new OnClickListener() {
		public void onClick(View v) {
			tablet.Undo();
		}
	};
	
	private OnClickListener onClickEvent_TreatSet = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Does nothing until a listener is supplied through setOnTreatSetButtonTouchEvent.
				if(mTreatSetOnClickEventListener != null){
					mTreatSetOnClickEventListener.OnClick(v);	
				}		
			}
		};

    /**
     * The image button does not change the draw kind here; inserting an image is left entirely to
     * the listener set through setOnImageObjectButtonTouchEvent.
     */
    private View.OnClickListener mInsertBtnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mInsertObjectEventListener != null) {
                mInsertObjectEventListener.OnClick(v);
            }
        }
    };
	
	private OnClickListener onClickEvent_Eraser =new OnClickListener() {
		public void onClick(View v) {
			setDrawKindButton(kMenuEraser);
		}
	};
	
	private OnClickListener onClickEvent_Clear =new OnClickListener() {
		public void onClick(View v) {
            // Asks for confirmation first; only the positive button clears the Tablet, and the
            // negative button just closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("경고");
            builder.setMessage("초기화 하시겠습니까?")
                    .setCancelable(false)
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // 초기화
                            tablet.clearView();
                        }
                    })
                    .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alertDialog = builder.create();

            alertDialog.show();
		}
	};
	
	private OnClickListener onClickEvent_ColorBlack =new OnClickListener() {
		public void onClick(View v) {
			setDrawColorButton(Color.BLACK);
		}
	};
	
	private OnClickListener onClickEvent_ColorRed =new OnClickListener() {
		public void onClick(View v) {
			setDrawColorButton(Color.RED);
		}
	};
	
	private OnClickListener onClickEvent_ColorBlue =new OnClickListener() {
		public void onClick(View v) {
			setDrawColorButton(Color.BLUE);
		}
	};
	
	private OnClickListener onClickEvent_ColorGreen =new OnClickListener() {
		public void onClick(View v) {
			setDrawColorButton(Color.GREEN);
		}
	};
	
	private OnClickListener onClickEvent_ColorYellow =new OnClickListener() {
		public void onClick(View v) {
			setDrawColorButton(Color.YELLOW);
		}
	};
	
	private OnClickListener onClickEvent_Width1 =new OnClickListener() {
		public void onClick(View v) {
			// The widths 2, 4 and 6 are the exact values setDrawWidthButton compares against to
			// pick which width button to highlight.
			setDrawWidthButton(2);
		}
	};
	
	private OnClickListener onClickEvent_Width2 =new OnClickListener() {
		public void onClick(View v) {
			setDrawWidthButton(4);
		}
	};
	
	private OnClickListener onClickEvent_Width3 =new OnClickListener() {
		public void onClick(View v) {
			setDrawWidthButton(6);
		}
	};
	
	/**
	 * The context given to the constructor; init casts the view's own context to Activity, not
	 * this field.
	 */
	Context m_Context;

    /**
     * The canvas child found in init by R.id.tablet; nearly every public method forwards to it.
     */
    private Tablet tablet;

    public PenDrawingView(Context context) {
        super(context);
        m_Context = context;
        init();
    }
	
	public PenDrawingView(Context context, AttributeSet attrs) {
		super(context, attrs);
        m_Context = context;
        init();
	}
    public PenDrawingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        m_Context = context;
        init();
    }
	/**
	 * Restores the saved settings, inflates the layout, binds every button and configures the
	 * Tablet. The order matters: inflation has to come before findViewById, and the preference
	 * values have to be loaded before they are pushed into the Tablet.
	 */
	private void init() {
        // The file is named after the class and opened in private mode, so every instance shares
        // the same saved pen settings.
        pref = this.getContext().getSharedPreferences("kr.co.valnero.smartechart.Control.Pen.PenDrawingView", Activity.MODE_PRIVATE);
        mSpenTextSize = pref.getFloat(PREFERENCES_TEXT_SIZE, mSpenTextSize);
        mSpenTextBGColor = pref.getInt(PREFERENCES_TEXT_BGCOLOR, mSpenTextBGColor);
        mSpenTextColor = pref.getInt(PREFERENCES_TEXT_COLOR, mSpenTextColor);
        mSpenTextStyle = pref.getInt(PREFERENCES_TEXT_STYLE, mSpenTextStyle);
        m_nLineWidth = pref.getFloat(PREFERENCES_PEN_WIDTH, m_nLineWidth);
        m_clrLine = pref.getInt(PREFERENCES_PEN_COLOR, m_clrLine);
        m_clrMarker = pref.getInt(PREFERENCES_MARKER_COLOR, m_clrMarker);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflates with this view as the root and attaches the result, so the ids looked up below
        // belong to this view's children.
        inflater.inflate(R.layout.control_pen_pendrawingview, this);

        // Throws ClassCastException if the view is built with a context that is not an Activity.
        Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();

        mScreenRect = new Rect();
        // The rectangle starts at 0,0, so its right and bottom edges below equal the display width
        // and height in pixels.
        display.getRectSize(mScreenRect);
        linLayout_ControlBar = (LinearLayout)findViewById(R.id.LinearLayout_TabletCommandBar);

        linLayout_TeethControl = (LinearLayout)findViewById(R.id.LinearLayout_TeethControl);
        imgBtnKind_Select = (ImageButton)findViewById(R.id.ImageButton_Select);
        imgBtnKind_FreeLine = (ImageButton)findViewById(R.id.ImageButton_FreeLine);
        imgBtnKind_Text = (ImageButton)findViewById(R.id.ImageButton_Text);
        imgBtnKind_Image = (ImageButton)findViewById(R.id.ImageButton_Image);
        imgBtnKind_Eraser = (ImageButton)findViewById(R.id.ImageButton_Eraser);
        imgBtnKind_Clear = (ImageButton)findViewById(R.id.ImageButton_Clear);
        imgBtnKind_Marker = (ImageButton)findViewById(R.id.ImageButton_Marker);

        imgBtnKind_Undo = (ImageButton)findViewById(R.id.ImageButton_Undo);
        imgBtnKind_Redo = (ImageButton)findViewById(R.id.ImageButton_Redo);

        imgBtnKind_TreatSet = (ImageButton) findViewById(R.id.ImageButton_TreatSet);

        imgBtnColor_Black = (ImageButton)findViewById(R.id.ImageButton_Black);
        imgBtnColor_Red = (ImageButton)findViewById(R.id.ImageButton_Red);
        imgBtnColor_Blue = (ImageButton)findViewById(R.id.ImageButton_Blue);
        imgBtnColor_Green = (ImageButton)findViewById(R.id.ImageButton_Green);
        imgBtnColor_Yellow = (ImageButton)findViewById(R.id.ImageButton_Yellow);

        imgBtnWidth1 = (ImageButton)findViewById(R.id.ImageButton_Width1);
        imgBtnWidth2 = (ImageButton)findViewById(R.id.ImageButton_Width2);
        imgBtnWidth3 = (ImageButton)findViewById(R.id.ImageButton_Width3);
        imgBtnKind_Select.setOnClickListener(onClickEvent_Select);
        imgBtnKind_FreeLine.setOnClickListener(onClickEvent_FreeLine);
        imgBtnKind_Text.setOnClickListener(onClickEvent_Text);
        imgBtnKind_Image.setOnClickListener(mInsertBtnClickListener);
        imgBtnKind_Eraser.setOnClickListener(onClickEvent_Eraser);
        imgBtnKind_Clear.setOnClickListener(onClickEvent_Clear);
        imgBtnKind_Marker.setOnClickListener(onClickEvent_Marker);

        imgBtnKind_Redo.setOnClickListener(onClickEvent_Redo);
        imgBtnKind_Undo.setOnClickListener(onClickEvent_Undo);

        imgBtnKind_TreatSet.setOnClickListener (onClickEvent_TreatSet);

        imgBtnColor_Black.setOnClickListener(onClickEvent_ColorBlack);
        imgBtnColor_Red.setOnClickListener(onClickEvent_ColorRed);
        imgBtnColor_Blue.setOnClickListener(onClickEvent_ColorBlue);
        imgBtnColor_Green.setOnClickListener(onClickEvent_ColorGreen);
        imgBtnColor_Yellow.setOnClickListener(onClickEvent_ColorYellow);

        imgBtnWidth1.setOnClickListener(onClickEvent_Width1);
        imgBtnWidth2.setOnClickListener(onClickEvent_Width2);
        imgBtnWidth3.setOnClickListener(onClickEvent_Width3);


        setFocusable(true);
        setFocusableInTouchMode(true);

        deviceMaxWidth = mScreenRect.right;
        deviceMaxHeight = mScreenRect.bottom;

        m_menuKind = kMenuFreeLine;
        m_clrBack = Color.WHITE;
        // The layout has to contain a Tablet with id tablet; the kind, device size, pen colour,
        // width and marker colour are all pushed into it here.
        tablet = (Tablet) findViewById(R.id.tablet);
        tablet.setDrawKind(kMenuFreeLine);
        tablet.deviceMaxWidth = deviceMaxWidth;
        tablet.deviceMaxHeight = deviceMaxHeight;
        tablet.setDrawColor(m_clrLine);
        tablet.setLineWidth(m_nLineWidth);
        tablet.setDrawMarkerColor(m_clrMarker);


        // The cast requires this drawable resource to be a bitmap; its bitmap becomes the initial
        // white canvas.
        mBitmapDrawable_WhiteBG = (BitmapDrawable) getResources().getDrawable(R.drawable.img_bg_scanvas_white);
        setCanvasBitmap(mBitmapDrawable_WhiteBG.getBitmap());
        // Running the free-line click handler applies the restored width and the Tablet's last
        // width and colour, and highlights the free-line button, just as a real tap would.
        imgBtnKind_FreeLine.performClick();

    }

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measured size is set from the helpers first; super.onMeasure then measures the
		// toolbar and the Tablet and sets the measured dimension itself.
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Determines the width of this view
	 * 
	 * @param measureSpec
	 *            A measureSpec packed into an int
	 * @return The width of the view for the given measureSpec
	 */
	private int measureWidth(int measureSpec) {

		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);

		switch (specMode) {

		// AT_MOST uses a fixed width
		case MeasureSpec.AT_MOST:
			// Reached, for example, for wrap_content inside a bounded parent.
			result = 100;
			break;

		// Parent chose the specific width so it cannot be resized.
		case MeasureSpec.EXACTLY:
			result = MeasureSpec.getSize(measureSpec);
			break;

		// No constraint: keep the size carried by measureSpec.
		case MeasureSpec.UNSPECIFIED:
			result = MeasureSpec.getSize(measureSpec);
			break;
		default:
			result = 0;
		}

		return result;
	}

	/**
	 * Calculate the height of this view given the constraint dimension values
	 * specified by <code>measureSpec</code>.
	 * 
	 * @param measureSpec
	 *            A measureSpec packed into an int
	 * @return The height of the view for the given measureSpec
	 */
	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);

		switch (specMode) {

		// AT_MOST uses a fixed height
		case MeasureSpec.AT_MOST:
			// Reached, for example, for wrap_content inside a bounded parent.
			result = 20;
			break;

		// Parent chose the specific height so it cannot be resized.
		case MeasureSpec.EXACTLY:
			result = MeasureSpec.getSize(measureSpec);
			break;

		// No constraint: keep the size carried by measureSpec.
		case MeasureSpec.UNSPECIFIED:
			result = MeasureSpec.getSize(measureSpec);
			break;
		default:
			result = 0;
		}
		return result;
	}
	
    /**
     * Writes the Tablet's public field directly; the no-argument overloads below leave the Tablet
     * to work out the value itself.
     */
    public void setDeviceMaxWidth(int width){
        tablet.deviceMaxWidth = width;
    }

    public void setDeviceMaxHeight(int height){
        tablet.deviceMaxHeight = height;
    }

    public void setDeviceMaxWidth(){
        tablet.setDeviceMaxWidth();
    }

    public void setDeviceMaxHeight(){
        tablet.setDeviceMaxHeight();
    }

    public void setOriWidth(int width){
        tablet.setOriWidth(width);
    }
    public void setOriHeight(int height){
        tablet.setOriHeight(height);

    }
    public void setZoom(boolean flag){
        tablet.setZoom(flag);
    }

	public void setDivisionMode(boolean isDivisionMode){
        tablet.setDivisionMode(isDivisionMode);
    }
    
    public boolean isTouchable(){
    	return tablet.isTouchable();
    }
    
    public void setTouchable(boolean touchable){
        tablet.setTouchable(touchable);
    }

    public void setDrawedObjList(ArrayList<TabletObject> list){
        tablet.setDrawedObjList(list);
    }

    public void setLastDrawKind(){
        tablet.setLastDrawKind();
    }
    
    public int getLastDrawKind(){
    	return tablet.getLastDrawKind();
    }
    
    public void setLastDrawColor(){
    	tablet.setLastDrawColor();
    }
    
    public int getLastDrawColor(){
    	return tablet.getLastDrawColor();
    }
    
    public void setLastDrawWidth(){
    	tablet.setLastDrawWidth();
    }
    
    public float getLastDrawWidth(){
    	return tablet.getLastDrawWidth();
    }

    @Override
    public void setBackgroundColor(int color) {
       // Sends the colour to the Tablet instead of painting this layout, so the toolbar background
       // is not changed.
       tablet.setBackgroundColor(color);
    }

    public float getBackgroundImageWidth(){
    	return tablet.getBackgroundImageWidth();
    }
    public float getBackgroundImageHeight(){
    	return tablet.getBackgroundImageHeight();
    }
    public int getTabletHeight(){
        return tablet.getHeight();
    }

    public void setCanvasBitmap(Bitmap bitmap){
    	tablet.setCanvasBitmap(bitmap);
    }
    
    public void setTabletMode(boolean isTabletMode){
        tablet.setTabletMode(isTabletMode);
    }

    public void setTabletCanvasBitmap(Bitmap bitmap){
        tablet.setTabletCanvasBitmap(bitmap);
    }
    
    public void clearView(){
    	tablet.clearView();
    }

    public void recycleView(){
    	tablet.recycleView();
    }

    private Bitmap getResizingBitmap(Bitmap _BMP, int _width, int _height) {

        float nWidth = _width;
        float nHeight = _height;
        float ratio = 1;

        float fWidth = 0;
        float fHeight = 0;

        float nDivideRatio_ForScreen = 0;
        float nDivideRatio_ForBitmap = 0;


        fWidth = _BMP.getWidth();
        fHeight = _BMP.getHeight();

        if (fWidth > fHeight) {
            nDivideRatio_ForScreen = nWidth / nHeight;
            nDivideRatio_ForBitmap = fWidth / fHeight;
        } else {
            nDivideRatio_ForScreen = nHeight / nWidth;
            nDivideRatio_ForBitmap = fHeight / fWidth;

        }

        if (nDivideRatio_ForScreen > nDivideRatio_ForBitmap) {
            if (fWidth > fHeight) {
                ratio = (nHeight) / fHeight;
            } else {
                ratio = (nWidth) / fWidth;
            }
        } else {
            if (fWidth > fHeight) {
                ratio = (nWidth) / fWidth;
            } else {
                ratio = (nHeight) / fHeight;
            }
        }

        int newWidth = (int) (fWidth * ratio);
        int newHeight = (int) (fHeight * ratio);

        if (_BMP.getWidth() == nWidth) {
            return Bitmap.createScaledBitmap(_BMP, (int) (fWidth),
                    (int) (fHeight), true);
        } else {
            return Bitmap.createScaledBitmap(_BMP, newWidth, newHeight, true);
        }

    }

    public void drawSavedObj(){
        tablet.drawSavedObj();
    }

    public String getDrawData(){
    	return tablet.getDrawData();
    }

	/**
	 * Writes the Tablet's serialized drawing to pathname, reads the file back and returns its
	 * bytes. It returns null if the write, open or read fails.
	 */
	public byte[] getDrawData(String pathname){

        String strData = tablet.getDrawData();

        File file = new File(pathname);
		try {
		    FileOutputStream writer = new FileOutputStream(file);
		    // getBytes uses the platform default charset, so the bytes returned match what was
		    // written with that charset.
		    writer.write(strData.getBytes());
		    writer.close();
		} catch (IOException e1) {
		    return null;
		}

        // Read the written file back
        File savedFile = new File(pathname);
        // Sized from the file length just written; the cast to int limits it to files under 2 GB.
        byte[] fileByte = new byte[(int) savedFile.length()];
        FileInputStream reader = null;
        try {
            reader = new FileInputStream(savedFile);
            reader.read(fileByte);

            // To Check File Byte -- Start
            for(int i=0;i < fileByte.length;i++) {
                System.out.print((char) fileByte[i]);
            }
            // To Check File Byte -- End

            reader.close();

            return fileByte;
        } catch (FileNotFoundException e) {
            System.out.println("File Not Found.");
            e.printStackTrace();
            return null;
        } catch (IOException e1) {
            System.out.println("Error Reading The File.");
            e1.printStackTrace();
            return null;
        }
    }

	public byte[] getCapture(){
	    return tablet.getCapture();
    }

    public Bitmap getCaptureBitmap(){ return tablet.getCaptureBitmap(); }
    public Bitmap getCaptureBitmap(boolean transparent){ return tablet.getCaptureBitmap(transparent); }
    public Bitmap getCaptureBitmapFromTop(int top){ return tablet.getCaptureBitmapFromTop(top); }
    /**
     * Reads the Tablet's zoom flag field directly instead of going through a getter.
     */
    public boolean getZomming(){
    	return tablet.m_Zooming;
    }

    public void setInitZoom(){
        tablet.setInitZoom();
    }

    public Bitmap getPICCaptureBitmap(){
       return tablet.getPICCaptureBitmap();
    }

    public Bitmap getBackgroundBitmap(){
       return tablet.getBackgroundBitmap();
    }

    public Bitmap returnBitmapResize(Bitmap newBitmap){
    	return tablet.returnBitmapResize(newBitmap);
    }

    public byte[] getCaptureScaled(){
        return tablet.getCaptureScaled();
    }

    public Bitmap getCaptureScaledBitmap(){
        return tablet.getCaptureScaledBitmap();
    }

    public void addImage(Bitmap newBitmap, float x, float y){
    	tablet.addImage(newBitmap, x ,y);
    }

    public void addImage(Bitmap newBitmap, RectF rect){
        tablet.addImage(newBitmap, rect);
    }
    
    public void addText(String text, float x, float y, float fontsize){
    	tablet.addText(text, x ,y, fontsize);
    }
    
    public void setVisibleTeethControl(boolean VISIBLE){
    	// VISIBLE hides the teeth panel with GONE, not INVISIBLE, so it also gives up its layout
    	// space.
    	if(true == VISIBLE){
    		linLayout_TeethControl.setVisibility(View.VISIBLE);
    	}else{
    		linLayout_TeethControl.setVisibility(View.GONE);
    	}
    }
    
    public void setVisibleCommandBar(boolean VISIBLE){
    	// GONE collapses the command bar so the Tablet can take its space.
    	if(true == VISIBLE){
    		linLayout_ControlBar.setVisibility(View.VISIBLE);
    	}else{
    		linLayout_ControlBar.setVisibility(View.GONE);
    	}
    }
    
    public void setVisibleAddImage(boolean VISIBLE){
    	if(true == VISIBLE){
    		imgBtnKind_Image.setVisibility(View.VISIBLE);
    	}else{
    		imgBtnKind_Image.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Disables the Tablet view itself; the toolbar buttons stay enabled.
     */
    public void setEnableDrawing(boolean ENABLE){
    	tablet.setEnabled(ENABLE);
    }

    /**
     * The file's text goes to loadAnnotations, so a missing or empty result leaves the current
     * drawing unchanged.
     */
    public void loadAnnotationFile(String fileName) {
        String jsonString = ConvertUtilClass.getStringFromTextFile(fileName,"");

        loadAnnotations(jsonString);
    }

    /**
     * Parses a JSON array of annotations and replaces the Tablet's whole object list with the
     * result. Each item needs "kind", "width", "color" and "points"; text items also need "text"
     * and image items also need "image".
     */
    public void loadAnnotations(String jsonString){
        // An empty or null string returns early, keeping the existing objects instead of clearing
        // them.
        if(jsonString == null || jsonString.equals("")) return;

        try {
            ArrayList<TabletObject> list = new ArrayList<TabletObject>();
            JSONArray jsonArray = new JSONArray(jsonString);
            int size = jsonArray.length();
            for(int i = 0; i < size; i++){
                JSONObject item = jsonArray.getJSONObject(i);
                // The numbers are read as strings and then parsed; a value that is not numeric
                // throws NumberFormatException, which the JSONException handler does not catch.
                int kind = Integer.valueOf(item.getString("kind"));
                float width = Float.valueOf(item.getString("width"));
                int color = Integer.valueOf(item.getString("color"));
                String points = item.getString("points");
                // The points value is a bracketed list of quoted numbers. Quotes become spaces,
                // the spaces are removed, and the outer brackets are cut off, so
                // ["10","20","30","40"] becomes 10,20,30,40.
                points = points.replace('\"',' ');
                points = points.replace(" ","");
                points = points.substring(1, points.length()-1);

                // The values come in x, y pairs; with an odd count the second read of the last
                // pair goes past the end of the array and throws.
                String[] splitedPoints = points.split(",");
                TabletObject obj = new TabletObject(kind);
                obj.setLineColor(color);


                for(int j = 0; j < splitedPoints.length; j++){
                    float x = Float.valueOf(splitedPoints[j]);
                    // Advances to the y value, so after each read j is odd: 1 for the first pair,
                    // 3 or more for later pairs.
                    j++;
                    float y = Float.valueOf(splitedPoints[j]);

                    switch (kind) {
                        case  kMenuFreeLine:
                        case kMenuMarker: {
                            obj.setLineWidth(width);
                            obj.addFreeLine(x, y);
                            break;
                        }
                        case kMenuLine:
                        case kMenuRectangle:
                        case kMenuEllipse:{
                            // Only the first pair (j equal to 1) is the start point. Every later
                            // pair overwrites the end, so for 10,20,30,40 the start is 10,20 and
                            // the end is 30,40.
                            if(j < 2) obj.setStartPos(x, y);
                            else obj.setEndPos(x,y);
                            break;
                        }
                        case kMenuText: {
                            if(j < 2) {
                                obj.setStartPos(x, y);
                                // For text items the width field carries the font size.
                                obj.setTextSize(width);
                                obj.setText(item.getString("text"));
                            }
                            else obj.setEndPos(x,y);
                            break;

                        }
                        case kMenuImage: {
                            if(j < 2)  {
                                obj.setLineWidth(width);
                                obj.setStartPos(x, y);
                                // The "image" string is only read with the first pair, together
                                // with the start position.
                                obj.setImage(item.getString("image"));
                            }
                            else obj.setEndPos(x,y);
                            break;

                        }
                    }
                }

                // Added even when its kind matches no case; such an object has only its colour
                // set.
                list.add(obj);
            }

            // Replaces the list only after every item has parsed; a JSONException part way through
            // leaves the Tablet unchanged.
            setDrawedObjList(list);

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the same format as loadAnnotations but adds each object to the Tablet's existing
     * drawing.
     */
    public void addAnnotations(String jsonString){
        if(jsonString == null || jsonString.equals("")) return;

        try {

            JSONArray jsonArray = new JSONArray(jsonString);

            int size = jsonArray.length();

            for(int i = 0; i < size; i++){
                JSONObject item = jsonArray.getJSONObject(i);

                int kind = Integer.valueOf(item.getString("kind"));
                float width = Float.valueOf(item.getString("width"));
                int color = Integer.valueOf(item.getString("color"));

                String points = item.getString("points");
                points = points.replace('\"',' ');
                points = points.replace(" ","");
                points = points.substring(1, points.length() - 1);

                String[] splitedPoints = points.split(",");
                TabletObject obj = new TabletObject(kind);
                obj.setLineColor(color);


                for(int j = 0; j < splitedPoints.length; j++){
                    float x = Float.valueOf(splitedPoints[j]);
                    j++;
                    float y = Float.valueOf(splitedPoints[j]);

                    switch (kind) {
                        case  kMenuFreeLine:
                        case kMenuMarker: {
                            obj.setLineWidth(width);
                            obj.addFreeLine(x, y);
                            break;
                        }
                        case kMenuLine:
                        case kMenuRectangle:
                        case kMenuEllipse:{
                            if(j < 2) obj.setStartPos(x, y);
                            else obj.setEndPos(x,y);
                            break;
                        }
                        case kMenuText: {
                            if(j < 2) {
                                obj.setStartPos(x, y);
                                obj.setTextSize(width);
                                obj.setText(item.getString("text"));
                            }
                            else obj.setEndPos(x,y);
                            break;

                        }
                        case kMenuImage: {
                            if(j < 2)  {
                                obj.setLineWidth(width);
                                obj.setStartPos(x, y);
                                obj.setImage(item.getString("image"));
                            }
                            else obj.setEndPos(x,y);
                            break;

                        }
                    }
                }

                // Added one at a time, so a JSONException in a later item still leaves the earlier
                // items on the canvas.
                tablet.addDrawObj(obj);
            }



        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Applies a pen width, saves it as the last pen width and highlights the matching button.
	 * Choosing a width while erasing switches back to free-line drawing.
	 */
	public void setDrawWidthButton(float _iWidth) {

		if(tablet.getDrawKind() == kMenuEraser) {
            tablet.setDrawKind(kMenuFreeLine);
            // Clears the highlight from every kind button, but no button is greyed again, so none
            // appears selected.
            setKindImage_Normal();
        }
        
		tablet.setLineWidth(_iWidth);
        // Committed at once, so the width is restored the next time init runs.
        editor = pref.edit();
        editor.putFloat(PREFERENCES_PEN_WIDTH, _iWidth);
        editor.commit();
		setWidthImage_Normal();
		// Exact float comparison: only 2, 4 and 6 highlight a button; any other width leaves all
		// three width buttons unselected.
		if(_iWidth == 2) {
			imgBtnWidth1.setImageDrawable(getResources().getDrawable(R.drawable.selected_width1));
		} else if(_iWidth == 4) {
			imgBtnWidth2.setImageDrawable(getResources().getDrawable(R.drawable.selected_width2));
		} else if(_iWidth == 6) {
			imgBtnWidth3.setImageDrawable(getResources().getDrawable(R.drawable.selected_width3));
		}
	}

	/**
	 * Sets the Tablet's kind, clears every kind highlight, then greys the chosen one. Line,
	 * rectangle and ellipse have no button here, so choosing them leaves every kind button white.
	 */
	public void setDrawKindButton(int _iKind) {
	    
	    tablet.setDrawKind(_iKind);
	    setKindImage_Normal();
	    switch (_iKind) {
	        case kMenuFreeLine: {
	            imgBtnKind_FreeLine.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
	            break;
	        }
	        case kMenuText: {
	            imgBtnKind_Text.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
	            break;
	        }
	        case kMenuImage: {
	            imgBtnKind_Image.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
	            break;
	        }
	        case kMenuEraser: {
	            imgBtnKind_Eraser.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
	            break;
	        }
	        case kMenuMarker: {
	            imgBtnKind_Marker.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
	            break;
	        }
            case kMenuSelect:{
	            imgBtnKind_Select.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
                break;
            }
	    }
	}
	
	/**
	 * Unlike setDrawColorButton, this does not save the colour and always sets the pen colour,
	 * even in marker mode.
	 */
	public void setDrawColor(int color) {
	    tablet.setDrawColor(color);
	}
	
	/**
	 * Does not save the width or update the width buttons.
	 */
	public void setLineWidth(int width) {
        tablet.setLineWidth(width);
	}
	
    public void setUndo() {
        tablet.Undo();
    }
    
	public void setRedo() {
	    tablet.Redo();
	}
	
	/**
	 * Routes the colour to the marker while the marker tool is active and to the pen otherwise,
	 * and saves it under the matching preference key. For example, Color.RED chosen while the
	 * marker is active changes only the marker colour.
	 */
	public void setDrawColorButton(int _lineColor) {

        editor = pref.edit();					
        if(tablet.getDrawKind() == kMenuMarker){
        	editor.putInt(PREFERENCES_MARKER_COLOR, _lineColor);
        	tablet.setDrawMarkerColor(_lineColor);
        }else{
        	tablet.setDrawColor(_lineColor);
        	editor.putInt(PREFERENCES_PEN_COLOR, _lineColor);
        }        
        // Commits synchronously so the saved colour is in place before the next init.
        editor.commit();
	}
    //@드로잉 객체 갯수
	public int getObjectCount(){
		return tablet.getObjectCount();
	}
	
	/**
	 * Resets the tint on every kind button that setDrawKindButton can highlight; Clear, Undo, Redo
	 * and TreatSet are left alone.
	 */
	private void setKindImage_Normal() {

        imgBtnKind_Select.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        imgBtnKind_FreeLine.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        imgBtnKind_Text.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        imgBtnKind_Image.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        imgBtnKind_Eraser.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        imgBtnKind_Marker.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
	}

    private void setColorImage_Normal() {
        imgBtnColor_Black.setImageDrawable(getResources().getDrawable(R.drawable.normal_black));
        imgBtnColor_Red.setImageDrawable(getResources().getDrawable(R.drawable.normal_red));
        imgBtnColor_Blue.setImageDrawable(getResources().getDrawable(R.drawable.normal_blue));
        imgBtnColor_Green.setImageDrawable(getResources().getDrawable(R.drawable.normal_green));
        imgBtnColor_Yellow.setImageDrawable(getResources().getDrawable(R.drawable.normal_yellow));
    }

    /**
     * Every width button gets its normal image before setDrawWidthButton sets the selected image
     * on one of them.
     */
    private void setWidthImage_Normal() {
        imgBtnWidth1.setImageDrawable(getResources().getDrawable(R.drawable.normal_width1));
        imgBtnWidth2.setImageDrawable(getResources().getDrawable(R.drawable.normal_width2));
        imgBtnWidth3.setImageDrawable(getResources().getDrawable(R.drawable.normal_width3));
    }

    /**
     * Kept for the image button; until it is set, tapping that button does nothing.
     */
    public void setOnImageObjectButtonTouchEvent(InsertObjectOnClickEventListener InsertObjectOnClickEvent){
        mInsertObjectEventListener = InsertObjectOnClickEvent;
    }

    public void setOnTreatSetButtonTouchEvent(TreatSetOnClickEventListener TreatSetOnClickEvent){
    	mTreatSetOnClickEventListener = TreatSetOnClickEvent;
    }
	
}
