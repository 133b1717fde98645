/*
 * Builds one tree row: a horizontal LinearLayout holding an image button and a text view with the
 * node's name. Both are sized in raw pixels chosen from the screen height and density read from
 * AppCommonClass. With the seven-argument constructor, tapping the name opens STxTreeSelect on
 * Samsung devices below Android R and TxTreeSelect otherwise. The Intent carries the node's codes,
 * name and key plus patient, chart and staff ids. It is started for result with request code 1
 * through the context, which must be a TxTreeControl. The constructor that takes AttributeSet
 * builds the same row with no click handler and leaves the doctor and assistant ids null.
 */
package kr.co.valnero.smartechart.Control.TxTreeControl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.R;

/**
 * A node (item) displayed in the Tree.
 *
 * Tree에 표시될 각 node(항목)의 구성.
 *
 */
public class Node extends LinearLayout{

	private Context mContext;
	private AppCommonClass appCommonClass;
	/**
	 * Density from AppCommonClass truncated to an int, so 2.75 becomes 2; init picks its size case
	 * from this value.
	 */
	private int mScaledDensity;

	private static final int FILL_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
	private static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

	/**
	 * Supplies the name shown in the row and the codes and key sent in the Intent.
	 */
	private NodeData mNodeData;
	private String mPatientId = "";
	private String mChartId = "";
	private String mPatientName = "";
	private ImageButton imgButton_Operator;
	private TextView txtView_Name;
	private String mTreatDoctorId;
	private String mAssistId;

	/**
	 * init must run before defineEventListener, because the listener is attached to txtView_Name,
	 * which init creates.
	 */
	public Node(Context context, NodeData nodeData, String patientId, String chartId, String patientName,
				String treatDoctorId, String assistId) {

		super(context);

		this.mContext = context;
		appCommonClass = (AppCommonClass)mContext.getApplicationContext();
		this.mNodeData = nodeData;
		this.mPatientId = patientId;
		this.mChartId = chartId;
		this.mPatientName = patientName;
		this.mTreatDoctorId = treatDoctorId;
		this.mAssistId = assistId;
		init(context, null);

		defineEventListener();
	}

