/*
 * Holds one item drawn on a pen canvas: a straight line, freehand stroke, marker stroke,
 * rectangle, ellipse, image or text, stored as a list of points plus colour, width, text size,
 * bitmap and text. Lines, shapes, images and text keep a start and an end corner in list slots 0
 * and 1, while freehand and marker strokes append every touch point through addFreeLine and grow a
 * smoothed Path alongside. Callers paint the item with draw, mark a selection with drawOutline,
 * and hit-test touches with isPointExist, isResizePointExist and isTextEditPointExist. For
 * strokes, drawOutline stores the box it paints and the next isPointExist call uses that box once,
 * so calling drawOutline before a hit test changes the result. A text item gets its end corner
 * only when draw measures the text.
 */
package kr.co.valnero.smartechart.Control.Pen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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
     * Type codes kept in m_objType; they decide which points are stored and which branch each
     * method takes.
     */
    public final static int objLine = 0;
    public final static int objFreeLine = 1;
    public final static int objRectangle = 2;
    public final static int objEllipse = 3;
    public final static int objImage = 4;
    public final static int objText = 5;
    public final static int objMarker = 6;

    /**
     * For the corner-based types, slot 0 is the start and slot 1 the end; strokes keep every point
     * in touch order.
     */
    protected ArrayList<PointF> m_ptnList;
    protected int m_objType;
    protected int m_nLineColor;
    protected float m_fLineWidth;
    protected float m_fTextSize;
    /**
     * Bitmap painted by draw for image items; it is null until setImage or addImage runs.
     */
    private Bitmap m_image;
    private boolean m_selected;
    /**
     * Starts at -1 and is only stored and returned here.
     */
    private int m_preIndex;
    private String m_Text;

    /**
     * Box last painted by drawOutline for a stroke; the next stroke hit test reads it once and
     * then clears it.
     */
    private Rect drawOutlineRect;

    // draw with freeline
    private Path m_pathFree;

    public TabletObject(int objType) {
        super();
        init(objType);
    }

    /**
     * Defaults are black, width 1 and text size 40; a path is created only for the two stroke
     * types.
     */
    private void init(int objType) {
        m_ptnList = new ArrayList<PointF>();
        m_nLineColor = Color.BLACK;
        m_fLineWidth = 1.0f;
        m_fTextSize = 40.0f;
        m_objType = objType;
        m_image = null;
        m_selected = false;

        if(objType == objFreeLine || objType == objMarker)
            m_pathFree = new Path();
        else
            m_pathFree = null;

        m_preIndex = -1;
    }

    public void clear() {
        // Removing the list from itself empties it; colour, width, text and selection are kept.
        m_ptnList.removeAll(m_ptnList);
        if(m_pathFree != null)
            m_pathFree.reset();
        m_image = null;
    }

    public int getObjType() {
        return m_objType;
    }

    public void setLineColor(int nLineColor) {
        m_nLineColor = nLineColor;
    }
    public int getLineColor() {
        return m_nLineColor;
    }

    public void setLineWidth(float fLineWidth) {
        m_fLineWidth = fLineWidth;
    }
    public float getLineWidth() {
        return m_fLineWidth;
    }

    /**
     * Returns false for stroke types, which keep no corners and leave the list untouched.
     */
    public boolean setStartPos(float x, float y) {
        return setBasicPos(0, x, y);
    }
    public boolean setEndPos(float x, float y) {
        return setBasicPos(1, x, y);
    }
    public PointF getStartPos() {
        return getBasicPos(0);
    }
    public PointF getEndPos() {
        return getBasicPos(1);
    }

    /**
     * Bad base64 input makes convertToBitmap throw IllegalArgumentException, which propagates out
     * of this call.
     */
    public void setImage(String imgDataString){
        m_image = convertToBitmap(imgDataString);
    }
    public void setImage(Bitmap image){
        m_image = image;
    }
    public Bitmap getImage(){ return m_image; }
    public void setText(String text){ m_Text = text; }
    public String getText(){ return m_Text; }
    public void setTextSize(float textSize){ m_fTextSize = textSize; }
    public float getTextSize(){ return m_fTextSize; }

    public void setSelected(boolean selected) {
        m_selected = selected;
    }
    public boolean getSelected() {
        return m_selected;
    }

    public void setPreIndex(int preIndex) {
        m_preIndex = preIndex;
    }
    public int getPreIndex() {
        return m_preIndex;
    }

    // 문자열을 비트맵으로 변환해서 돌려줌
    public static Bitmap convertToBitmap(String base64Str) throws IllegalArgumentException{
        // Everything up to and including the first comma is skipped, so a data URI prefix is
        // dropped; with no comma indexOf gives -1 and the whole string is decoded.
        int startIndex = base64Str.indexOf(",") + 1;
        byte[] decodedBytes = Base64.decode(base64Str.substring(startIndex), Base64.DEFAULT);

        // BitmapFactory returns null when the bytes are not an image it can read, and that null
        // becomes the stored image.
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    /**
     * Integer bounds: for strokes the computed path bounds are rounded; otherwise the corners are
     * sorted and truncated, so start (50,80) and end (10,20) give left 10, top 20, right 50,
     * bottom 80.
     */
    public Rect getRect() {
        Rect rect = new Rect();
        if (m_objType == objFreeLine || m_objType == objMarker) {
            RectF rf = new RectF();
            m_pathFree.computeBounds(rf, true);
            rf.round(rect);
        } else {
            PointF start = getStartPos();
            PointF end = getEndPos();
            if (start.x < end.x) {
                rect.left = (int)start.x;
                rect.right = (int)end.x;
            }
            else {
                rect.left = (int)end.x;
                rect.right = (int)start.x;
            }

            if (start.y < end.y) {
                rect.top = (int)start.y;
                rect.bottom = (int)end.y;
            }
            else {
                rect.top = (int)end.y;
                rect.bottom = (int)start.y;
            }
        }
        return rect;
    }

    /**
     * Float bounds with the same corner sorting as getRect; only images are padded, and strokes
     * use the exact path bounds.
     */
    public RectF getRectF() {
        RectF rect = new RectF();
        if(m_objType == objFreeLine || m_objType == objMarker) {
            m_pathFree.computeBounds(rect, true);
        } else if (m_objType == objImage) {
            PointF start = getStartPos();
            PointF end = getEndPos();
            if (start.x < end.x) {
                rect.left = start.x;
                rect.right = end.x;
            }
            else {
                rect.left = end.x;
                rect.right = start.x;
            }

            if (start.y < end.y) {
                rect.top = start.y;
                rect.bottom = end.y;
            }
            else {
                rect.top = end.y;
                rect.bottom = start.y;
            }
            // All four edges move outward, so the image box grows by 5 px on each side:
            // (10,10)-(110,60) becomes (5,5)-(115,65).
            rect.top -= 5;
            rect.left -= 5;
            rect.bottom += 5;
            rect.right += 5;
        } else {
            PointF start = getStartPos();
            PointF end = getEndPos();
            if (start.x < end.x) {
                rect.left = start.x;
                rect.right = end.x;
            }
            else {
                rect.left = end.x;
                rect.right = start.x;
            }

            if (start.y < end.y) {
                rect.top = start.y;
                rect.bottom = end.y;
            }
            else {
                rect.top = end.y;
                rect.bottom = start.y;
            }
        }
        return rect;
    }

    /**
     * Only the five corner-based types are accepted; when the slot does not exist yet the point is
     * appended, so the start must be set before the end or the end lands in slot 0.
     */
    private boolean setBasicPos(int index, float x, float y) {
        switch (m_objType) {
            case objLine:
            case objRectangle:
            case objEllipse:
            case objImage:
            case objText:
                break;
            default:
                return false;
        }

        if (m_ptnList.size() <= index) {
            PointF pt = new PointF(x, y);
            m_ptnList.add(pt);
        } else {
            // The stored PointF is changed in place, so any reference earlier returned by
            // getStartPos or getEndPos sees the new values.
            PointF pt = m_ptnList.get(index);
            pt.x = x;
            pt.y = y;
            m_ptnList.set(index, pt);
        }
        return true;
    }

    /**
     * Returns null for stroke types or an unset slot; otherwise it hands back the stored object
     * itself.
     */
    private PointF getBasicPos(int index) {
        switch (m_objType) {
            case objLine:
            case objRectangle:
            case objEllipse:
            case objImage:
            case objText:
                break;
            default:
                return null;
        }
        if(m_ptnList.size() > index)
            return m_ptnList.get(index);
        else
            return null;
    }

    /**
     * Appends the point rather than writing a fixed slot, so on an empty list it becomes the start
     * corner.
     */
    public void addImage(Bitmap image, float x, float y) {
        m_ptnList.add(new PointF(x, y));
        m_image = image;
    }

    // TabletObject의 이미지를 문자열로 변환
    public String getImageData() {
        // Encodes at JPEG quality 70, so transparency and some detail are lost when read back
        // through convertToBitmap; any exception, including a null image, gives an empty string.
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            m_image.compress(Bitmap.CompressFormat.JPEG, 70, stream);
            byte[] byte_arr = stream.toByteArray();
            stream.close();

            return Base64.encodeToString(byte_arr, Base64.DEFAULT);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The first point moves the pen and the second adds no segment; from the third on, each point
     * adds a quadratic curve with the previous point as control and their midpoint as end, e.g.
     * after (0,0),(10,0), adding (10,10) curves via (10,0) to (10,5).
     */
    public boolean addFreeLine(float x, float y) {
        if (m_objType != objFreeLine && m_objType != objMarker)
            return false;

        m_ptnList.add(new PointF(x, y));

        int count = m_ptnList.size();
        if(m_pathFree == null)
            m_pathFree = new Path();

        if(count <= 1) {
            m_pathFree.moveTo(x, y);
        } else if(count > 2) {
            PointF p0= m_ptnList.get(count - 2);
            m_pathFree.quadTo(p0.x, p0.y, (x + p0.x) / 2, (y + p0.y) / 2);
        }

        return true;
    }

    /**
     * Corner-based types always report 2, even before both corners are set.
     */
    public int getPointCount() {
        if (m_objType == objFreeLine || m_objType == objMarker) {
            return m_ptnList.size();
        }
        else {
            return 2;
        }
    }

    public PointF getFreeLinePoint(int index) {
        if (m_objType != objFreeLine && m_objType != objMarker) {
            return null;
        }

        if (index < 0 || index >= m_ptnList.size()) {
            return null;
        }
        return m_ptnList.get(index);
    }

    /**
     * Returns the live list; points the caller adds to it do not reach the smoothed path.
     */
    public ArrayList<PointF> getFreeLinePoints() {
        if (m_objType != objFreeLine && m_objType != objMarker) {
            return null;
        }
        return m_ptnList;
    }

    /**
     * Unlike clear, this keeps the image.
     */
    public void clearFreeLinePoint() {
        m_ptnList.removeAll(m_ptnList);
        if(m_pathFree != null)
            m_pathFree.reset();
    }

    /**
     * Reports whether a touch at (x,y) falls on the item, using a different test per type.
     */
    public boolean isPointExist(float x, float y) {
        switch (m_objType) {
            case objLine://선
                PointF sPoint = getStartPos();
                PointF ePoint = getEndPos();
                // Works out the line's y at the touch x and accepts a vertical gap under 15; for
                // (0,0)-(100,50), touching (40,30) gives line y 20 and gap 10, which passes on to
                // the box check.
                float slope = (sPoint.y - ePoint.y)/(sPoint.x - ePoint.x);
                float point = (slope * x) + (sPoint.y - (sPoint.x * slope));
                if((int) (point > y ? point - y : y - point) < 15) {
                    RectF lineRect = getRectF();
                    // A flat or upright line has a zero-size box that contains nothing, so that
                    // side is widened by 15 on both edges.
                    lineRect.inset(lineRect.width() == 0 ? -15 : 0, lineRect.height() == 0 ? -15 : 0);
                    if(lineRect.contains(x, y))
                        return true;
                }
                break;
            case objFreeLine: //자유선
            case objMarker://볼펜
                int i, j, dis1 = (int)m_fLineWidth;
                // If an outline has been drawn, the whole outline box counts as a hit, and the box
                // is cleared either way so it serves one test only.
                if(drawOutlineRect != null) {
                    if(drawOutlineRect.contains((int)x, (int)y)) {
                        drawOutlineRect = null;
                        return true;
                    } else {
                        drawOutlineRect = null;
                        return false;
                    }
                } else {
                    // Without an outline, the search square is the line width plus 35 on a side.
                    dis1 += 35;
                }

                // For width 5, dis1 is 40 and offsets run from -20 to 19, so a stored point within
                // that square of the touch counts.
                int start = 0 - dis1 / 2;
                int end = dis1 - dis1 / 2;
                int lxpt = (int) x;
                int lypt = (int) y;

                // Compares truncated coordinates exactly at every offset, so the cost grows with
                // the point count times dis1 squared.
                for (PointF point2 : m_ptnList) {
                    int xpt = (int) point2.x;
                    int ypt = (int) point2.y;
                    for(j = start; j < end; j++) {
                        for(i = start; i < end; i++) {
                            if(((xpt == lxpt + i) && (ypt == lypt + j))) {
                                return true;
                            }
                        }
                    }
                }
                break;
            case objRectangle: //사각형
            case objEllipse: //타원선
                // The whole bounding box counts, interior included, even the corners outside an
                // ellipse.
                if(getRectF().contains(x, y)) {
                    return true;
                }
                break;
            // Hits the widened box or any of four 40x40 squares centered on the edge midpoints,
            // matching the handles drawn by drawOutline.
            case objImage:
                if(getRectF().contains(x, y)) {
                    return true;
                }

                RectF rectf2 = new RectF();
                PointF sp = getStartPos();
                PointF ep = getEndPos();
                // The height places the left and right handles at the vertical midpoint, where
                // drawOutline paints them.
                float gap2 = ep.y - sp.y;
                float mid = 20;
                rectf2.left= sp.x + ((ep.x - sp.x) / 2) - mid;
                rectf2.top = sp.y - mid;
                rectf2.right = sp.x + ((ep.x - sp.x) / 2) + mid;
                rectf2.bottom = sp.y + mid;
                if(rectf2.contains(x, y)) {
                    return true;
                }
                rectf2.left= ep.x - ((ep.x - sp.x) / 2) - mid;
                rectf2.top = ep.y - mid;
                rectf2.right = ep.x - ((ep.x - sp.x) / 2) + mid;
                rectf2.bottom = ep.y + mid;
                if(rectf2.contains(x, y)) {
                    return true;
                }

                rectf2.left= sp.x - mid;
                rectf2.top = sp.y + (gap2 / 2) - mid;
                rectf2.right = sp.x + mid;
                rectf2.bottom = sp.y + (gap2 / 2) + mid;
                if(rectf2.contains(x, y)) {
                    return true;
                }
                rectf2.left= ep.x - mid;
                rectf2.top = ep.y - (gap2 / 2) - mid;
                rectf2.right = ep.x + mid;
                rectf2.bottom = ep.y - (gap2 / 2) + mid;
                if(rectf2.contains(x, y)) {
                    return true;
                }
                break;
            case objText:
                if(getRectF().contains(x, y)) {
                    return true;
                }

                RectF rectf4 = new RectF();
                // Needs slot 1, which draw sets for text, so the text must have been drawn at
                // least once.
                PointF drawPoint = m_ptnList.get(0);
                PointF editPoint = m_ptnList.get(1);
                float sX = drawPoint.x;
                float sY = drawPoint.y;
                float eX = editPoint.x;
                // sX plus midX equals the end x, so the square is centred on (end x, start y), the
                // "E" handle.
                float midX = eX - sX;
                mid = 20;
                rectf4.top = sY - mid;
                rectf4.left= sX + midX - mid;
                rectf4.bottom = sY + mid;
                rectf4.right = sX + midX + mid;

                if(rectf4.contains(x, y)) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Only images and text can be caught by a rectangle, and only when their unpadded integer
     * bounds lie fully inside it; every other type returns false.
     */
    public boolean isPointExist(Rect rect) {
        switch (m_objType) {
            case objLine://선
                break;
            case objFreeLine: //자유선
                break;
            case objRectangle: //사각형
            case objEllipse: //타원선
                break;
            case objImage:
            case objText:
                return rect.contains(getRect());
            default:
                break;
        }
        return false;
    }

    /**
     * Names the image edge whose 40x40 handle square holds the touch, checked in the order TOP,
     * BOTTOM, LEFT, RIGHT, so where squares overlap on small images the earlier edge wins; e.g.
     * for (0,0)-(100,60) TOP spans x 30 to 70 and y -20 to 20.
     */
    public String isResizePointExist(float x, float y) {
        if(m_objType == objImage) {

            RectF rectf2 = new RectF();
            PointF sp = getStartPos();
            PointF ep = getEndPos();
            float gap2 = ep.y - sp.y;
            float mid = 20;
            rectf2.left = sp.x + ((ep.x - sp.x) / 2) - mid;
            rectf2.top = sp.y - mid;
            rectf2.right = sp.x + ((ep.x - sp.x) / 2) + mid;
            rectf2.bottom = sp.y + mid;
            if(rectf2.contains(x, y)) {
                return "TOP";
            }
            rectf2.left = ep.x - ((ep.x - sp.x) / 2) - mid;
            rectf2.top = ep.y - mid;
            rectf2.right = ep.x - ((ep.x - sp.x) / 2) + mid;
            rectf2.bottom = ep.y + mid;
            if(rectf2.contains(x, y)) {
                return "BOTTOM";
            }

            rectf2.left = sp.x - mid;
            rectf2.top = sp.y + (gap2 / 2) - mid;
            rectf2.right = sp.x + mid;
            rectf2.bottom = sp.y + (gap2 / 2) + mid;
            if(rectf2.contains(x, y)) {
                return "LEFT";
            }
            rectf2.left= ep.x - mid;
            rectf2.top = ep.y - (gap2 / 2) - mid;
            rectf2.right = ep.x + mid;
            rectf2.bottom = ep.y - (gap2 / 2) + mid;
            if(rectf2.contains(x, y)) {
                return "RIGHT";
            }
        }

        // Empty string means no handle was hit, or the item is not an image.
        return "";
    }

    /**
     * Tests the 40x40 square around (end x, start y), the same spot drawOutline labels "E".
     */
    public boolean isTextEditPointExist(float x, float y) {
        if(m_objType == objText) {

            RectF drawRect2 = new RectF();
            PointF drawPoint = m_ptnList.get(0);
            PointF endPoint = m_ptnList.get(1);
            float sY = drawPoint.y;
            float eX = endPoint.x;
            float mid = 20;
            drawRect2.top = sY - mid;
            drawRect2.left = eX - mid;
            drawRect2.bottom = sY + mid;
            drawRect2.right = eX + mid;

            if(drawRect2.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    public void drawOutline(Canvas canvas) {
        int minX = 0, maxX = 0, minY = 0, maxY = 0;

        Paint outlinePaint = new Paint();
        outlinePaint.setColor(Color.BLUE);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3);

        // Reads the points before checking the type; with a single point, it stands for both.
        PointF drawPoint = m_ptnList.get(0);
        // Only the first point is read without a size check, so the list must hold at least one
        // point.
        PointF endPoint = m_ptnList.size() > 1 ? m_ptnList.get(1) : drawPoint;

        Rect drawRect = new Rect();

        if(m_objType == objFreeLine || m_objType == objMarker) {
            for (PointF point :  m_ptnList) {
                // The minimums start at 0, and a zero value is replaced by the next point.
                if(minX > (int) point.x || minX == 0 ) {
                    minX = (int) point.x;
                }
                if(maxX < (int) point.x) {
                    maxX = (int) point.x;
                }
                if(minY > (int) point.y || minY == 0 ) {
                    minY = (int) point.y;
                }
                if(maxY < (int) point.y) {
                    maxY = (int) point.y;
                }
            }

            // Marker outlines are padded by 20 and freehand ones by 5.
            if(m_objType == objMarker) {
                int wid = 20;
                drawRect.top = minY - wid;
                drawRect.left= minX - wid;
                drawRect.bottom = maxY + wid;
                drawRect.right = maxX + wid;
            } else {
                drawRect.top = minY - 5;
                drawRect.left= minX - 5;
                drawRect.bottom = maxY + 5;
                drawRect.right = maxX + 5;
            }
            // A copy is kept so the next isPointExist call on this stroke can test against the
            // painted box.
            drawOutlineRect = new Rect(drawRect.left, drawRect.top, drawRect.right, drawRect.bottom);
            canvas.drawRect(drawRect, outlinePaint);
        } else {
            // Uses the raw corners without sorting and without the 5 px image padding that
            // getRectF adds.
            drawRect.top = (int) drawPoint.y;
            drawRect.left= (int) drawPoint.x;
            drawRect.bottom = (int) endPoint.y;
            drawRect.right = (int) endPoint.x;

            canvas.drawRect(drawRect, outlinePaint);

            // Four filled circles of radius 20 at the edge midpoints mark the handles that
            // isResizePointExist tests.
            if(m_objType == objImage) {
                float sX = drawPoint.x;
                float sY = drawPoint.y;
                float eX = endPoint.x;
                float eY = endPoint.y;
                float gap2 = eY - sY;
                float gap = eX - sX;
                outlinePaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(sX + (gap / 2), sY, 20, outlinePaint);
                canvas.drawCircle(eX - (gap / 2), eY, 20, outlinePaint);
                canvas.drawCircle(sX, sY + (gap2 / 2), 20,outlinePaint);
                canvas.drawCircle(eX, eY - (gap2 / 2), 20, outlinePaint);
            } else if(m_objType == objText) {
                float sX = drawPoint.x;
                float sY = drawPoint.y;
                float eX = endPoint.x;
                float gap = eX - sX;

                outlinePaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(sX + gap, sY, 20, outlinePaint);

                outlinePaint.setColor(Color.WHITE);
                outlinePaint.setTextSize(25);
                outlinePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText("E", sX + gap - 10, sY + 3, outlinePaint);
            }
        }
    }

    /**
     * Paints the item with the caller's paint; the paint's colour, width and text size are left
     * changed after the call.
     */
    public void draw(Canvas canvas, Paint mPaint) {
        if (mPaint == null)
            return;
        int pntCount = m_ptnList.size();
        if (pntCount < 1)
            return;

        // Markers keep the colour and width already set on the caller's paint.
        if(m_objType != objMarker) {
            mPaint.setColor(getLineColor());
            mPaint.setStrokeWidth(getLineWidth());
        }

        PointF ptFirst, ptSecond = null;
        ptFirst = m_ptnList.get(0);

        // text objects compute their end point while drawing, so only the first point is needed
        if (getObjType() != objText) {
            // With one point, strokes show a dot and every other type paints nothing.
            if (pntCount == 1) {
                if(m_objType == objFreeLine || m_objType == objMarker)
                    canvas.drawPoint(ptFirst.x, ptFirst.y, mPaint);
                return;
            }
            ptSecond = m_ptnList.get(1);
        }

        switch (getObjType()) {
            case objLine:
                canvas.drawLine(ptFirst.x, ptFirst.y, ptSecond.x, ptSecond.y, mPaint);
                break;
            case objFreeLine: //자유선
            case objMarker://볼펜
                // With exactly two points the path has no segment yet, because addFreeLine adds
                // curves only from the third point, so a line or dot is drawn instead.
                if (pntCount == 2) {
                    if(ptSecond.equals(ptFirst.x, ptFirst.y))
                        canvas.drawPoint(ptSecond.x, ptSecond.y, mPaint);
                    else
                        canvas.drawLine(ptFirst.x, ptFirst.y, ptSecond.x, ptSecond.y, mPaint);
                } else {
                    canvas.drawPath(m_pathFree, mPaint);
                }
                break;
            case objRectangle:
                canvas.drawRect(getRectF(), mPaint);
                break;
            case objEllipse:
                canvas.drawOval(getRectF(), mPaint);
                break;
            case objImage:
                // The bitmap is scaled to fill the box between the raw corners.
                Rect rect = new Rect();
                rect.top = (int) ptFirst.y;
                rect.left = (int) ptFirst.x;
                rect.bottom = (int) ptSecond.y;
                rect.right = (int) ptSecond.x;
                canvas.drawBitmap(m_image, null, rect, null);
                break;
            case objText:
                float totalWidth = 0, totalHeight = 0;
                mPaint.setTextSize(m_fTextSize);
                mPaint.setColor(m_nLineColor);
                Rect rect1 = new Rect();
                String[] textSplit = m_Text.split("\n");

                for(int i = 0; i < textSplit.length; i++) {
                    mPaint.getTextBounds(textSplit[i], 0, textSplit[i].length(), rect1);
                    if(totalWidth < rect1.width()) {
                        totalWidth = rect1.width();
                    }
                    totalHeight += rect1.height();
                    drawText(canvas, mPaint, ptFirst.x, ptFirst.y + totalHeight, textSplit[i]);
                    totalHeight += 10;
                }

                // The end corner becomes the widest line plus 10 across and the total height down,
                // so text bounds follow the latest draw.
                totalWidth += 10;
                // On the first draw only the start exists, so this appends the end corner; later
                // draws update it in place.
                setEndPos(ptFirst.x + totalWidth, ptFirst.y + totalHeight);
                break;
        }
    }

    /**
     * Paints the string only for text items; other types draw nothing here.
     */
    public void drawText(Canvas canvas, Paint mPaint, float x, float y, String str) {

        if(getObjType() == objText) {
            canvas.drawText(str, x, y, mPaint);
        }
    }
}
