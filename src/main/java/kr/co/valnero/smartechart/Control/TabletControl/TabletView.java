/*
 * Implements an Android drawing pad layered over a scaled background bitmap. Touches build a live
 * Path that onDraw paints over mBitmapDraw. On release, touch_up draws the finished shape into
 * mBitmapDraw through mCanvas and appends its point string and a "width,..,kind,..,color,.." info
 * string to two parallel lists. getDrawData and setDrawData convert those lists to and from a JSON
 * array. drawPointsInfo rebuilds the drawing bitmap by replaying each stored stroke through the
 * same touch_start, touch_move and touch_up handlers with saving turned off. Pen kind 7 deletes
 * the stroke found under the release point.
 */
package kr.co.valnero.smartechart.Control.TabletControl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Index i of listInfo always describes the stroke whose coordinates are at index i of listPoints,
 * so every add or remove touches both lists together.
 */
public class TabletView extends View {

	// 드로잉 좌표값
	private PointF startPoint;
	/**
	 * touch_move ignores a sample until it is at least 10 px away from startPoint on one axis, so
	 * a curve records a new point only after that much travel.
	 */
	private static final float TOUCH_TOLERANCE = 10;
	/**
	 * Scaled background, also installed as the view background; its size fixes the drawing bitmap
	 * size and the layout size set in onDraw.
	 */
	private Bitmap mBitmapBack = null;
	/**
	 * Finished strokes, same size as mBitmapBack, in ARGB_4444; onDraw paints it under the live
	 * path.
	 */
	private Bitmap mBitmapDraw = null;
	private Paint mPaint;
	/**
	 * Rebound to the current mBitmapDraw by every setCanvasBitmap and clearView, because the old
	 * bitmap is recycled there.
	 */
	private Canvas mCanvas;
	/**
	 * Shape still under the finger; drawn by onDraw each frame and reset at the end of touch_up.
	 */
	private Path mPath;
	/**
	 * topY and bottomY start inverted (10000 and 0), so the first getCaptureScaled replaces both;
	 * nothing shown resets them later, so the crop range can only grow.
	 */
	private int bottomY = 0;
	private int topY = 10000;
	// KIND : 0 - 선, 1 - 곡선, 2 - 사각형, 3 - 원, 7 - 선택
	private int kind;
	// 드로잉 선 두께 및 색깔
	private float width;
	private int color;
	Context mContext;
	/**
	 * Box that backgrounds are scaled to fit; 800x1280 until setLayoutFillResize replaces it with
	 * the measured size.
	 */
	public int deviceMaxWidth;
	public int deviceMaxHeight;
	/**
	 * Comma-separated x,y values of the stroke being drawn, e.g. "10.0,20.0,15.5,31.0"; touch_up
	 * stores it and empties it, and setDrawData also uses it as scratch.
	 */
	private String strPoints;
	// ArrayList(리스트) 이용해서 좌표값 데이터를 관리
	private ArrayList<String> listPoints;
	private ArrayList<String> listInfo;
	/**
	 * Set by the first onDraw so setLayoutFillResize runs only once.
	 */
	public boolean iDrawn = false;
	// 수정가능 여부
	public boolean bEditMode = true;

