/*
 * Horizontal row view for one tree group: an operator image button, created invisible, followed by
 * a label that shows a file icon and the group name. Both constructors set the same state and then
 * call init before defineEventListener, because the click listener is attached to the label that
 * init creates. init chooses sizes, icons and text size from the screen height in pixels and the
 * app's scaled density read from AppCommonClass. Clicking the label passes this node's InxNodeData
 * to the hosting Context, which must implement InxNodeSelectedInterface.
 */
package kr.co.valnero.smartechart.Control.InxTreeControl;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.Common.Info.InxBundleData;
import kr.co.valnero.smartechart.Control.InxTreeControl.Interface.InxNodeSelectedInterface;
import kr.co.valnero.smartechart.R;

public class InxNode extends LinearLayout implements InxNodeSelectedInterface {
    private final int REQUEST_BUNDLE_INSERT_DATA = 101;

    private final static int FILL_PARENT = LinearLayout.LayoutParams.FILL_PARENT;
    private final static int WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;

    private Context mContext;
    private AppCommonClass appCommonClass;
    private InxNodeData mNodeData;
    /**
     * Whole-number density used to pick a layout branch in init; it stays 0 until init runs.
     */
    private int mScaledDensity = 0;

    private ImageButton imgButton_Operator;
    private TextView txtView_Name;

    private ArrayList<InxBundleData> inxBundleDataList;

    InxNodeSelectedInterface inxNodeSelectedInterface;

    /**
     * Constructor for creation with attributes; the same attrs are also passed to both child views
     * in init.
     */
    public InxNode(Context context, AttributeSet attrs, LinearLayout mainView, InxNodeData nodeData) {
        super(context, attrs);
        mContext = context;
        appCommonClass = (AppCommonClass) mContext.getApplicationContext();
        mNodeData = nodeData;
        // The Context must implement InxNodeSelectedInterface, otherwise this cast throws a
        // ClassCastException.
        inxNodeSelectedInterface = (InxNodeSelectedInterface) context;
        init(context, attrs);
        defineEventListener();
    }

    public InxNode(Context context, LinearLayout mainView, InxNodeData nodeData) {
        super(context);
        mContext = context;
        appCommonClass = (AppCommonClass) mContext.getApplicationContext();
        mNodeData = nodeData;
        inxNodeSelectedInterface = (InxNodeSelectedInterface) context;
        init(context, null);
        defineEventListener();
    }

    private void init(Context context, AttributeSet attrs) {
        // The cast truncates; for example, a scaled density of 1.5 becomes 1 and takes the case 1
        // branch, and 2.75 becomes 2.
        mScaledDensity = (int)appCommonClass.kScaledDensity;
        imgButton_Operator = new ImageButton(context, attrs);
        txtView_Name = new TextView(context, attrs);

        // Fills the parent's width with weight 0, so this row never takes extra space from its
        // siblings.
        setLayoutParams(new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT, 0));
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // A height of 1280 pixels or less takes this branch; for example, 1280 does and 1920 goes
        // to the large branch below.
        if (appCommonClass.kHeightPixels <= 1280) {
            switch (mScaledDensity) {
                case 1:
                    LinearLayout.LayoutParams lLayoutParamsLDPI = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, 0);
                    lLayoutParamsLDPI.setMargins(5, 0, 5, 0);
                    imgButton_Operator.setLayoutParams(lLayoutParamsLDPI);

                    imgButton_Operator.setBackgroundResource(R.drawable.img_icon_increase_large);
                    imgButton_Operator.setVisibility(View.INVISIBLE);

                    // Sizes here are raw pixels, not dp, so the label is 40 pixels tall whatever
                    // the density.
                    LinearLayout.LayoutParams llParamsLDPI = new LinearLayout.LayoutParams(FILL_PARENT, 40, 0);
                    txtView_Name.setLayoutParams(llParamsLDPI);
                    txtView_Name.setGravity(Gravity.CENTER_VERTICAL);
                    txtView_Name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_icon_file, 0, 0, 0);
                    txtView_Name.setText(mNodeData.getGroupName());
                    txtView_Name.setTextSize(20.0f);
                    txtView_Name.setTextColor(Color.BLUE);
                    txtView_Name.setBackgroundResource(R.drawable.action_item_btn);
                    break;
                // Default falls through to case 2, so any density other than 1 on these screens,
                // such as 0 or 3, gets the 25 by 25 pixel button and 35 pixel label.
                default:
                case 2:
                    LinearLayout.LayoutParams lLayoutParamsMDPI = new LinearLayout.LayoutParams(25, 25, 0);
                    lLayoutParamsMDPI.setMargins(5, 0, 5, 0);
                    imgButton_Operator.setLayoutParams(lLayoutParamsMDPI);

