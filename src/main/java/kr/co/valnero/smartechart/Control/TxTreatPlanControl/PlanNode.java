/*
 * Builds one horizontal row of the treatment plan list: an invisible operator icon, the treatment
 * name and the price, in that left-to-right order. Sizes, icons and text sizes are chosen from the
 * app-wide screen height and the scaled density. With the three-argument constructor, a tap on the
 * name passes the node's real code, name and price to the hosting Context, which must implement
 * TxTreatPlanSelectInterface.
 */
package kr.co.valnero.smartechart.Control.TxTreatPlanControl;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.R;

public class PlanNode extends LinearLayout implements TxTreatPlanSelectInterface {

    private Context mContext;

    private AppCommonClass appCommonClass;

    /**
     * Scaled density cast to int, which truncates: 1.5 becomes 1 and 2.75 becomes 2. The switch
     * cases in init use this value.
     */
    private int mScaledDensity;

    /**
     * Source of the name and price shown in this row, and of the code, name and price sent on a
     * tap.
     */
    private PlanNodeData mNodeData;
    private ImageButton imgButton_Operator;
    private TextView txtView_Name;
    private TextView txtViewe_Price;

    private String mTreatDoctorId;

    private static final int WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;
    private static final int FILL_PARENT = LinearLayout.LayoutParams.FILL_PARENT;
    TxTreatPlanSelectInterface txTreatPlanSelectInterface;

    /**
     * The Context is cast to TxTreatPlanSelectInterface, so creating this node from a Context that
     * does not implement it throws ClassCastException.
     */
    public PlanNode(Context context, PlanNodeData nodeData, String treatDoctorId) {
        super(context);

        mContext = context;
        appCommonClass = (AppCommonClass)mContext.getApplicationContext();
        mNodeData = nodeData;
        // init must run before defineEventListener, because init creates the name view that gets
        // the listener.
        init(context, null);
        txTreatPlanSelectInterface = (TxTreatPlanSelectInterface) mContext;
        defineEventListener();
    }

    /**
     * This constructor neither sets the select interface nor attaches the click listener, so taps
     * on the name do nothing.
     */
    public PlanNode(Context context, AttributeSet attrs, PlanNodeData nodeData) {
        super(context, attrs);

        mContext = context;
        appCommonClass = (AppCommonClass)mContext.getApplicationContext();
        mNodeData = nodeData;
        init(context, attrs);
    }