	/**
	 * The listener reads the node and patient fields at tap time, not when it is attached.
	 */
	private void defineEventListener() {

		txtView_Name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent;

				if (Build.BRAND.equals("samsung") && Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
					intent = new Intent(mContext, STxTreeSelect.class);
				else
					intent = new Intent(mContext, TxTreeSelect.class);

				intent.putExtra("txcode", mNodeData.getTxCode());
				intent.putExtra("txrealcode", mNodeData.getTxRealCode());
				intent.putExtra("txname", mNodeData.getTxName());

				intent.putExtra("Update", false);
				intent.putExtra("patientid", mPatientId);
				intent.putExtra("ChartId", mChartId);
				intent.putExtra("PatientName", mPatientName);
				intent.putExtra("TreatDoctorId", mTreatDoctorId);
				intent.putExtra("AssistId", mAssistId);
				// Constant extras for every row: Update false and KindCode "2000".
				intent.putExtra("KindCode", "2000");
				intent.putExtra("txkey", mNodeData.getTxKey());

				((TxTreeControl) mContext).startActivityForResult(intent, 1);

			}

		});

	}

	public Node(Context inContext, AttributeSet attrs, NodeData nodeData, String patientId, String chartId, String patientName) {

		super(inContext, attrs);
		this.mContext = inContext;
		appCommonClass = (AppCommonClass)mContext.getApplicationContext();
		this.mNodeData = nodeData;
		this.mPatientId = patientId;
		this.mChartId = chartId;
		this.mPatientName = patientName;
		init(inContext, attrs);
	}

	/**
	 * Creates both children, makes this row full width and wrap height, centred vertically, and
	 * styles the children by size case. It adds the button before the name, so the button sits at
	 * the left.
	 */
	private void init(Context context, AttributeSet attrs) {
	// -------------------------------------------------------------------
	// initializer
		
		mScaledDensity = (int)appCommonClass.kScaledDensity;
		
		// Both children receive the same attrs, which are null when called from the seven-argument
		// constructor.
		imgButton_Operator = new ImageButton(context, attrs);
		txtView_Name = new TextView(context, attrs);
		
		LinearLayout.LayoutParams  params_linlayout;
		params_linlayout = new LinearLayout.LayoutParams (FILL_PARENT, WRAP_CONTENT, (float) 0.0);

		setLayoutParams (params_linlayout);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		// Sizes are raw pixels, chosen by screen height and the truncated density. Densities
		// 1 and 2 up to 1280 px take the small sizes; otherwise 1 to 4 are handled. Any other
		// value leaves both views with default params and no name text.
		if(appCommonClass.kHeightPixels <= 1280.0F && mScaledDensity <= 2) {

			switch(mScaledDensity){

				// Example: a 1280 px screen at density 2.6, truncated to 2, gets a 25x25 button, a
				// 35 px row and 12 sp text.
				case 2:
					LinearLayout.LayoutParams  params_imgbtn_Operator = new LinearLayout.LayoutParams (25,25, (float) 0.0);
					params_imgbtn_Operator.setMargins(5, 0, 5, 0);
					imgButton_Operator.setLayoutParams(params_imgbtn_Operator);
					imgButton_Operator.setBackgroundResource(R.drawable.img_icon_increase);
					imgButton_Operator.setVisibility(ImageButton.INVISIBLE);

					LinearLayout.LayoutParams  params_txtview_Name = new LinearLayout.LayoutParams (FILL_PARENT,35, (float) 0.0);
					txtView_Name.setLayoutParams(params_txtview_Name);
					txtView_Name.setGravity(Gravity.CENTER_VERTICAL);
					txtView_Name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_icon_file, 0, 0, 0);
					txtView_Name.setText(mNodeData.getTxName());
					txtView_Name.setTextSize(12);
					txtView_Name.setTextColor(Color.BLUE);
					txtView_Name.setBackgroundResource(R.drawable.action_item_btn);
					break;

				// Same sizes as the density-1 case of the other branch, but with the small file
				// icon.
				case 1:

					LinearLayout.LayoutParams  params_imgbtn_Operator2 = new LinearLayout.LayoutParams (LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, (float) 0.0);
					params_imgbtn_Operator2.setMargins(5, 0, 5, 0);
					imgButton_Operator.setLayoutParams(params_imgbtn_Operator2);
					imgButton_Operator.setBackgroundResource(R.drawable.img_icon_increase_large);
					imgButton_Operator.setVisibility(ImageButton.INVISIBLE);

					LinearLayout.LayoutParams  params_txtview_Name2 = new LinearLayout.LayoutParams (FILL_PARENT,40, (float) 0.0);
					txtView_Name.setLayoutParams(params_txtview_Name2);
					txtView_Name.setGravity(Gravity.CENTER_VERTICAL);
					txtView_Name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_icon_file, 0, 0, 0);
					txtView_Name.setText(mNodeData.getTxName());
					txtView_Name.setTextSize(20);
					txtView_Name.setTextColor(Color.BLUE);
					txtView_Name.setBackgroundResource(R.drawable.action_item_btn);
					break;
			}
		}
		else {
			
			switch(mScaledDensity){
			
			case 1:
				LinearLayout.LayoutParams  params_imgbtn_Operator2 = new LinearLayout.LayoutParams (LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, (float) 0.0);
				params_imgbtn_Operator2.setMargins(5, 0, 5, 0);
				imgButton_Operator.setLayoutParams(params_imgbtn_Operator2);
				imgButton_Operator.setBackgroundResource(R.drawable.img_icon_increase_large);
				imgButton_Operator.setVisibility(ImageButton.INVISIBLE); 

				LinearLayout.LayoutParams  params_txtview_Name2 = new LinearLayout.LayoutParams (FILL_PARENT,40, (float) 0.0);
				txtView_Name.setLayoutParams(params_txtview_Name2);
				txtView_Name.setGravity(Gravity.CENTER_VERTICAL);
				txtView_Name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_icon_file_large, 0, 0, 0);
				txtView_Name.setText(mNodeData.getTxName());
				txtView_Name.setTextSize(20);
				txtView_Name.setTextColor(Color.BLUE);
				txtView_Name.setBackgroundResource(R.drawable.action_item_btn);	
				break;
				
			case 2:	
			case 3:
			case 4:

				// Density 2 lands here only on screens taller than 1280 px. Example: a 1920 px
				// screen at density 3 gets an 80x80 button, an 80 px row and 17 sp text; at
				// density 2 the text is 20 sp.
				LinearLayout.LayoutParams  params_imgbtn_Operator = new LinearLayout.LayoutParams (80,80, (float) 0.0);
				params_imgbtn_Operator.setMargins(5, 0, 5, 0);
				imgButton_Operator.setLayoutParams(params_imgbtn_Operator);
				imgButton_Operator.setBackgroundResource(R.drawable.img_icon_increase_large);
				imgButton_Operator.setVisibility(ImageButton.INVISIBLE);

				LinearLayout.LayoutParams  params_txtview_Name = new LinearLayout.LayoutParams (FILL_PARENT,80, (float) 0.0);
				txtView_Name.setLayoutParams(params_txtview_Name);
				txtView_Name.setGravity(Gravity.CENTER_VERTICAL);
				txtView_Name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_icon_file_large, 0, 0, 0);
				txtView_Name.setText(mNodeData.getTxName());

				if(mScaledDensity == 2)
					txtView_Name.setTextSize(20);
				else
					txtView_Name.setTextSize(17);

				txtView_Name.setTextColor(Color.BLUE);
				txtView_Name.setBackgroundResource(R.drawable.action_item_btn);
				break;
			}
		}
		
		// Both views are added even when no size case matched; such rows have an empty name view
		// with default params.
		addView(imgButton_Operator);
		addView(txtView_Name);
		
	}

}
