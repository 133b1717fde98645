/*
 * A compound view that shows 32 tooth views and three buttons, and lets the user tap teeth in
 * sequence to build chains of teeth. It keeps two parallel lists: tooth numbers as strings, and
 * drawing points. A "/" number paired with a null point marks a break between chains. A touch on
 * the background layout or on any tooth is converted to screen coordinates and hit-tested against
 * every tooth's visible rectangle, and each matching tooth is appended to both lists. The point
 * list is then handed to ElasticView, which redraws. setSelectedElastic rebuilds these lists from
 * a comma-separated string, getSelectedTeeth turns them back into one, and the New, Back and Clear
 * buttons add a break, undo the last entry or empty both lists.
 */
package kr.co.valnero.smartechart.Control.ElasticControl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Control.TeethControl.Tooth;
import kr.co.valnero.smartechart.R;

public class ElasticControl extends LinearLayout {
    
    Context mContext;
    
    RelativeLayout relLayout_TeethControl;
    
    Tooth tooth11;
    Tooth tooth12;
    Tooth tooth13;
    Tooth tooth14;
    Tooth tooth15;
    Tooth tooth16;
    Tooth tooth17;
    Tooth tooth18;
    Tooth tooth21;
    Tooth tooth22;
    Tooth tooth23;
    Tooth tooth24;
    Tooth tooth25;
    Tooth tooth26;
    Tooth tooth27;
    Tooth tooth28;
    Tooth tooth31;
    Tooth tooth32;
    Tooth tooth33;
    Tooth tooth34;
    Tooth tooth35;
    Tooth tooth36;
    Tooth tooth37;
    Tooth tooth38;
    Tooth tooth41;
    Tooth tooth42;
    Tooth tooth43;
    Tooth tooth44;
    Tooth tooth45;
    Tooth tooth46;
    Tooth tooth47;
    Tooth tooth48;
    
    ImageButton imgButton_New;
    ImageButton imgButton_Back;
    ImageButton imgButton_Clear;
    
    ElasticView elasticView;
    
    /**
     * Order matters: upper right 18 down to 11, upper left 21 to 28, lower right 48 down to 41,
     * lower left 31 to 38. Each tooth's position in this list is the index that setTeethNumber
     * passes to matchNumber.
     */
    ArrayList<Tooth> teeth;
    /**
     * Kept index-aligned with teethPointList: every entry added or removed here has a matching
     * point entry, and each "/" here pairs with a null point there.
     */
    ArrayList<String> elasticTeethList;
    
    /**
     * Points are relative to tooth18's visible top-left corner plus a layout-dependent offset. The
     * same list object is shared with elasticView.m_objList, so it must be reassigned there
     * whenever this field is replaced.
     */
    ArrayList<Point> teethPointList;
    
    int xStart;
    /**
     * xEnd and yEnd hold the screen coordinates of the last touch release, written by
     * onTouched_Tooth.
     */
    int xEnd;
    int yStart;
    int yEnd;

    /**
     * When false, setToothTouched and setSelectedElastic return without changing anything; the
     * three buttons keep working.
     */
    boolean bTouchable = true;


    private int mScaledDensity;
    private int mHeightPixels;
    /**
     * Compared case-insensitively in setToothTouched and setSelectedElastic to choose the marker
     * offset; it must not be null there, because toLowerCase is called on it.
     */
    private String mLayoutKind = null;
    
    public ElasticControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false and then added explicitly by addView below.
        View childView = inflater.inflate(R.layout.ct_elasticcontrol, this, false);
        // The application object must be an AppCommonClass, or these casts throw
        // ClassCastException.
        mScaledDensity = (int) ((AppCommonClass)mContext.getApplicationContext()).kScaledDensity;
        mHeightPixels = (int) ((AppCommonClass)mContext.getApplicationContext()).kHeightPixels;
        mLayoutKind = ((AppCommonClass)context.getApplicationContext()).kLayoutKind;
        addView(childView);
        
        // init must run first: the listeners and setTeethNumber use the views and the teeth list
        // that it fills.
        init();
        defineEventListener();
        