    private void defineEventListener() {


        txtView_Name.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                didSelectTxTreatPlan(mNodeData.getTxRealCode(),mNodeData.getTxName(), mNodeData.getPrice());
            }
        });
    }
    @Override
    public void didSelectTxTreatPlan(String txRealCode, String txName, String txPrice) {
        txTreatPlanSelectInterface.didSelectTxTreatPlan(txRealCode,txName,txPrice);
    }

    private void init(Context context, AttributeSet attrs) {

        mScaledDensity = (int)appCommonClass.kScaledDensity;

        // The same attribute set, or null, goes to each child view.
        imgButton_Operator = new ImageButton(context, attrs);

        txtView_Name = new TextView(context, attrs);
        txtViewe_Price = new TextView(context, attrs);

        // The row fills its parent's width and wraps its height. The numeric sizes below are raw
        // pixels, while setTextSize values are in sp.
        setLayoutParams(new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT, 0.0f));

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams lparams;

        // Heights up to 1280 handle densities 1 and 2. Any other value uses the density 2
        // layout.
        if ( appCommonClass.kHeightPixels <= 1280 ) {

            switch ( mScaledDensity ) {
                case 1 :

                    lparams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, 0.0f);
                    lparams.setMargins(5, 0, 5, 0);

                    imgButton_Operator.setLayoutParams(lparams);
                    imgButton_Operator.setBackgroundResource(R.drawable.img_icon_increase_large);
                    imgButton_Operator.setVisibility(View.INVISIBLE);

                    lparams = new LinearLayout.LayoutParams(WRAP_CONTENT, 40, 0.0f);
                    // Weight 1 gives the name all leftover width, so the price sits at the right
                    // end.
                    lparams.weight = 1.0f;
                    txtView_Name.setLayoutParams(lparams);
                    txtView_Name.setGravity(Gravity.CENTER_VERTICAL);
                    txtView_Name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_icon_file, 0, 0, 0);
                    txtView_Name.setText(mNodeData.getTxName());
                    txtView_Name.setTextSize(20.0f);
                    txtView_Name.setTextColor(Color.BLUE);
                    txtView_Name.setBackgroundResource(R.drawable.action_item_btn);

                    lparams = new LinearLayout.LayoutParams(WRAP_CONTENT, 40, 0.0f);
                    txtViewe_Price.setLayoutParams(lparams);
                    txtViewe_Price.setGravity(Gravity.RIGHT);
                    txtViewe_Price.setText(mNodeData.getPrice());
                    txtViewe_Price.setTextSize(20.0f);
                    txtViewe_Price.setTextColor(Color.BLACK);
                    txtViewe_Price.setBackgroundResource(R.drawable.action_item_btn);

                    break;

                case 2 :
                default :

                    // Density 2, and any value other than 1, uses a fixed 25x25 px icon and
                    // smaller text. For example, a truncated density of 3 on a 1280 px screen
                    // lands here.
                    lparams = new LinearLayout.LayoutParams(25, 25, 0.0f);
                    lparams.setMargins(5, 0, 5, 0);

                    imgButton_Operator.setLayoutParams(lparams);
                    imgButton_Operator.setBackgroundResource(R.drawable.img_icon_increase);
                    imgButton_Operator.setVisibility(View.INVISIBLE);

                    lparams = new LinearLayout.LayoutParams(WRAP_CONTENT, 35, 0.0f);
                    lparams.weight = 1.0f;
                    txtView_Name.setLayoutParams(lparams);
                    txtView_Name.setGravity(Gravity.CENTER_VERTICAL);
                    txtView_Name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_icon_file, 0, 0, 0);
                    txtView_Name.setText(mNodeData.getTxName());
                    txtView_Name.setTextSize(12.0f);
                    txtView_Name.setTextColor(Color.BLUE);
                    txtView_Name.setBackgroundResource(R.drawable.action_item_btn);

                    lparams = new LinearLayout.LayoutParams(WRAP_CONTENT, 40, 0.0f);
                    txtViewe_Price.setLayoutParams(lparams);
                    txtViewe_Price.setGravity(Gravity.RIGHT);
                    txtViewe_Price.setText(mNodeData.getPrice());
                    txtViewe_Price.setTextSize(12.0f);
                    txtViewe_Price.setTextColor(Color.BLACK);
                    txtViewe_Price.setBackgroundResource(R.drawable.action_item_btn);

                    break;

            }

        } else {

            // Screens taller than 1280 px. Densities 2 to 4 share the large 80 px layout. A
            // density of 0 or above 4 matches no case, so the three views are added with no text,
            // sizes or drawables.
            switch ( mScaledDensity ) {

                case 2 :
                case 3 :
                case 4 :

                    lparams = new LinearLayout.LayoutParams(80, 80, 0.0f);
                    lparams.setMargins(5, 0, 5, 0);

                    imgButton_Operator.setLayoutParams(lparams);
                    imgButton_Operator.setBackgroundResource(R.drawable.img_icon_increase_large);
                    imgButton_Operator.setVisibility(View.INVISIBLE);

                    lparams = new LinearLayout.LayoutParams(WRAP_CONTENT, 80, 0.0f);
                    lparams.weight = 1.0f;
                    txtView_Name.setLayoutParams(lparams);
                    txtView_Name.setGravity(Gravity.CENTER_VERTICAL);
                    txtView_Name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_icon_file_large, 0, 0, 0);
                    txtView_Name.setText(mNodeData.getTxName());
                    txtView_Name.setTextSize(17.0f);
                    txtViewe_Price.setTextSize(17.0f);
                    txtView_Name.setTextColor(Color.BLUE);
                    txtView_Name.setBackgroundResource(R.drawable.action_item_btn);

                    lparams = new LinearLayout.LayoutParams(WRAP_CONTENT, 40, 0.0f);
                    txtViewe_Price.setLayoutParams(lparams);
                    txtViewe_Price.setGravity(Gravity.RIGHT);
                    txtViewe_Price.setText(mNodeData.getPrice());
                    txtViewe_Price.setTextColor(Color.BLACK);
                    txtViewe_Price.setBackgroundResource(R.drawable.action_item_btn);

                    break;

                // Density 1 on a tall screen uses a wrap-sized icon, a 50 px name row and 20 sp
                // text.
                case 1 :

                    lparams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, 0.0f);
                    lparams.setMargins(5, 0, 5, 0);

                    imgButton_Operator.setLayoutParams(lparams);
                    imgButton_Operator.setBackgroundResource(R.drawable.img_icon_increase_large);
                    imgButton_Operator.setVisibility(View.INVISIBLE);

                    lparams = new LinearLayout.LayoutParams(WRAP_CONTENT, 50, 0.0f);
                    lparams.weight = 1.0f;
                    txtView_Name.setLayoutParams(lparams);
                    txtView_Name.setGravity(Gravity.CENTER_VERTICAL);
                    txtView_Name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_icon_file_large, 0, 0, 0);
                    txtView_Name.setText(mNodeData.getTxName());
                    txtView_Name.setTextSize(20.0f);
                    txtView_Name.setTextColor(Color.BLUE);
                    txtView_Name.setBackgroundResource(R.drawable.action_item_btn);

                    lparams = new LinearLayout.LayoutParams(WRAP_CONTENT, 40, 0.0f);
                    txtViewe_Price.setLayoutParams(lparams);
                    txtViewe_Price.setGravity(Gravity.RIGHT);
                    txtViewe_Price.setText(mNodeData.getPrice());
                    txtViewe_Price.setTextSize(20.0f);
                    txtViewe_Price.setTextColor(Color.BLACK);
                    txtViewe_Price.setBackgroundResource(R.drawable.action_item_btn);

                    break;

            }
        }

        // The order of the addView calls sets the left-to-right order of icon, name and price.
        addView(imgButton_Operator);
        addView(txtView_Name);
        addView(txtViewe_Price);

    }
}
