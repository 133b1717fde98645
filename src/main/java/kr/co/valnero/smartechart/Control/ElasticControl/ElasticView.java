/*
 * Draws the chains that ElasticControl passes in m_objList: a translucent gray dot at each point,
 * and a blue line between consecutive non-null points. A null entry ends one chain and starts the
 * next. The view draws only from that list and the two paints set up in init, and it redraws when
 * its owner invalidates it.
 */
package kr.co.valnero.smartechart.Control.ElasticControl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class ElasticView extends View {
    
    Context m_Context;
    /**
     * Replaced directly by ElasticControl. It must not be null, because onDraw iterates over it.
     */
    public ArrayList<Point> m_objList;
    
    public static final Bitmap.Config defBitmapConfig = Bitmap.Config.RGB_565;
    public int deviceMaxWidth;
    public int deviceMaxHeight;

    private Paint m_Paint;
    private Paint m_CirclePaint;
    private float m_nLineWidth;
    private int m_clrLine;
    private int m_clrFill;
    
    public ElasticView(Context context) {
        super(context);
        m_Context = context;
        
        init();
    }
    
    public ElasticView(Context context, AttributeSet attrs){
        super(context, attrs);
        m_Context = context;
        
        init();
    }
    
    public ElasticView(Context context,AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
        m_Context = context;
        
        init();
    }
    
    private void init(){
        setFocusable(false);
        setFocusableInTouchMode(false);
        
        m_clrLine = Color.BLUE;  // Line Color
        m_clrFill = Color.GRAY; // Point Circle Fill color
        m_nLineWidth = 2.0f;     // Line Width
        
        m_Paint = new Paint();
        m_CirclePaint = new Paint();
        
        m_objList = new ArrayList<Point>(); 
        
        /* Define Line paint */
        m_Paint.setAntiAlias(true);
        m_Paint.setDither(true);
        m_Paint.setStyle(Style.STROKE);
        m_Paint.setStrokeJoin(Join.ROUND);
        m_Paint.setStrokeCap(Cap.ROUND);
        m_Paint.setColor(m_clrLine);
        m_Paint.setStrokeWidth(m_nLineWidth);
        
        /* Define Circle paint */
        m_CirclePaint.setAntiAlias(true);
        m_CirclePaint.setDither(true);
        m_CirclePaint.setStyle(Style.FILL);
        m_CirclePaint.setColor(m_clrFill);
        // An alpha of 100 out of 255 lets the tooth show through the marker.
        m_CirclePaint.setAlpha(100);
        
    }
    
    /**
     * For the list [A, B, null, C], this draws dots at A, B and C but only the line A–B. The null
     * resets prvPoint, so C starts a new chain.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        
        Point prvPoint = null;
        for (Point point : m_objList) {
            if (point != null) {
                canvas.drawCircle(point.x, point.y, 7f, m_CirclePaint);
            }
            
            if (point != null && prvPoint != null) {
                canvas.drawLine(prvPoint.x, prvPoint.y, point.x, point.y, m_Paint);
            }
            prvPoint = point;
        }
    
        super.onDraw(canvas);
    }

}