        setTeethNumber();
    }
    
    /**
     * Looks up the child views by id and builds the teeth list in drawing order. The two selection
     * lists start empty.
     */
    private void init() {
        relLayout_TeethControl = (RelativeLayout)findViewById(R.id.RelativeLayout_TeethControl);
        
        elasticView = (ElasticView) findViewById(R.id.ElasticView_View);
        elasticView.setBackgroundColor(Color.TRANSPARENT);
        
        imgButton_New = (ImageButton)findViewById(R.id.ImageButton_New);
        imgButton_Back = (ImageButton)findViewById(R.id.ImageButton_Back);
        imgButton_Clear = (ImageButton)findViewById(R.id.ImageButton_Clear);
        
        tooth11 = (Tooth)findViewById(R.id.tooth11);
        tooth12 = (Tooth)findViewById(R.id.tooth12);
        tooth13 = (Tooth)findViewById(R.id.tooth13);
        tooth14 = (Tooth)findViewById(R.id.tooth14);
        tooth15 = (Tooth)findViewById(R.id.tooth15);
        tooth16 = (Tooth)findViewById(R.id.tooth16);
        tooth17 = (Tooth)findViewById(R.id.tooth17);
        tooth18 = (Tooth)findViewById(R.id.tooth18);

        tooth21 = (Tooth)findViewById(R.id.tooth21);
        tooth22 = (Tooth)findViewById(R.id.tooth22);
        tooth23 = (Tooth)findViewById(R.id.tooth23);
        tooth24 = (Tooth)findViewById(R.id.tooth24);
        tooth25 = (Tooth)findViewById(R.id.tooth25);
        tooth26 = (Tooth)findViewById(R.id.tooth26);
        tooth27 = (Tooth)findViewById(R.id.tooth27);
        tooth28 = (Tooth)findViewById(R.id.tooth28);

        tooth31 = (Tooth)findViewById(R.id.tooth31);
        tooth32 = (Tooth)findViewById(R.id.tooth32);
        tooth33 = (Tooth)findViewById(R.id.tooth33);
        tooth34 = (Tooth)findViewById(R.id.tooth34);
        tooth35 = (Tooth)findViewById(R.id.tooth35);
        tooth36 = (Tooth)findViewById(R.id.tooth36);
        tooth37 = (Tooth)findViewById(R.id.tooth37);
        tooth38 = (Tooth)findViewById(R.id.tooth38);
        
        tooth41 = (Tooth)findViewById(R.id.tooth41);
        tooth42 = (Tooth)findViewById(R.id.tooth42);
        tooth43 = (Tooth)findViewById(R.id.tooth43);
        tooth44 = (Tooth)findViewById(R.id.tooth44);
        tooth45 = (Tooth)findViewById(R.id.tooth45);
        tooth46 = (Tooth)findViewById(R.id.tooth46);
        tooth47 = (Tooth)findViewById(R.id.tooth47);
        tooth48 = (Tooth)findViewById(R.id.tooth48);

        
        teeth = new ArrayList<Tooth>();
        elasticTeethList = new ArrayList<String>();
        teethPointList = new ArrayList<Point>();
        
        
        teeth.add(tooth18);
        teeth.add(tooth17);
        teeth.add(tooth16);
        teeth.add(tooth15);
        teeth.add(tooth14);
        teeth.add(tooth13);
        teeth.add(tooth12);
        teeth.add(tooth11);
        
        teeth.add(tooth21);
        teeth.add(tooth22);
        teeth.add(tooth23);
        teeth.add(tooth24);
        teeth.add(tooth25);
        teeth.add(tooth26);
        teeth.add(tooth27);
        teeth.add(tooth28);
        
        teeth.add(tooth48);
        teeth.add(tooth47);
        teeth.add(tooth46);
        teeth.add(tooth45);
        teeth.add(tooth44);
        teeth.add(tooth43);
        teeth.add(tooth42);
        teeth.add(tooth41);
        
        teeth.add(tooth31);
        teeth.add(tooth32);
        teeth.add(tooth33);
        teeth.add(tooth34);
        teeth.add(tooth35);
        teeth.add(tooth36);
        teeth.add(tooth37);
        teeth.add(tooth38);
    }
    
    private void defineEventListener(){
        imgButton_New.setOnClickListener(onClick_New);
        imgButton_Back.setOnClickListener(onClick_Back);
        imgButton_Clear.setOnClickListener(onClick_Clear);
        
        // One listener serves both the background and every tooth. It converts each touch to
        // screen coordinates, so the hit test works whichever view receives the touch.
        relLayout_TeethControl.setOnTouchListener(onTouched_Tooth);
        
        tooth11.setOnTouchListener(onTouched_Tooth);
        tooth12.setOnTouchListener(onTouched_Tooth);
        tooth13.setOnTouchListener(onTouched_Tooth);
        tooth14.setOnTouchListener(onTouched_Tooth);
        tooth15.setOnTouchListener(onTouched_Tooth);
        tooth16.setOnTouchListener(onTouched_Tooth);
        tooth17.setOnTouchListener(onTouched_Tooth);
        tooth18.setOnTouchListener(onTouched_Tooth);

        tooth21.setOnTouchListener(onTouched_Tooth);
        tooth22.setOnTouchListener(onTouched_Tooth);
        tooth23.setOnTouchListener(onTouched_Tooth);
        tooth24.setOnTouchListener(onTouched_Tooth);
        tooth25.setOnTouchListener(onTouched_Tooth);
        tooth26.setOnTouchListener(onTouched_Tooth);
        tooth27.setOnTouchListener(onTouched_Tooth);
        tooth28.setOnTouchListener(onTouched_Tooth);

        tooth31.setOnTouchListener(onTouched_Tooth);
        tooth32.setOnTouchListener(onTouched_Tooth);
        tooth33.setOnTouchListener(onTouched_Tooth);
        tooth34.setOnTouchListener(onTouched_Tooth);
        tooth35.setOnTouchListener(onTouched_Tooth);
        tooth36.setOnTouchListener(onTouched_Tooth);
        tooth37.setOnTouchListener(onTouched_Tooth);
        tooth38.setOnTouchListener(onTouched_Tooth);
        
        tooth41.setOnTouchListener(onTouched_Tooth);
        tooth42.setOnTouchListener(onTouched_Tooth);
        tooth43.setOnTouchListener(onTouched_Tooth);
        tooth44.setOnTouchListener(onTouched_Tooth);
        tooth45.setOnTouchListener(onTouched_Tooth);
        tooth46.setOnTouchListener(onTouched_Tooth);
        tooth47.setOnTouchListener(onTouched_Tooth);
        tooth48.setOnTouchListener(onTouched_Tooth);
    }
    
    /**
     * Numbers teeth by list position, so tooth18 gets 0 and tooth38 gets 31.
     */
    private void setTeethNumber() {
        int index = 0;
        for (Tooth tooth : teeth) {
            tooth.matchNumber(index++);
        }
    }

    /**
     * Returns true for every event so the view keeps receiving the gesture through ACTION_UP. Only
     * the release is used: the local event position is added to the touched view's global
     * rectangle. For example, a touch 10 px into a tooth whose rectangle starts at left 200 gives
     * xEnd 210.
     */
    private OnTouchListener onTouched_Tooth = new OnTouchListener() {
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            
            Rect rect1 = new Rect();
            v.getGlobalVisibleRect(rect1);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                xEnd = Float.valueOf(event.getX()).intValue() + rect1.left;
                yEnd = Float.valueOf(event.getY()).intValue() + rect1.top;
            
                setToothTouched(xEnd, yEnd);
            }
            
            return true;
        }
    };
    
    /**
     * Tests the screen point against each tooth's global rectangle and, for each tooth containing
     * it, appends its number and a marker point. The same tooth can be added many times in a row,
     * and a point that falls on no tooth adds nothing.
     */
    private void setToothTouched(int x, int y) {
        
        if (!bTouchable) {
            return;
        } 
            
        Rect parent = new Rect();
        Rect child = new Rect();
        tooth18.getGlobalVisibleRect(parent);
        
        int horizontalMoving = 0;
        
        // The offset moves the marker from the tooth's corner toward its inside. It is applied to
        // both x and y, and is 0 for any layout kind not listed.
        if (mLayoutKind.toLowerCase().equals("layout-xlarge-mdpi")) {
            horizontalMoving = 15;
        }
        else if (mLayoutKind.toLowerCase().equals("layout-large-xhdpi") || 
                 mLayoutKind.toLowerCase().equals("layout-normal-xhdpi")) {
            horizontalMoving = 20;
        }
        else if (mLayoutKind.toLowerCase().equals("layout-xlarge-xhdpi")) {
            horizontalMoving = 30;
        }
        
        for (Tooth tooth : teeth) {
            tooth.getGlobalVisibleRect(child);
            if (child.contains(x, y)) {
                elasticTeethList.add(tooth.getNumber());
                // Example: a tooth at left 300 and top 150, with tooth18 at 100 and 120 and an
                // offset of 20, gives the point (220, 50).
                teethPointList.add(new Point(child.left - parent.left + horizontalMoving,child.top - parent.top + horizontalMoving));
                elasticView.m_objList = teethPointList;
                elasticView.invalidate();
            }
        }
    }
    
    /**
     * Appends to the current selection and does not clear it first. Input like "18,17,/,21" adds
     * two teeth, a break and one more tooth. Numbers matching no tooth are skipped. Points come
     * from the current visible rectangles, so they are only meaningful once the teeth have been
     * laid out.
     */
    public void setSelectedElastic(String tooth_numbers) {
        
        if (!bTouchable) {
            return;
        } 
        
        // Parts are not trimmed, so " 17" matches no tooth.
        String[] arrTooth_Number = tooth_numbers.split(",");
        
        for (String number : arrTooth_Number) {
            // Unlike the New button, this adds a break even when the list is empty or already ends
            // with one.
            if (number.equals("/")) {
                elasticTeethList.add("/");
                teethPointList.add(null);
                elasticView.m_objList = teethPointList;
            }
            else {
                Rect parent = new Rect();
                Rect child = new Rect();
                tooth18.getGlobalVisibleRect(parent);
                
                int horizontalMoving = 0;
                
                if (mLayoutKind.toLowerCase().equals("layout-xlarge-mdpi")) {
                    horizontalMoving = 15;
                }
                else if (mLayoutKind.toLowerCase().equals("layout-large-xhdpi") || 
                         mLayoutKind.toLowerCase().equals("layout-normal-xhdpi")) {
                    horizontalMoving = 20;
                }
                else if (mLayoutKind.toLowerCase().equals("layout-xlarge-xhdpi")) {
                    horizontalMoving = 30;
                }
                
                for (int i=0; i<teeth.size(); i++) {
                    if (teeth.get(i).getNumber().equals(number)) {
                        elasticTeethList.add(teeth.get(i).getNumber());
                        teeth.get(i).getGlobalVisibleRect(child);
                        teethPointList.add(new Point(child.left - parent.left + horizontalMoving,child.top - parent.top + horizontalMoving));
                        elasticView.m_objList = teethPointList;
                    }
                }
            }
        }
        
        elasticView.invalidate();
    }
    
    /**
     * Joins the numbers with commas. An empty list gives "", and ["18","17","/","21"] gives
     * "18,17,/,21", the format setSelectedElastic reads.
     */
    public String getSelectedTeeth() {
        String selectedTeeth = "";
        for (String number : elasticTeethList) {
            if (selectedTeeth == "") {
                selectedTeeth += number;
            }
            else {
                selectedTeeth += "," + number;
            }
        }
        return selectedTeeth;
    }
    
    /**
     * Ignored when nothing is selected or the last entry is already a break, so a break is never
     * added first or twice in a row.
     */
    private OnClickListener onClick_New = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            
            if (elasticTeethList.size() <= 0)
                return;
            
            if (elasticTeethList.get(elasticTeethList.size()-1).equals("/"))
                return;
            
            elasticTeethList.add("/");
            teethPointList.add(null);
            elasticView.m_objList = teethPointList;
            elasticView.invalidate();
        }
    };
    
    /**
     * A trailing break is removed together with the tooth before it. For example, [18, 17, /]
     * becomes [18]. The point list is trimmed in step with the number list.
     */
    private OnClickListener onClick_Back = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if (elasticTeethList.size() > 0) {
                if (elasticTeethList.get(elasticTeethList.size()-1).equals("/")) {
                    elasticTeethList.remove(elasticTeethList.size()-1);
                    teethPointList.remove(teethPointList.size()-1);
                }
                elasticTeethList.remove(elasticTeethList.size()-1);
                teethPointList.remove(teethPointList.size()-1);
            }
            
            // Reassigned on every press so the view always draws the current list object, even if
            // Clear replaced it.
            elasticView.m_objList = teethPointList;
            elasticView.invalidate();
        }
    };
    
    /**
     * Replaces both lists with new empty ones, so elasticView must be pointed at the new point
     * list before it redraws.
     */
    private OnClickListener onClick_Clear = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if (elasticTeethList != null && elasticTeethList.size() > 0) {
                elasticTeethList.removeAll(elasticTeethList);
                elasticTeethList.clear();
                elasticTeethList = null;
                elasticTeethList = new ArrayList<String>();
            }
            
            if (teethPointList != null && teethPointList.size() > 0) {
                teethPointList.removeAll(teethPointList);
                teethPointList.clear();
                teethPointList = null;
                teethPointList = new ArrayList<Point>();
            }
            
            elasticView.m_objList = teethPointList;
            elasticView.invalidate();
        }
    };
    
    /**
     * Calls selectTooth and click on every tooth, then replaces both lists. Unlike the Clear
     * button, it neither reassigns elasticView.m_objList nor invalidates the view.
     */
    public void clearElastic() {
        for (Tooth tooth : teeth) {
            tooth.selectTooth();
            tooth.click();
        }
        
        if (elasticTeethList != null && elasticTeethList.size() > 0) {
            elasticTeethList.removeAll(elasticTeethList);
            elasticTeethList.clear();
            elasticTeethList = null;
            elasticTeethList = new ArrayList<String>();
        }
        
        if (teethPointList != null && teethPointList.size() > 0) {
            teethPointList.removeAll(teethPointList);
            teethPointList.clear();
            teethPointList = null;
            teethPointList = new ArrayList<Point>();
        }
    }

    /**
     * Gates only the tap and string-loading paths; see bTouchable.
     */
    public void setTouchable(boolean touchable) {
        this.bTouchable = touchable;
    }
}
