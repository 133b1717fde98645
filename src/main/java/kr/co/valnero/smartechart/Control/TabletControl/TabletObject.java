/*
 * A shape on a tablet canvas, of one of the seven type codes below, holding its geometry in a
 * single point list. Two-point types (line, rectangle, ellipse, image, text) keep their start at
 * index 0 and their end at index 1. Free strokes and markers append every sampled point through
 * addFreeLine, which also builds a smoothed Path. draw renders the shape and, for text, writes the
 * measured end point back. drawOutline renders the selection frame and handles, and for strokes
 * caches a bounds rectangle that the next isPointExist call uses once. The hit-test methods mirror
 * the handle geometry that drawOutline paints.
 */
package kr.co.valnero.smartechart.Control.TabletControl;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class TabletObject {

	/**
	 * Type codes passed to the constructor; the switches below treat 0, 2, 3, 4 and 5 as two-point
	 * shapes, and 1 and 6 as growing strokes drawn from a Path.
	 */
	public static final int objLine      = 0;
	public static final int objFreeLine  = 1;
	public static final int objRectangle = 2;
	public static final int objEllipse   = 3;
	public static final int objImage     = 4;
	public static final int objText      = 5;
	public static final int objMarker    = 6;
	
	protected int m_objType;
	protected float m_fLineWidth;
	protected float m_fTextSize;
	/**
	 * For two-point types, index 0 is the start and index 1 the end; for strokes and markers,
	 * every point in the order it was added.
	 */
	protected ArrayList<PointF> m_ptnList;
	protected int m_nLineColor;
	private Bitmap m_image;
	private String m_Text;
	private boolean m_selected;
	/**
	 * Starts at -1; this class only stores and returns it.
	 */
	private int m_preIndex;
	/**
	 * Non-null from construction only for strokes and markers; getRect and getRectF read it for
	 * those types without a null check.
	 */
	private Path m_pathFree;
	/**
	 * Set by drawOutline for strokes and markers; the next stroke hit test reads it once and then
	 * clears it.
	 */
	private Rect drawOutlineRect;

	public TabletObject(int objType)
	{
		init(objType);
	}
	
	/**
	 * 객체 초기화
	 * @param objType
	 */
	private void init(int objType)
	{
		m_ptnList = new ArrayList<PointF>();
		m_nLineColor = Color.BLACK;
		m_fLineWidth = 1;
		m_fTextSize = 40;
		m_objType = objType;
		m_image = null;
		m_selected = false;
		// Only the stroke types need a Path; the others draw from their two stored points.
		if(objType == objFreeLine || objType == objMarker)
		{
			m_pathFree = new Path();
		}
		else
		{
			m_pathFree = null;
		}
		m_preIndex = -1;
	}
	
	/**
	 * 객체 클리어
	 */
	public void clear()
	{
		// Empties the list and the Path and drops the image; color, width, text and type are kept.
		m_ptnList.removeAll(m_ptnList);
		if(m_pathFree != null)
		{
			m_pathFree.reset();
		}
		m_image = null;
	}
	
	/**
	 * 객체 타입 리턴
	 * @return 객체 타입
	 */
	public int getObjType()
	{
		return m_objType;
	}
	
	/**
	 * 객체 라인 색상 설정
	 * @param lineColor 색상
	 */
	public void setLineColor(int lineColor)
	{
		m_nLineColor = lineColor;
	}
	
	/**
	 * 객체 라인 색상 리턴
	 * @return 색상
	 */
	public int getLineColor()
	{
		return m_nLineColor;
	}
	
	/**
	 * 객체 라인 두께 설정
	 * @param lineWidth 두께
	 */
	public void setLineWidth(float lineWidth)
	{
		m_fLineWidth = lineWidth;
	}
	
	/**
	 * 객체 라인 두께 리턴
	 * @return 두께
	 */
	public float getLineWidth()
	{
		return m_fLineWidth;
	}
	
	/**
	 * 노드 시작 좌표 설정
	 * @param x x좌표
	 * @param y y좌표
	 * @return 실행 결과
	 */
	public boolean setStartPos(float x, float y)
	{
		// Returns false for strokes and markers, since setBasicPos accepts only two-point types.
		return setBasicPos(0, x, y);
	}
	
	/**
	 * 노드 끝 좌표 설정
	 * @param x x좌표
	 * @param y y좌표
	 * @return 실행 결과
	 */
	public boolean setEndPos(float x, float y)
	{
		return setBasicPos(1, x, y);
	}
	
	/**
	 * 노드의 시작 좌표 리턴
	 * @return 시작 좌표
	 */
	public PointF getStartPos()
	{
		return getBasicPos(0);
	}
	
	/**
	 * 노드 끝 좌표 리턴
	 * @return 끝 좌표
	 */
	public PointF getEndPos()
	{
		return getBasicPos(1);
	}

    /**
     * 이미지 설정하기
     * @param imageData 이미지
     */
	public void setImage(String imageData)
	{
		// Any exception from convertToBitmap reaches the caller, and a payload that is not an
		// image leaves m_image null.
		m_image = convertToBitmap(imageData);
		
	}

    /**
     * 이미지 설정하기.
     * @param mBitmap 이미지.
     */
    public void setImage(Bitmap mBitmap)
    {
        m_image = mBitmap;
    }
	
	/**
	 * 이미지 가져오기
	 * @return 이미지 객체
	 */
	public Bitmap getImage()
	{
		return m_image;
	}
	
	/**
	 * 텍스트 설정
	 * @param text 텍스트
	 */
	public void setText(String text)
	{
		m_Text = text;
	}
	
	/**
	 * 텍스트 리턴
	 * @return 텍스트
	 */
	public String getText()
	{
		return m_Text;
	}
	
	/**
	 * 텍스트 크기 설정
	 * @param fontSize 크기
	 */
	public void setTextSize(float fontSize)
	{
		m_fTextSize = fontSize;
	}
	
	/**
	 * 텍스트 크기 리턴
	 * @return 크기
	 */
	public float getTextSize()
	{
		return m_fTextSize;
	}
	
	/**
	 * 노드 선택 여부 설정
	 * @param selected 선택여부
	 */
	public void setSelected(boolean selected)
	{
		m_selected = selected;
	}
	
	/**
	 * 노드 선택 여부 리턴
	 * @return 선택여부
	 */
	public boolean getSelected()
	{
		return m_selected;
	}
	
	public void setPreIndex(int mIndex)
	{
		m_preIndex = mIndex;
	}
	
	public int getPreIndex()
	{
		return m_preIndex;
	}
	
	/**
	 * 이미지 변환
	 * @param base64Image 이미지 정보
	 * @return 이미지 객체
	 * @throws IllegalArgumentException
	 */
	public static Bitmap convertToBitmap(String base64Image) throws IllegalArgumentException {
		
        // Keeps only what follows the first comma, so "prefix,payload" decodes "payload"; with no
        // comma indexOf gives -1 and the whole string is decoded. Base64.decode throws
        // IllegalArgumentException on bad Base64, and decodeByteArray returns null for bytes that
        // are not an image.
        String data = base64Image.substring(base64Image.indexOf(",")+1);
        byte[] imageBytes = Base64.decode(data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
	}

	
	/**
	 * 좌표 사각 리턴
	 * @return 사각 좌표
	 */
	public Rect getRect()
	{
		Rect rc = new Rect();
		// Strokes use the Path bounds rounded to ints; other types use their two points.
		if(m_objType == objFreeLine || m_objType  == objMarker)
		{
			RectF rtF = new RectF();
			m_pathFree.computeBounds(rtF, true);
			rtF.round(rc);
		}
		else
		{
			// Normalises so left <= right and top <= bottom whatever the drag direction, e.g.
			// start (50,80) and end (10,20) give left 10, top 20, right 50, bottom 80; the casts
			// truncate fractions.
			PointF posStart = getStartPos();
			PointF posEnd = getEndPos();
			
			if(posStart.x < posEnd.x)
			{
				rc.left = (int)posStart.x;
				rc.right = (int)posEnd.x;
			}
			else
			{
				rc.left = (int)posEnd.x;
				rc.right = (int)posStart.x;
			}
			
			if(posStart.y < posEnd.y)
			{
				rc.top = (int)posStart.y;
				rc.bottom = (int)posEnd.y;
			}
			else
			{
				rc.top = (int)posEnd.y;
				rc.bottom = (int)posStart.y;
			}
		}
		return rc;
	}
	
	public RectF getRectF()
	{
		RectF rc = new RectF();
		if(m_objType == objFreeLine || m_objType  == objMarker)
		{
			m_pathFree.computeBounds(rc, true);
		}
		else if(m_objType == objImage){
			PointF posStart = getStartPos();
			PointF posEnd = getEndPos();
			
			// If either point is not set yet, rc stays all zero.
			if(posStart != null && posEnd != null)
			{
				if(posStart.x < posEnd.x)
				{
					rc.left = posStart.x;
					rc.right = posEnd.x;
				}
				else
				{
					rc.left = posEnd.x;
					rc.right = posStart.x;
				}
				
				if(posStart.y < posEnd.y)
				{
					rc.top = posStart.y;
					rc.bottom = posEnd.y;
				}
				else
				{
					rc.top = posEnd.y;
					rc.bottom = posStart.y;
				}	
				rc.top = rc.top - 5;
				rc.left = rc.left - 5;
				rc.bottom = rc.bottom + 5;
				rc.right = rc.right + 5;
			}
			
			
		}
		else
		{
			PointF posStart = getStartPos();
			PointF posEnd = getEndPos();
			
			if(posStart != null && posEnd != null)
			{
				if(posStart.x < posEnd.x)
				{
					rc.left = posStart.x;
					rc.right = posEnd.x;
				}
				else
				{
					rc.left = posEnd.x;
					rc.right = posStart.x;
				}
				
				if(posStart.y < posEnd.y)
				{
					rc.top = posStart.y;
					rc.bottom = posEnd.y;
				}
				else
				{
					rc.top = posEnd.y;
					rc.bottom = posStart.y;
				}	
			}
			
		}
		return rc;
	}
	
	/*
	 * 좌표 기본 설정
	 */
	private boolean setBasicPos(int pos, float x, float y)
	{
		// A pos at or past the list size appends, so on an empty list setEndPos lands in slot 0;
		// the start must be set before the end.
		switch (m_objType) {
		case objLine:
		case objRectangle:
		case objEllipse:
		case objImage:
		case objText:
			if(m_ptnList.size() <= pos)
			{
				PointF ptn = new PointF(x, y);
				m_ptnList.add(ptn);
			}
			else
			{
				PointF ptn = m_ptnList.get(pos);
				ptn.x = x;
				ptn.y = y;
				m_ptnList.set(pos, ptn);
			}
			return true;
		default:
			break;
		}
		return false;
	}
	
	/*
	 * 좌표 기본 리턴
	 */
	private PointF getBasicPos(int pos)
	{
		switch (m_objType) {
		case objLine:
		case objRectangle:
		case objEllipse:
		case objImage:
		case objText:
			// Null until that slot has been filled.
			return m_ptnList.size() > pos ? m_ptnList.get(pos) : null;
		default:
			break;
		}
		return null;
	}
	
	/**
	 * 이미지 추가
	 * @param image 이미지 객체
	 * @param x x좌표
	 * @param y y좌표
	 */
	public void addImage(Bitmap image, float x, float y)
	{
		// Appends, so on a fresh object this becomes the start point and a later setEndPos fills
		// index 1.
		m_ptnList.add(new PointF(x, y));
		m_image = image;
	}
	
	public String getImageData()
	{
	    ByteArrayOutputStream stream = null;
	
	    try
	    {
	        stream = new ByteArrayOutputStream();
	        // Encodes as JPEG at quality 70, then Base64 with DEFAULT flags, which inserts line
	        // breaks; any exception, such as when no image is set, yields an empty string.
	        m_image.compress(CompressFormat.JPEG, 70, stream);
	        byte[] byteArray = stream.toByteArray();
	
	        stream.close();
	        
	        return Base64.encodeToString(byteArray, Base64.DEFAULT);
	    }
	    catch (Exception e)
	    {
	    	return "";
	    }
	}
	
	public boolean addFreeLine(float x, float y)
	{
		if(m_objType != objFreeLine && m_objType != objMarker)
		{
			return false;
		}
		
		m_ptnList.add(new PointF(x,y));
		int nCount = m_ptnList.size();
		
		if(m_pathFree == null)
		{
			m_pathFree = new Path();
		}

		// The first point only moves the pen and the second adds nothing, since draw renders two
		// points as a line. From the third point on, the previous point is the control and the
		// midpoint to the new point is the end. For example, (0,0), (10,0), (20,10) give
		// moveTo(0,0) and quadTo(10,0, 15,5), so the Path stops short of the last point.
		if(nCount <= 1)
		{
			m_pathFree.moveTo(x, y);
		}
		
		if(nCount > 2)
		{
			// 이전 점을 제어점으로, 중간점까지 곡선 연결
			PointF ptStart = m_ptnList.get(nCount - 2);
			PointF pt = new PointF((ptStart.x + x) / 2, (ptStart.y + y) / 2);
			m_pathFree.quadTo(ptStart.x, ptStart.y, pt.x, pt.y);
		}
		
		return true;
	}
	
	public int getPointCount() {
		if(m_objType != objFreeLine && m_objType != objMarker)
		{
			// Two-point types always report 2, even before both points are set.
			return 2;
		}
		return m_ptnList.size();
	}
	
	public PointF getFreeLinePoint(int position) {
		if((m_objType != objFreeLine && m_objType != objMarker) || position < 0 || position >= m_ptnList.size())
		{
			return null;
		}
		
		return m_ptnList.get(position);
	}
	
	public ArrayList<PointF> getFreeLinePoints() {
		if(m_objType != objFreeLine && m_objType != objMarker)
		{
			return null;
		}
		
		// Returns the live list the object draws from, so changes made by the caller alter the
		// shape.
		return m_ptnList;
	}
	
	public void clearFreeLinePoint()
	{
		m_ptnList.removeAll(m_ptnList);
		if(m_pathFree != null)
		{
			m_pathFree.reset();
		}
	}
	
	public boolean isPointExist(float x, float y) {
		switch (m_objType) {
		case objLine:
			float x1 = getStartPos().x;
			float y1 = getStartPos().y;
			float x2 = getEndPos().x;
			float y2 = getEndPos().y;

			// For a line, the touch hits if its vertical gap to the line is under 15 and it lies
			// in the endpoint box. For example, the line (0,0)-(100,50) has a = 0.5 and b = 0; the
			// touch (40,28) gives d = 20 and a gap of 8, so it hits.
			if(x1 == x2)
			{
				// A vertical line has no slope, so the gap is measured across x.
				return Math.abs(x - x1) < 15 && isInLineBox(x, y, x1, y1, x2, y2);
			}
			// The gap is measured vertically, so on steep lines the sideways reach is narrower
			// than 15.
			float a = (y1-y2)/(x1-x2);
			float b = y1 - (a*x1); 

			 /*그 점의 y값*/
			float d = (a*x+b);

			/*drag 한 점이 라인의 x,y와 15정도떨어져 있으면*/
			if(d > y)
			{
				// The int cast truncates, so a gap of 14.9 still passes.
				if(((int)(d-y)< 15)&&isInLineBox(x, y, x1, y1, x2, y2))
				{
					return true;
				}
			}
			else
			{
				if(((int)(y-d)< 15)&&isInLineBox(x, y, x1, y1, x2, y2))
				{
					return true;
				}
			}
			break;
		case objImage:
			// First the padded bounds, then four 40x40 squares centred on the edge midpoints,
			// matching the circles drawOutline draws; e.g. start (0,0) and end (100,60) put the
			// top square at (30,-20)-(70,20).
			if(getRectF().contains(x, y))
			{
				return true;
			}
			
			RectF rect = new RectF();
			x1 = getStartPos().x;
			y1 = getStartPos().y;
			x2 = getEndPos().x;
			y2 = getEndPos().y;
			float h = y2 - y1;
			float w = x2 - x1;
			
			//top
			rect.top = y1 - 20;
			rect.left = x1 + (w/2) - 20;
			rect.bottom = y1 + 20;
			rect.right = x1 + (w/2) + 20;
			if(rect.contains(x, y))
			{
				return true;
			}
			
			//bottom
			rect.top = y2 - 20;
			rect.left = x2 - (w/2) - 20;
			rect.bottom = y2 + 20;
			rect.right = x2 - (w/2) + 20;
			if(rect.contains(x, y))
			{
				return true;
			}
			
			//left
			rect.top = y1 + (h/2) - 20;
			rect.left = x1 - 20;
			rect.bottom = y1 + (h/2) + 20;
			rect.right = x1 + 20;
			if(rect.contains(x, y))
			{
				return true;
			}
			
			//right
			rect.top = y2 - (h/2) - 20;
			rect.left = x2 - 20;
			rect.bottom = y2 - (h/2) + 20;
			rect.right = x2 + 20;
			if(rect.contains(x, y))
			{
				return true;
			}
			
			break;
		case objText:
			if(getRectF().contains(x, y))
			{
				return true;
			}
			
			// Text has one handle, centred at the top-right corner (x1 + w, y1), where drawOutline
			// paints the "E" circle; it needs both points, which draw sets.
			rect = new RectF();
			x1 = m_ptnList.get(0).x;
			y1 = m_ptnList.get(0).y;
			x2 = m_ptnList.get(1).x;
			y2 = m_ptnList.get(1).y;
			w = x2 - x1;
			
			//top
			rect.top = y1 - 20;
			rect.left = x1 + w - 20;
			rect.bottom = y1 + 20;
			rect.right = x1 + w + 20;
			if(rect.contains(x, y))
			{
				return true;
			}
			
			break;
		case objFreeLine:
		case objMarker:
			// When drawOutline has cached bounds, only that box is tested and the cache is
			// dropped, so the next call falls back to the point scan.
			if(drawOutlineRect != null)
			{
				if(drawOutlineRect.contains((int)x, (int)y))
				{
					drawOutlineRect = null;
					return true;
				}
				drawOutlineRect = null;
				return false;
			}
			
			// Scans a square window around the touch that is line width + 35 wide, e.g. width 5
			// gives offsets -20 to 19, and hits when any stored point, truncated to ints, falls
			// inside it.
			int nWidth = (int)m_fLineWidth + 35;
			int nPos = 0 - (nWidth / 2);
			int nLength = nPos + nWidth;
			int arrX = 0;
			int arrY = 0;
			for(PointF point : m_ptnList)
			{
				arrX = (int)point.x;
				arrY = (int)point.y;
				
				for(int mX = nPos; mX < nLength; mX++)
				{
					for(int mY = nPos; mY < nLength; mY++)
					{
						if(arrX == (int)x + mX && arrY == (int)y + mY)
						{
							return true;
						}
					}
				}
			}
			break;
		case objEllipse:
		case objRectangle:
			return getRectF().contains(x, y);
		default:
			break;
		}
		return false;
	}
	
	private boolean isInLineBox(float x, float y, float x1, float y1, float x2, float y2) {
		// Pads only an axis with zero extent, so vertical and horizontal lines still get a 15-wide
		// band.
		float padX = (x1 == x2) ? 15 : 0;
		float padY = (y1 == y2) ? 15 : 0;
		return x >= Math.min(x1, x2) - padX && x <= Math.max(x1, x2) + padX
				&& y >= Math.min(y1, y2) - padY && y <= Math.max(y1, y2) + padY;
	}
	
	public boolean isPointExist(Rect rect) {
		switch (m_objType) {
		case objText:
		case objImage:
			// A marquee selects text or an image only when it encloses the whole bounding box;
			// every other type returns false.
			return rect.contains(getRect());	
		case objMarker:
		case objFreeLine:
		case objEllipse:
		case objRectangle:
		default:
			return false;		
		}
	}
	
	/**
	 * Uses the same four handle squares as isPointExist and tests them top, bottom, left, right,
	 * so on small images where squares overlap the first match wins. A miss falls through to
	 * default and returns "", as does any non-image type.
	 */
	public String isResizePointExist(float x, float y) {
		switch (m_objType) {
		case objImage:
			RectF rect = new RectF();
			float x1 = getStartPos().x;
			float y1 = getStartPos().y;
			float x2 = getEndPos().x;
			float y2 = getEndPos().y;
			float h = y2 - y1;
			float w = x2 - x1;
			
			//top
			rect.top = y1 - 20;
			rect.left = x1 + (w/2) - 20;
			rect.bottom = y1 + 20;
			rect.right = x1 + (w/2) + 20;
			if(rect.contains(x, y))
			{
				return "TOP";
			}
			
			//bottom
			rect.top = y2 - 20;
			rect.left = x2 - (w/2) - 20;
			rect.bottom = y2 + 20;
			rect.right = x2 - (w/2) + 20;
			if(rect.contains(x, y))
			{
				return "BOTTOM";
			}
			
			//left
			rect.top = y1 + (h/2) - 20;
			rect.left = x1 - 20;
			rect.bottom = y1 + (h/2) + 20;
			rect.right = x1 + 20;
			if(rect.contains(x, y))
			{
				return "LEFT";
			}
			
			//right
			rect.top = y2 - (h/2) - 20;
			rect.left = x2 - 20;
			rect.bottom = y2 - (h/2) + 20;
			rect.right = x2 + 20;
			if(rect.contains(x, y))
			{
				return "RIGHT";
			}
		default:
			return "";
		}
	}
	
	public boolean isTextEditPointExist(float x, float y) {
		switch (m_objType) {
		case objText:
			RectF rect = new RectF();
			// Same top-right handle square that isPointExist tests for text.
			float x1 = m_ptnList.get(0).x;
			float y1 = m_ptnList.get(0).y;
			float x2 = m_ptnList.get(1).x;
			float y2 = m_ptnList.get(1).y;
			float w = x2 - x1;
			
			//top
			rect.top = y1 - 20;
			rect.left = x1 + w - 20;
			rect.bottom = y1 + 20;
			rect.right = x1 + w + 20;
			if(rect.contains(x, y))
			{
				return true;
			}
			
			break;
		default:
			return false;
		}
		return false;
	}
	
	public void drawOutline(Canvas canvas)
	{
		Paint mPaint = new Paint();
		mPaint.setColor(Color.BLUE);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Style.STROKE);
		mPaint.setStrokeWidth(3);
		// At least one point is required. With a single point the end is the start.
		PointF srtPoint = m_ptnList.get(0);
		PointF endPoint = m_ptnList.size() > 1 ? m_ptnList.get(1) : srtPoint;
		
		Rect selectOutlineRect = new Rect();
		if(m_objType == objFreeLine || m_objType == objMarker) {

			/* 선 전체를 감싸는 영역 계산 */
			int left = 0;
			int right = 0;
			int top = 0;
			int bottom = 0; 
			for(PointF p : m_ptnList) {
				if((left > (int)p.x) || (left == 0 )) { //가장 왼쪽 
					left = (int)p.x;
				}

				if(right < (int)p.x) {//가장 오른쪽 
					right = (int)p.x;
				}

				if((top > (int)p.y) || (top == 0 ))  { //가장 위 
					top = (int)p.y;
				}

				if(bottom < (int)p.y) { //가장 밑
					bottom =   (int)p.y;

				}
			}
			
			// Markers get a margin of 20 and free strokes a margin of 5; the copy kept in
			// drawOutlineRect becomes the next hit-test area.
			if(m_objType == objMarker){
				selectOutlineRect.top = top - 20 ;
				selectOutlineRect.left = left - 20;
				selectOutlineRect.bottom = bottom + 20;
				selectOutlineRect.right = right + 20;
			}
			else {
			selectOutlineRect.top = top - 5 ;
			selectOutlineRect.left = left - 5;
			selectOutlineRect.bottom = bottom +5;
			selectOutlineRect.right = right + 5;
			}

			drawOutlineRect = new Rect(selectOutlineRect.left,selectOutlineRect.top, 
					selectOutlineRect.right, selectOutlineRect.bottom);
			
		}
		else
		{
			// Two-point shapes are outlined straight from start to end, without normalising the
			// order.
			selectOutlineRect.top = (int) srtPoint.y;
			selectOutlineRect.left = (int) srtPoint.x;
			selectOutlineRect.bottom = (int) endPoint.y;
			selectOutlineRect.right = (int) endPoint.x;
		}

		canvas.drawRect(selectOutlineRect, mPaint);

		if(m_objType == objImage)
		{
			// Handles of radius 20 sit on the edge midpoints, at the centres of the squares that
			// isResizePointExist tests.
			float h = endPoint.y - srtPoint.y;
			float w = endPoint.x - srtPoint.x;
			
			mPaint.setStyle(Style.FILL);
			//top
			canvas.drawCircle(srtPoint.x + (w/2), srtPoint.y, 20, mPaint);
			//bottom
			canvas.drawCircle(endPoint.x - (w/2), endPoint.y, 20, mPaint);
			//left
			canvas.drawCircle(srtPoint.x, srtPoint.y + (h/2), 20, mPaint);
			//right
			canvas.drawCircle(endPoint.x, endPoint.y - (h/2), 20, mPaint);
		}
		else if(m_objType == objText)
		{
			mPaint.setStyle(Style.FILL);
			// One filled circle at the end's x and the start's y, with a white bold "E" offset by
			// -10 and +3 to sit near its centre.
			canvas.drawCircle(srtPoint.x + (endPoint.x - srtPoint.x), 
					srtPoint.y, 20, mPaint);
			
			mPaint.setColor(Color.WHITE);
			mPaint.setTextSize(25f);
			mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
			canvas.drawText("E", 
					srtPoint.x + (endPoint.x - srtPoint.x) - 10, 
					srtPoint.y + 3, 
					mPaint);
		}
		
	}
	
	public void draw(Canvas canvas, Paint paint)   
	{
		PointF pt1 = null;
		PointF pt2 = null;
		
		if(paint == null) return;
		
		int nCount = m_ptnList.size();
		if(nCount < 1)
		{
			return;
		}
		
		// Markers keep whatever color and width the caller set on paint; other types apply their
		// own.
		if(m_objType != objMarker)
		{
			paint.setColor(getLineColor());
			paint.setStrokeWidth(getLineWidth());
		}
		pt1 = m_ptnList.get(0);
		
		// Text needs only its first point. Other types with a single point draw a dot if they are
		// strokes, and nothing otherwise.
		if(m_objType != objText)
		{
			if(nCount == 1)
			{
				if(m_objType == objFreeLine || m_objType == objMarker)
				{
					canvas.drawPoint(pt1.x, pt1.y, paint);
				}
				return;
			}
			
			pt2 = m_ptnList.get(1);
		}
			
		switch (getObjType()) {
		case objLine:
			canvas.drawLine(pt1.x, pt1.y, pt2.x, pt2.y, paint);
			break;
		case objFreeLine:
		case objMarker:
			// With two points the Path holds only a moveTo, so the stroke is drawn as a line, or
			// as a dot when both points coincide.
			if(nCount == 2)
			{
				if(pt2.equals(pt1.x,pt1.y))
				{
					canvas.drawPoint(pt2.x, pt2.y, paint);	
				}
				else
				{
					canvas.drawLine(pt1.x, pt1.y, pt2.x, pt2.y, paint);
				}
			}
			else
			{
				canvas.drawPath(m_pathFree, paint);
			}
			break;
		case objRectangle:
			canvas.drawRect(getRectF(), paint);
			break;
		case objEllipse:
			canvas.drawOval(getRectF(), paint);
			break;
		case objImage:
			Rect rect = new Rect();

			rect.top = (int) pt1.y;
			rect.left = (int) pt1.x;
			rect.bottom = (int) pt2.y;
			rect.right = (int) pt2.x;

			// A null source rectangle scales the whole bitmap into the start-to-end rectangle.
			canvas.drawBitmap(m_image, null, rect, null);
			break;
		case objText:
			paint.setTextSize(m_fTextSize);
			paint.setColor(m_nLineColor);
			float space = 0;
			Rect rect2 = new Rect();
			String[] arrText = m_Text.split("\n");
			int mWidth = 0;
			for(int nPos = 0; nPos < arrText.length; nPos++)
			{
				paint.getTextBounds(arrText[nPos], 0, arrText[nPos].length(), rect2);
				if (mWidth < rect2.width()) {
	                mWidth = rect2.width();
	            }
				
				space += rect2.height();
				drawText(canvas, paint, pt1.x, pt1.y + space, arrText[nPos]);
				space += 10;
			}
			
			mWidth += 10;
			// Writing the measured end back keeps getRectF and the text handle in step with the
			// last rendered text.
			setEndPos(pt1.x + mWidth, pt1.y + space);
			break;
		default:
			break;
		}
		
	}
	
	public void drawText(Canvas canvas, Paint paint, float x, float y, String text)
	{
		// Only text draws here; calls for other types do nothing.
		switch(getObjType()) {
		case objLine:
		case objRectangle:
		case objEllipse:		
			break;
		case objText:
			canvas.drawText(text, x, y , paint);
			
			break;
		default:
			break;
		}

	}
}