                    imgButton_Operator.setBackgroundResource(R.drawable.img_icon_increase);
                    imgButton_Operator.setVisibility(View.INVISIBLE);

                    LinearLayout.LayoutParams llParamsMDPI = new LinearLayout.LayoutParams(FILL_PARENT, 35, 0);
                    txtView_Name.setLayoutParams(llParamsMDPI);
                    txtView_Name.setGravity(Gravity.CENTER_VERTICAL);
                    txtView_Name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_icon_file, 0, 0, 0);
                    txtView_Name.setText(mNodeData.getGroupName());
                    txtView_Name.setTextSize(12.0f);
                    txtView_Name.setTextColor(Color.BLUE);
                    txtView_Name.setBackgroundResource(R.drawable.action_item_btn);
                    break;
            }
        }
        //apply large pixels
        else {
            // There is no default here: a density of 0 or above 4 sets nothing on either child, so
            // the label is added with no text, icon or sizing, though it still gets its click
            // listener.
            switch (mScaledDensity) {
                case 1:
                    LinearLayout.LayoutParams lLayoutParamsLDPI = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, 0);
                    lLayoutParamsLDPI.setMargins(5, 0, 5, 0);
                    imgButton_Operator.setLayoutParams(lLayoutParamsLDPI);

                    imgButton_Operator.setBackgroundResource(R.drawable.img_icon_increase_large);
                    imgButton_Operator.setVisibility(View.INVISIBLE);

                    LinearLayout.LayoutParams llParamsLDPI = new LinearLayout.LayoutParams(FILL_PARENT, 40, 0);
                    txtView_Name.setLayoutParams(llParamsLDPI);
                    txtView_Name.setGravity(Gravity.CENTER_VERTICAL);
                    // Large screens use the large file icon in both branches, and the text size is
                    // 15 in both.
                    txtView_Name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_icon_file_large, 0, 0, 0);
                    txtView_Name.setText(mNodeData.getGroupName());
                    txtView_Name.setTextSize(15.0f);
                    txtView_Name.setTextColor(Color.BLUE);
                    txtView_Name.setBackgroundResource(R.drawable.action_item_btn);
                    break;
                // Densities 2 to 4 share one layout with a 60 pixel label height.
                case 2:
                case 3:
                case 4:
                    LinearLayout.LayoutParams lLayoutParamsMDPI = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, 0);
                    lLayoutParamsMDPI.setMargins(5, 0, 5, 0);
                    imgButton_Operator.setLayoutParams(lLayoutParamsMDPI);

                    imgButton_Operator.setBackgroundResource(R.drawable.img_icon_increase_large);
                    imgButton_Operator.setVisibility(View.INVISIBLE);

                    LinearLayout.LayoutParams llParamsMDPI = new LinearLayout.LayoutParams(FILL_PARENT, 60, 0);
                    txtView_Name.setLayoutParams(llParamsMDPI);
                    txtView_Name.setGravity(Gravity.CENTER_VERTICAL);
                    txtView_Name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_icon_file_large, 0, 0, 0);
                    txtView_Name.setText(mNodeData.getGroupName());
                    txtView_Name.setTextSize(15.0f);
                    txtView_Name.setTextColor(Color.BLUE);
                    txtView_Name.setBackgroundResource(R.drawable.action_item_btn);
                    break;
            }
        }

        // Added in this order, so the button sits left of the label in the horizontal row.
        addView(imgButton_Operator);
        addView(txtView_Name);
    }

    private void defineEventListener(){
        // Only the label reacts to clicks; the operator button has no listener.
        txtView_Name.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                didSelectedInxNode(mNodeData);
            }
        });
    }

    @Override
    public void didSelectedInxNode(InxNodeData inxNodeData) {
        // Delegates straight to the host Context captured in the constructor.
        inxNodeSelectedInterface.didSelectedInxNode(inxNodeData);
    }
}