	public TabletView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		mContext = context;
	}

	public TabletView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		mContext = context;
	}

	public TabletView(Context context) {
		super(context);
		init();
		mContext = context;
	}

	/**
	 * Pen defaults are kind 1 (curve), black, width 4, with a round-capped anti-aliased stroke
	 * paint.
	 */
	private void init() {
		deviceMaxWidth = 800;
		deviceMaxHeight = 1280;
		mCanvas = new Canvas();
		mPaint = new Paint();
		mPath = new Path();
		startPoint = new PointF();
		topY = 10000;
		bottomY = 0;
		strPoints = "";
		listPoints = new ArrayList<String>();
		listInfo = new ArrayList<String>();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		setDrawKind(1);
		setDrawColor(Color.BLACK);
		setDrawStrokeWidth(4);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureWidth(widthMeasureSpec);
		int height = measureHeight(heightMeasureSpec);
		setMeasuredDimension(width, height);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * EXACTLY and UNSPECIFIED take the spec size; AT_MOST falls back to a fixed 100 (20 for
	 * height).
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		switch (specMode) {
		case MeasureSpec.EXACTLY:
			result = specSize;
			break;
		case MeasureSpec.AT_MOST:
			result = 100;
			break;
		case MeasureSpec.UNSPECIFIED:
			result = specSize;
			break;
		}
		return result;
	}

	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		switch (specMode) {
		case MeasureSpec.EXACTLY:
			result = specSize;
			break;
		case MeasureSpec.AT_MOST:
			result = 20;
			break;
		case MeasureSpec.UNSPECIFIED:
			result = specSize;
			break;
		}
		return result;
	}

	// 뷰 다시 로딩
	public void reloadView(Bitmap oBitmap) {
		// list 초기화
		if (listInfo.size() > 0)
			listInfo.removeAll(listInfo);
		// Only the stroke lists and the bitmaps change; pen settings stay as they were.
		if (listPoints.size() > 0)
			listPoints.removeAll(listPoints);
		// 캔버스 및 배경이미지 재설정
		setCanvasBitmap(oBitmap);
	}

	// JSON Array 형식의 문자열 데이터를 파싱하여 처리
	public void setDrawData(String strJSON) {
		ArrayList<String> listInfo_Copy;
		ArrayList<String> listPoints_Copy;
		listInfo.removeAll(listInfo);
		listPoints.removeAll(listPoints);
		// A null or empty string leaves both lists empty.
		if (strJSON != null && strJSON.equals("") == false) {
			listInfo_Copy = new ArrayList<String>();
			listPoints_Copy = new ArrayList<String>();
			// The pen is saved because getInfoString reads the width, kind and color fields that
			// the loop overwrites.
			float penWidth = width;
			int penKind = kind;
			int penColor = color;
			try {
				JSONArray array = new JSONArray(strJSON);
				int cnt = array.length();
				for (int i = 0; i < cnt; i++) {
					JSONObject result = array.getJSONObject(i);
					strPoints = result.getString("points");
					// "points" comes back as the array's JSON text, e.g. ["1.0","2.0"]; quotes
					// become spaces, all spaces are dropped, and the brackets are cut off, leaving
					// "1.0,2.0".
					strPoints = strPoints.replace('"', ' ');
					strPoints = strPoints.replace(" ", "");
					strPoints = strPoints.substring(1, strPoints.length() - 1);
					width = Float.valueOf(result.getString("width"));
					kind = Integer.valueOf(result.getString("kind"));
					color = Integer.valueOf(result.getString("color"));
					// getInfoString reads the width, kind and color fields just parsed; the pen's
					// own values are put back once loading ends.
					listInfo.add(this.getInfoString());
					listPoints.add(strPoints);
				}
				// The copies are filled only if every element parsed; after a JSONException they
				// stay empty, so the lists are emptied below and every stroke is dropped.
				listInfo_Copy.addAll(listInfo);
				listPoints_Copy.addAll(listPoints);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			width = penWidth;
			kind = penKind;
			color = penColor;
			listInfo.removeAll(listInfo);
			listPoints.removeAll(listPoints);
			listInfo.addAll(listInfo_Copy);
			listPoints.addAll(listPoints_Copy);
			listInfo_Copy.removeAll(listInfo_Copy);
			listPoints_Copy.removeAll(listPoints_Copy);
		}
	}

	/**
	 * Returns null when there are no strokes; otherwise one object per stroke, e.g.
	 * {"width":"4.0","kind":"1","color":"-16777216","points":["1.0","2.0"]}, with every value
	 * written as a string.
	 */
	public String getDrawData() {
		// This initial text is returned only when a JSONException interrupts the build.
		String strJSON = "그려진 정보를 JSON 형식으로 변환 한 String 데이터";
		JSONArray jArray = new JSONArray();
		JSONObject jObject = new JSONObject();
		JSONArray ptArray = new JSONArray();
		JSONObject pObject = new JSONObject();
		String[] str;
		int cnt = listInfo.size();
		if (cnt < 1)
			return null;
		try {
			for (int i = 0; i < cnt; i++) {
				str = listPoints.get(i).split(",");
				for (String pts : str) {
					ptArray.put(pts);
				}
				str = listInfo.get(i).split(",");
				// The keys come from the even fields and the values from the odd fields of the
				// info string.
				pObject.put(str[0], str[1]); // width:
				pObject.put(str[2], str[3]); // kind:
				pObject.put(str[4], str[5]); // color:
				pObject.put("points", ptArray);
				ptArray = new JSONArray();
				jArray.put(pObject);
				pObject = new JSONObject();
			}
			// Wrapping the array under "root" and reading it back with getString yields the
			// array's JSON text.
			jObject.put("root", jArray);
			strJSON = jObject.getString("root");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strJSON;
	}

	// 배경 이미지 얻기
	public byte[] getCanvasBitmap() {
		// Background only, without strokes; PNG ignores the quality value of 100.
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		mBitmapBack.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}

	public byte[] getCapture() {
		Bitmap returnedBitmap = null;
		// 레이아웃내의 컨트롤을 bitmap 화
		this.buildDrawingCache();
		// The drawing cache holds the view as rendered (background, strokes and live path), cut
		// from the top-left to the drawing bitmap's size.
		returnedBitmap = Bitmap.createBitmap(this.getDrawingCache(), 0, 0, mBitmapDraw.getWidth(), mBitmapDraw.getHeight());
		// byte[] Stream으로 변환
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		returnedBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		if (stream.size() < 1)
			return null;
		byte[] b = stream.toByteArray();
		returnedBitmap.recycle();
		return b;
	}

	// 그려진 영역의 세로 범위만 잘라서 PNG로 반환
	public byte[] getCaptureScaled() {
		Bitmap mCameraViewBitmap;
		// 레이아웃내의 컨트롤을 bitmap 화
		this.buildDrawingCache();
		mCameraViewBitmap = this.getDrawingCache();

		// 문자열의 개수
		int i, j, size = 0;
		String[] str;
		// Totals the values in all strokes; half of that is the point count, which sizes arr.
		for (i = 0; i < listPoints.size(); i++) {
			str = listPoints.get(i).split(",");
			size += str.length;
		}
		Log.d("aSize", size + "");

		int[] arr = new int[size / 2];
		int t = 0;
		int pointCount;
		for (i = 0; i < listPoints.size(); i++) {
			str = listPoints.get(i).split(",");
			pointCount = str.length / 2;
			for (j = 0; j < pointCount; j++) {
				// Odd indices hold the y values, parsed and cut to whole pixels, so "412.0"
				// becomes 412.
				String substr = str[(j + 1) * 2 - 1];
				arr[t++] = (int) Float.parseFloat(substr);
			}
		}
		// After sorting, arr[0] is the smallest y and the last entry the largest.
		Arrays.sort(arr); // 정렬 오름차순 순서대로 나열됨

		// 데이터 예외처리
		if (arr.length == 0) {
			Log.d("Error", "데이터 저장 실패. 입력된 타블렛 정보가 없습니다.");
			return null;
		} else {
			// The range only widens: a smaller top or larger bottom replaces the stored one.
			if (topY > arr[0])
				topY = arr[0];
			if (bottomY < arr[arr.length - 1])
				bottomY = arr[arr.length - 1];
		}

		Log.d("TEST", "TOP:" + topY + ", BOTTOM:" + bottomY);
		// The crop spans rows topY to bottomY within the bitmap, at least one row, over the full
		// width, e.g. top 120 and bottom 412 give a strip 292 rows high.
		int cropTop = Math.max(0, Math.min(topY, mCameraViewBitmap.getHeight() - 1));
		int cropBottom = Math.max(cropTop + 1, Math.min(bottomY, mCameraViewBitmap.getHeight()));
		Bitmap returnedBitmap = Bitmap.createBitmap(mCameraViewBitmap, 0, cropTop, mCameraViewBitmap.getWidth(), cropBottom - cropTop);
		// byte[] Stream으로 변환
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		returnedBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		if (stream.size() < 1)
			return null;
		byte[] b = stream.toByteArray();
		returnedBitmap.recycle();
		return b;
	}

	public void setCanvasBitmap(Bitmap bm) {
		if (mBitmapDraw != null) {
			mBitmapDraw.recycle();
			mBitmapDraw = null;
		}
		// A null background becomes a blank bitmap one tenth of the box, scaled up to fit, e.g.
		// 80x128 scaled by 10 to 800x1280.
		if (bm == null) {
			mBitmapBack = Bitmap.createBitmap(deviceMaxWidth / 10, deviceMaxHeight / 10, Bitmap.Config.ARGB_4444);
			mBitmapBack = getResizingBitmap(mBitmapBack, deviceMaxWidth, deviceMaxHeight);
		} else {
			mBitmapBack = getResizingBitmap(bm, deviceMaxWidth, deviceMaxHeight);
		}
		setBackgroundDrawable(new BitmapDrawable(mBitmapBack));
		// The drawing layer matches the background pixel for pixel so stored coordinates line up
		// after a replay.
		mBitmapDraw = Bitmap.createBitmap(mBitmapBack.getWidth(), mBitmapBack.getHeight(), Bitmap.Config.ARGB_4444);
		mCanvas = null;
		mCanvas = new Canvas();
		mCanvas.setBitmap(mBitmapDraw);
	}

	public void setCanvasBitmap(int resId) {
		if (mBitmapDraw != null) {
			mBitmapDraw.recycle();
			mBitmapDraw = null;
		}
		// A failed decode falls back to the same blank background as the null case.
		Bitmap bm = BitmapFactory.decodeResource(getResources(), resId);
		if (bm == null) {
			mBitmapBack = Bitmap.createBitmap(deviceMaxWidth / 10, deviceMaxHeight / 10, Bitmap.Config.ARGB_4444);
			mBitmapBack = getResizingBitmap(mBitmapBack, deviceMaxWidth, deviceMaxHeight);
		} else {
			mBitmapBack = getResizingBitmap(bm, deviceMaxWidth, deviceMaxHeight);
			bm.recycle();
		}
		setBackgroundDrawable(new BitmapDrawable(mBitmapBack));
		mBitmapDraw = Bitmap.createBitmap(mBitmapBack.getWidth(), mBitmapBack.getHeight(), Bitmap.Config.ARGB_4444);
		mCanvas = new Canvas();
		mCanvas.setBitmap(mBitmapDraw);
	}

	public void setCanvasBitmap(byte[] bArr) {
		if (mBitmapDraw != null) {
			mBitmapDraw.recycle();
			mBitmapDraw = null;
		}
		if (bArr == null) {
			mBitmapBack = Bitmap.createBitmap(deviceMaxWidth / 10, deviceMaxHeight / 10, Bitmap.Config.ARGB_4444);
			mBitmapBack = getResizingBitmap(mBitmapBack, deviceMaxWidth, deviceMaxHeight);
		} else {
			Bitmap oBitmap = BitmapFactory.decodeByteArray(bArr, 0, bArr.length);
			mBitmapBack = getResizingBitmap(oBitmap, deviceMaxWidth, deviceMaxHeight);
			// The decoded source is recycled only when scaling returned a different bitmap.
			if (oBitmap != mBitmapBack)
				oBitmap.recycle();
		}
		setBackgroundDrawable(new BitmapDrawable(mBitmapBack));
		mBitmapDraw = Bitmap.createBitmap(mBitmapBack.getWidth(), mBitmapBack.getHeight(), Bitmap.Config.ARGB_4444);
		mCanvas = new Canvas();
		mCanvas.setBitmap(mBitmapDraw);
	}

	public void clearView() {
		mBitmapDraw.recycle();
		// Strokes are wiped and the lists emptied, but the background stays.
		mBitmapDraw = Bitmap.createBitmap(mBitmapBack.getWidth(), mBitmapBack.getHeight(), Bitmap.Config.ARGB_4444);
		mCanvas = null;
		mCanvas = new Canvas();
		mCanvas.setBitmap(mBitmapDraw);
		if (listInfo.size() > 0)
			listInfo.removeAll(listInfo);
		if (listPoints.size() > 0)
			listPoints.removeAll(listPoints);
		invalidate();
	}

	// getter
	public int getDrawKind() {
		return kind;
	}

	public float getDrawWidth() {
		return width;
	}

	public int getDrawColor() {
		return color;
	}

	// setter
	public void setDrawKind(int value) {
		kind = value;
	}

	public void setDrawColor(int value) {
		color = value;
		mPaint.setColor(color);
	}

	public void setDrawStrokeWidth(float value) {
		width = value;
		mPaint.setStrokeWidth(width);
	}

	/**
	 * getWidthAtInfo, getKindAtInfo and getColorAtInfo split this on commas and read indices 1, 3
	 * and 5; getDrawData uses indices 0, 2 and 4 as JSON keys.
	 */
	private String getInfoString() {
		// width,10.0,kind,0,color,-65536
		String strInfo = "";
		strInfo = strInfo + "width," + width + ",";
		strInfo = strInfo + "kind," + kind + ",";
		strInfo = strInfo + "color," + color;
		return strInfo;
	}

	private void setPointsString(PointF point) {
		// The first pair gets no leading comma, so the string stays a flat x,y,x,y list.
		if (strPoints == "")
			strPoints = strPoints + Float.toString(point.x) + "," + Float.toString(point.y);
		else
			strPoints = strPoints + "," + Float.toString(point.x) + "," + Float.toString(point.y);
	}

	/**
	 * Scales to fit inside nMaxWidth by nMaxHeight keeping the aspect ratio, e.g. 1000x500 into
	 * 800x1280: ratios 0.625 versus 2, scale 800/1000, result 800x400.
	 */
	private Bitmap getResizingBitmap(Bitmap bmOriginal, int nMaxWidth, int nMaxHeight) {
		float width = nMaxWidth;
		float height = nMaxHeight;
		float bOriWidth = bmOriginal.getWidth();
		float bOriHeight = bmOriginal.getHeight();
		float nMaxRatio;
		float nOriRatio;
		float nScale;
		Bitmap returnBm;
		// 긴 변 기준으로 최대 크기 비율과 원본 비율 비교
		if (bOriWidth > bOriHeight) {
			nMaxRatio = width / height;
			nOriRatio = bOriWidth / bOriHeight;
		} else {
			nMaxRatio = height / width;
			nOriRatio = bOriHeight / bOriWidth;
		}
		// If the box is relatively longer than the source, the short side limits the scale;
		// otherwise the long side does, e.g. 400x300 gives scale 800/400 and 800x600.
		if (nMaxRatio > nOriRatio) {
			if (bOriWidth > bOriHeight)
				nScale = height / bOriHeight;
			else
				nScale = width / bOriWidth;
		} else {
			if (bOriWidth > bOriHeight)
				nScale = width / bOriWidth;
			else
				nScale = height / bOriHeight;
		}
		int bResizeWidth = (int) (bOriWidth * nScale);
		int bResizeHeight = (int) (bOriHeight * nScale);
		// A size-preserving scale returns a copy.
		if (bOriWidth == bResizeWidth && bOriHeight == bResizeHeight) {
			returnBm = Bitmap.createBitmap(bmOriginal);
			return returnBm;
		}
		// A source already at the box width keeps its own size, e.g. 800x2000 stays 800x2000
		// instead of becoming 512x1280.
		if (bmOriginal.getWidth() == nMaxWidth) {
			returnBm = Bitmap.createScaledBitmap(bmOriginal, (int) bOriWidth, (int) bOriHeight, true);
			return returnBm;
		}
		returnBm = Bitmap.createScaledBitmap(bmOriginal, bResizeWidth, bResizeHeight, true);
		return returnBm;
	}

	// 뷰 삭제
	@Override
	public void destroyDrawingCache() {
		// Frees both bitmaps, empties both lists and nulls the drawing fields before the View's
		// own cache release.
		if (mBitmapBack != null) {
			mBitmapBack.recycle();
		}
		if (mBitmapDraw != null) {
			mBitmapDraw.recycle();
		}
		if (listInfo.size() > 0)
			listInfo.removeAll(listInfo);
		if (listPoints.size() > 0)
			listPoints.removeAll(listPoints);
		mBitmapBack = null;
		mBitmapDraw = null;
		mCanvas = null;
		mPaint = null;
		mPath.close();
		mPath = null;
		startPoint = null;
		strPoints = null;
		mContext = null;
		Log.d("START", "START");
		System.gc();
		super.destroyDrawingCache();
	}

	// 뷰 그리기(Draw)
	@Override
	protected void onDraw(Canvas canvas) {
		// The first draw adopts the measured size and rebuilds every stroke at that size.
		if (this.iDrawn == false) {
			this.setLayoutFillResize();
			iDrawn = true;
		}
		// Layout params follow the background size on every draw.
		this.setLayoutParams(new LinearLayout.LayoutParams(mBitmapBack.getWidth(), mBitmapBack.getHeight()));
		// Finished strokes go first and the live path on top, so the shape in progress stays
		// visible.
		canvas.drawBitmap(mBitmapDraw, 0, 0, null);
		canvas.drawPath(mPath, mPaint);
		super.onDraw(canvas);
	}

	public void setLayoutFillResize() {
		this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// 뷰 돌아오지 않은 경우 예외처리
		if (this.getMeasuredWidth() != 0)
			deviceMaxWidth = this.getMeasuredWidth();
		if (this.getMeasuredHeight() != 0)
			deviceMaxHeight = this.getMeasuredHeight();

		// Strokes take a trip through JSON and are then replayed onto new bitmaps sized to the
		// measured box.
		setDrawData(getDrawData());
		drawPointsInfo();
	}

	// 터치 이벤트
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// In read-only mode touches are still consumed but nothing is drawn or recorded.
		if (bEditMode == false)
			return true;
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touch_start(x, y, this.kind, true);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			// Batched historical samples are replayed in order before the current one so fast
			// curves keep their intermediate points.
			int pointCount = event.getHistorySize() + 1;
			float[] X = new float[pointCount];
			float[] Y = new float[pointCount];
			for (int i = 0; i < pointCount - 1; i++) {
				X[i] = event.getHistoricalX(i);
				Y[i] = event.getHistoricalY(i);
			}
			X[pointCount - 1] = event.getX();
			Y[pointCount - 1] = event.getY();
			for (int i = 0; i < pointCount; i++) {
				touch_move(X[i], Y[i], this.kind, true);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			touch_up(x, y, this.kind, true);
			invalidate();
			break;
		}
		return true;
	}

	private void touch_start(float x, float y, int kind, boolean bSave) {
		mPath.reset();
		mPath.moveTo(x, y);
		startPoint.x = x;
		startPoint.y = y;
		switch (kind) {
		case 0: // 직선
			break;
		case 1: // 곡선
			// A curve marks its start point immediately, so a tap without movement still leaves a
			// dot.
			mCanvas.drawPoint(x, y, mPaint);
			break;
		case 7: // 선택
			break;
		default:
			break;
		}
		// A selection press records no point; it only waits for touch_up to pick a stroke.
		if (kind != 7)
			setPointsString(startPoint);
	}

	private void touch_move(float x, float y, int kindsave, boolean bSave) {
		float dx = Math.abs(x - startPoint.x);
		float dy = Math.abs(y - startPoint.y);
		// For curves startPoint follows each recorded point; for the other kinds it stays at the
		// press point.
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			switch (kindsave) {
			case 0: // 직선
				mPath.reset();
				mPath.moveTo(startPoint.x, startPoint.y);
				// A control point equal to the start gives a straight segment, redrawn from the
				// press point on each move.
				mPath.quadTo(startPoint.x, startPoint.y, x, y);
				break;
			case 1: // 곡선
				// The curve ends midway between the last recorded point and the new one, with the
				// last point as control, e.g. (0,0) then (20,10) curves to (10,5).
				mPath.quadTo(startPoint.x, startPoint.y, (startPoint.x + x) / 2, (startPoint.y + y) / 2);
				startPoint.x = x;
				startPoint.y = y;
				setPointsString(startPoint);
				break;
			// Lines, rectangles and ovals record nothing while moving, so their stored stroke is
			// the press point plus the release point, four values.
			case 2: { // 사각형
				mPath.reset();
				RectF rect2 = new RectF(startPoint.x, startPoint.y, x, y);
				mPath.addRect(rect2, Path.Direction.CW);
			}
				break;
			case 3: { // 원
				mPath.reset();
				RectF rect3 = new RectF(startPoint.x, startPoint.y, x, y);
				mPath.addOval(rect3, Path.Direction.CW);
			}
				break;
			default:
				break;
			}
		}
	}

	private void touch_up(float x, float y, int kindsave, boolean bSave) {
		switch (kindsave) {
		case 0: // 직선
			mPath.lineTo(x, y);
			mCanvas.drawPath(mPath, mPaint);
			startPoint.x = x;
			startPoint.y = y;
			setPointsString(startPoint);
			break;
		case 1: // 곡선
			mCanvas.drawPath(mPath, mPaint);
			startPoint.x = x;
			startPoint.y = y;
			setPointsString(startPoint);
			break;
		case 2: { // 사각형
			mPath.reset();
			RectF rect2 = new RectF(startPoint.x, startPoint.y, x, y);
			mPath.addRect(rect2, Path.Direction.CW);
			mPath.moveTo(x, y);
			mCanvas.drawPath(mPath, mPaint);
			startPoint.x = x;
			startPoint.y = y;
			setPointsString(startPoint);
		}
			break;
		case 3: { // 원
			mPath.reset();
			RectF rect3 = new RectF(startPoint.x, startPoint.y, x, y);
			mPath.addOval(rect3, Path.Direction.CW);
			mPath.moveTo(x, y);
			mCanvas.drawPath(mPath, mPaint);
			startPoint.x = x;
			startPoint.y = y;
			setPointsString(startPoint);
		}
			break;
		case 7:
			// 10000 is the no-hit result from getTouchedItemIndex.
			int i = getTouchedItemIndex(x, y);
			if (i != 10000) {
				// The same index leaves both lists, then the remaining strokes are replayed onto a
				// fresh bitmap.
				listInfo.remove(i);
				listPoints.remove(i);
				drawPointsInfo();
			}
			break;
		default:
			break;
		}
		mPath.reset();
		// The stroke is stored only when saving is on (replays pass false) and the pen's current
		// kind field, not kindsave, is not selection.
		if (kind != 7 && bSave == true) {
			listInfo.add(this.getInfoString());
			listPoints.add(strPoints);
		}
		strPoints = "";
	}

	private void drawPointsInfo() {
		String[] str;
		int i, k, valueCount;
		int cnt = listInfo.size();
		int color, kind;
		float width;
		if (mBitmapDraw != null) {
			mBitmapDraw.recycle();
			mBitmapDraw = null;
		}
		System.gc();
		// Reinstalling the background also creates an empty drawing bitmap and canvas for the
		// replay.
		this.setCanvasBitmap(mBitmapBack);
		for (i = 0; i < cnt; i++) {
			// 정보
			color = this.getColorAtInfo(listInfo.get(i));
			kind = this.getKindAtInfo(listInfo.get(i));
			width = this.getWidthAtInfo(listInfo.get(i));
			// Each stroke is replayed with its own stored color and width.
			this.mPaint.setColor(color);
			this.mPaint.setStrokeWidth(width);
			// 데이터
			str = listPoints.get(i).split(",");
			valueCount = str.length;
			for (k = 0; k < valueCount; k++) {
				float pointX = Float.valueOf(str[k]);
				float pointY = Float.valueOf(str[k + 1]);

				// After this increment k points at the y value. k below 2 means the first pair, k
				// equal to valueCount - 1 the last pair, and every pair between is replayed as a move.
				k++;
				if (k < 2) { // 출발점
					touch_start(pointX, pointY, kind, false);
				} else if (k == valueCount - 1) { // 도착점
					touch_up(pointX, pointY, kind, false);
				} else {
					touch_move(pointX, pointY, kind, false);
				}
			}
		}
		// The pen's own color and width are put back after the replay.
		mPaint.setColor(this.color);
		mPaint.setStrokeWidth(this.width);
	}

	private float getWidthAtInfo(String strInfo) {
		String[] str;
		str = strInfo.split(",");
		return Float.valueOf(str[1]);
	}

	private int getKindAtInfo(String strInfo) {
		String[] str;
		str = strInfo.split(",");
		return Integer.valueOf(str[3]);
	}

	private int getColorAtInfo(String strInfo) {
		String[] str;
		str = strInfo.split(",");
		return Integer.valueOf(str[5]);
	}

	/**
	 * Returns the index of the first stroke under (x, y), or 10000 if none.
	 */
	private int getTouchedItemIndex(float x, float y) {
		String[] str;
		int j, w, h;
		int listCnt = listPoints.size();
		int arrCnt, itemKind;
		float num1, num2;
		int width;
		float appendNum = 15;
		RectF rect = new RectF();
		for (int t = 0; t < listCnt; t++) {
			str = listPoints.get(t).split(",");
			arrCnt = str.length;
			itemKind = this.getKindAtInfo(listInfo.get(t));
			width = (int) this.getWidthAtInfo(listInfo.get(t));
			switch (itemKind) {
			case 0: // 직선
				for (j = 0; j < arrCnt; j++) {
					float pointX = Float.valueOf(str[j]);
					float pointY = Float.valueOf(str[++j]);
					float pointX2 = Float.valueOf(str[++j]);
					float pointY2 = Float.valueOf(str[++j]);
					// 직선의 방정식
					num1 = pointX - pointX2;
					num2 = pointY - pointY2;
					// Slope and intercept through the two end points give the line's y at the
					// touch x.
					float m = num2 / num1;
					float b = pointY - m * pointX;
					float calY = m * x + b;
					float margin;
					if (calY > y)
						margin = calY - y;
					else
						margin = y - calY;
					if (pointX > pointX2) { // rect left, top / right, bottom
						if (pointY > pointY2)
							rect.set(pointX2, pointY2, pointX, pointY);
						else
							rect.set(pointX2, pointY, pointX, pointY2);
					} else { // rect left, top / right, bottom
						if (pointY > pointY2)
							rect.set(pointX, pointY2, pointX2, pointY);
						else
							rect.set(pointX, pointY, pointX2, pointY2);
					}
					// A line is hit when the point is inside its bounding box widened by 15 pixels
					// and less than 15 pixels above or below the line at that x.
					rect.inset(-appendNum, -appendNum);
					if ((int) margin < appendNum && rect.contains(x, y))
						return t;
				}
				break;
			case 1: { // 곡선
				// Curves use a square window of side width + 15 around the touch, e.g. width 4
				// gives 19, j = 9 and offsets -9 to 9; a recorded point whose truncated
				// coordinates fall inside it is a hit.
				width += appendNum;
				j = width / 2;
				int a = 0 - j;
				int b = (width - j);
				int ix = (int) x;
				int iy = (int) y;
				for (j = 0; j < arrCnt; j++) {
					w = (int) Float.valueOf(str[j]).floatValue();
					h = (int) Float.valueOf(str[++j]).floatValue();
					for (int z = a; z < b; z++)
						for (int k = a; k < b; k++)
							if (w == ix + z && h == iy + k)
								return t;
				}
			}
				break;
			case 2: // 사각형
				for (j = 0; j < arrCnt; j++) {
					float pointX = Float.valueOf(str[j]);
					float pointY = Float.valueOf(str[++j]);
					float pointX2 = Float.valueOf(str[++j]);
					float pointY2 = Float.valueOf(str[++j]);
					// A rectangle is hit anywhere inside the box spanned by its two corners, with
					// no margin, in whichever order the corners were drawn.
					if (pointX > pointX2) { // rect left, top / right, bottom
						if (pointY > pointY2)
							rect.set(pointX2, pointY2, pointX, pointY);
						else
							rect.set(pointX2, pointY, pointX, pointY2);
					} else { // rect left, top / right, bottom
						if (pointY > pointY2)
							rect.set(pointX, pointY2, pointX2, pointY);
						else
							rect.set(pointX, pointY, pointX2, pointY2);
					}
					for (int z = 0; z < width; z++)
						for (int k = 0; k < width; k++)
							if (rect.contains(x, y))
								return t;
				}
				break;
			case 3: // 원
				for (j = 0; j < arrCnt; j++) {
					float pointX = Float.valueOf(str[j]);
					float pointY = Float.valueOf(str[++j]);
					float pointX2 = Float.valueOf(str[++j]);
					float pointY2 = Float.valueOf(str[++j]);

					// An oval is tested with the same bounding box as a rectangle, not with its
					// curve.
					if (pointX > pointX2) { // rect left, top / right, bottom
						if (pointY > pointY2)
							rect.set(pointX2, pointY2, pointX, pointY);
						else
							rect.set(pointX2, pointY, pointX, pointY2);
					} else { // rect left, top / right, bottom
						if (pointY > pointY2)
							rect.set(pointX, pointY2, pointX2, pointY);
						else
							rect.set(pointX, pointY, pointX2, pointY2);
					}
					for (int z = 0; z < width; z++)
						for (int k = 0; k < width; k++)
							if (rect.contains(x, y))
								return t;
				}
				break;
			default:
				break;
			}
		}
		return 10000;
	}

}
