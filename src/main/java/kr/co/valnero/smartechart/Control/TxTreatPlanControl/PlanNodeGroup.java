/*
 * Builds one collapsible folder row of the plan tree: a horizontal header with a plus/minus button
 * and a folder-iconed name, stacked above an indented vertical container that holds child views.
 * init sizes every piece from the screen height and the truncated scaled density, then calls
 * collapse, so each group starts hidden. expand and collapse flip the container between VISIBLE
 * and GONE, swap the icon and keep the expanded flag in step. Callers fill the container obtained
 * from getSubNodeLayout and then call setOperatorButton so that an empty folder hides its button.
 */
package kr.co.valnero.smartechart.Control.TxTreatPlanControl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.R;

public class PlanNodeGroup extends LinearLayout
{
	private static final int FILL_PARENT	= LinearLayout.LayoutParams.FILL_PARENT;

	/** The Constant WRAP_CONTENT. */
	private static final int WRAP_CONTENT	= LinearLayout.LayoutParams.WRAP_CONTENT;

	/**
	 * Truncated density shared by init, expand and collapse to pick the same switch case. It must
	 * be set before init reaches its closing collapse call.
	 */
	private int mScaledDensity;
	private Context mContext;
	/**
	 * Supplies kScaledDensity and kHeightPixels. The cast throws ClassCastException if the
	 * application object is not an AppCommonClass.
	 */
	private AppCommonClass appCommonClass;
	/**
	 * Mirrors the container's visibility only as long as it is changed through expand and
	 * collapse.
	 */
	private boolean isExpanded = false;
	private	LinearLayout linLayout_Parents;     //명칭 그리고, 버튼
	private	LinearLayout linLayout_Nodes;       // sub node 를 붙여줌

	private ImageButton imgButton_Operator;
	private TextView txtView_Name;
	/**
	 * Only the name is read here, so it must be assigned before init runs.
	 */
	private PlanNodeData mNodeData;

	/**
	 * Passes attrs on to every inner view as well. Unlike the two-argument constructor, this one
	 * attaches no click listeners, so tapping the button or the name does nothing.
	 */
	public PlanNodeGroup(Context context, AttributeSet attrs, PlanNodeData data)
	{
		super(context, attrs);

		mContext = context;
		appCommonClass = (AppCommonClass) mContext.getApplicationContext();
		mNodeData = data;
		init(context, attrs);
	}

	/**
	 * Constructor used by the tree view; it also wires the toggle listeners.
	 */
	public PlanNodeGroup(Context context, PlanNodeData data)
	{
		super(context);

		mContext = context;
		appCommonClass = (AppCommonClass) mContext.getApplicationContext();
		mNodeData = data;
		init(context, null);
		// Listeners are attached after init because the button and name view don't exist until
		// init creates them.
		defineEventListener();
	}

	private void defineEventListener()
	{
		imgButton_Operator.setOnClickListener( new OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Checks the container's real visibility, not the flag. A container left INVISIBLE
				// matches neither branch, so the click does nothing.
				if( linLayout_Nodes.getVisibility() == View.VISIBLE )
					collapse();
				else if( linLayout_Nodes.getVisibility() == View.GONE )
					expand();
			}
		});

		txtView_Name.setOnClickListener( new OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Uses the flag instead of visibility. The two agree while only expand and
				// collapse change the container.
				if( isExpanded() == true )
					collapse();
				else
					expand();
			}

		} );
	}

	private void init(Context context, AttributeSet attrs)
	{
		LinearLayout.LayoutParams lp;

		// The density is truncated to an int, e.g. 1.5 becomes 1 and 2.75 becomes 2, and that
		// value picks the switch case below. Up to 1280 px, a value with no case takes case 2's
		// layout.
		mScaledDensity = (int)(appCommonClass.kScaledDensity);
		linLayout_Parents = new LinearLayout(context, attrs);
		linLayout_Nodes = new LinearLayout(context, attrs);
		imgButton_Operator = new ImageButton(context, attrs);
		txtView_Name = new TextView(context, attrs);


		// The group fills the parent's width and stacks the header above the child container.
		setLayoutParams(new LayoutParams(FILL_PARENT, WRAP_CONTENT, 0F));
		setOrientation(LinearLayout.VERTICAL);

		// Two size tables keyed on screen height. Example: a 1920 px tall screen with density 3.0
		// truncates to 3 and gets a 60×60 button, an 80 px name row and a 60 px indent. On screens
		// taller than 1280 px, a density of 5 or more matches no case, so none of these settings
		// run, including the name text.
		if(appCommonClass.kHeightPixels <= 1280.0f)
		{
			switch (mScaledDensity)
		    {
		        case 1:

		            linLayout_Parents.setLayoutParams(new LayoutParams(FILL_PARENT, WRAP_CONTENT, 0F));
		            linLayout_Parents.setOrientation(LinearLayout.HORIZONTAL);
		            linLayout_Parents.setGravity(Gravity.CENTER_VERTICAL);

		            // Layout sizes and margins given as ints here are raw pixels. The left margin
		            // indents the children under the header.
		            lp = new LayoutParams(FILL_PARENT, WRAP_CONTENT, 0F);
		            lp.setMargins( 35, 0, 0, 0 );
		            linLayout_Nodes.setLayoutParams(lp);
		            linLayout_Nodes.setOrientation(LinearLayout.VERTICAL);


		            lp = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT, 0F);
		            lp.setMargins(5, 0, 5, 0);
		            imgButton_Operator.setLayoutParams(lp);
		            imgButton_Operator.setBackgroundResource(R.drawable.img_icon_increase_large);
		            imgButton_Operator.setVisibility(View.VISIBLE);

		            // Fixed 40 px name row, filling the rest of the header's width.
		            lp = new LayoutParams(FILL_PARENT, 40, 0F);
		            txtView_Name.setLayoutParams(lp);
		            txtView_Name.setGravity(Gravity.CENTER_VERTICAL);
		            txtView_Name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_icon_folder, 0, 0, 0);
		            txtView_Name.setText(mNodeData.getTxName());
		            // The float passed to setTextSize is in scaled pixels (sp), unlike the layout
		            // sizes.
		            txtView_Name.setTextSize(20.0f);
		            txtView_Name.setBackgroundResource(R.drawable.action_item_btn);

		            break;

		        case 2:
		        // Also catches truncated values such as 0 (density 0.75) and 3 or more (for
		        // example 3.0). On screens up to 1280 px these get the small 25×25 button and 12
		        // sp text.
		        default:

		            linLayout_Parents.setLayoutParams(new LayoutParams(FILL_PARENT, WRAP_CONTENT, 0F));
		            linLayout_Parents.setOrientation(LinearLayout.HORIZONTAL);
		            linLayout_Parents.setGravity(Gravity.CENTER_VERTICAL);

		            lp = new LayoutParams(FILL_PARENT, WRAP_CONTENT, 0F);
		            lp.setMargins( 25, 0, 0, 0 );
		            linLayout_Nodes.setLayoutParams(lp);
		            linLayout_Nodes.setOrientation(LinearLayout.VERTICAL);


		            lp = new LayoutParams(25, 25, 0F);
		            lp.setMargins(5, 0, 5, 0);
		            imgButton_Operator.setLayoutParams(lp);
		            imgButton_Operator.setBackgroundResource(R.drawable.img_icon_increase);
		            imgButton_Operator.setVisibility(View.VISIBLE);

		            lp = new LayoutParams(FILL_PARENT, 35, 0F);
		            txtView_Name.setLayoutParams(lp);
		            txtView_Name.setGravity(Gravity.CENTER_VERTICAL);
		            txtView_Name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_icon_folder, 0, 0, 0);
		            txtView_Name.setText(mNodeData.getTxName());
		            txtView_Name.setTextSize(12.0f);
		            txtView_Name.setBackgroundResource(R.drawable.action_item_btn);

		            break;
		    }

		}
		else
		{
			switch (mScaledDensity)
		    {
		        case 1:

		            linLayout_Parents.setLayoutParams(new LayoutParams(FILL_PARENT, WRAP_CONTENT, 0F));
		            linLayout_Parents.setOrientation(LinearLayout.HORIZONTAL);
		            linLayout_Parents.setGravity(Gravity.CENTER_VERTICAL);

		            lp = new LayoutParams(FILL_PARENT, WRAP_CONTENT, 0F);
		            lp.setMargins( 35, 0, 0, 0 );
		            linLayout_Nodes.setLayoutParams(lp);
		            linLayout_Nodes.setOrientation(LinearLayout.VERTICAL);


		            lp = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT, 0F);
		            lp.setMargins(5, 0, 5, 0);
		            imgButton_Operator.setLayoutParams(lp);
		            imgButton_Operator.setBackgroundResource(R.drawable.img_icon_increase_large);
		            imgButton_Operator.setVisibility(View.VISIBLE);

		            // Only this case leaves the name row at its content width rather than filling
		            // the header.
		            lp = new LayoutParams(WRAP_CONTENT, 40, 0F);
		            txtView_Name.setLayoutParams(lp);
		            txtView_Name.setGravity(Gravity.CENTER_VERTICAL);
		            txtView_Name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_icon_folder_large, 0, 0, 0);
		            txtView_Name.setText(mNodeData.getTxName());
		            txtView_Name.setTextSize(20.0f);
		            txtView_Name.setBackgroundResource(R.drawable.action_item_btn);

		            break;

		        case 2:
		        // Densities 2 to 4 on tall screens share the largest layout, with bigger margins
		        // around the button.
		        case 3:
		        case 4:


		            linLayout_Parents.setLayoutParams(new LayoutParams(FILL_PARENT, WRAP_CONTENT, 0F));
		            linLayout_Parents.setOrientation(LinearLayout.HORIZONTAL);
		            linLayout_Parents.setGravity(Gravity.CENTER_VERTICAL);

		            lp = new LayoutParams(FILL_PARENT, WRAP_CONTENT, 0F);
		            lp.setMargins( 60, 0, 0, 0 );
		            linLayout_Nodes.setLayoutParams(lp);
		            linLayout_Nodes.setOrientation(LinearLayout.VERTICAL);


		            lp = new LayoutParams(60, 60, 0F);
		            lp.setMargins(10, 0, 10, 0);
		            imgButton_Operator.setLayoutParams(lp);
		            imgButton_Operator.setBackgroundResource(R.drawable.img_icon_increase_large);
		            imgButton_Operator.setVisibility(View.VISIBLE);

		            lp = new LayoutParams(FILL_PARENT, 80, 0F);
		            txtView_Name.setLayoutParams(lp);
		            txtView_Name.setGravity(Gravity.CENTER_VERTICAL);
		            txtView_Name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_icon_folder_large, 0, 0, 0);
		            txtView_Name.setText(mNodeData.getTxName());
		            txtView_Name.setTextSize(20.0f);
		            txtView_Name.setBackgroundResource(R.drawable.action_item_btn);

		            break;
		    }

		}

		// The button goes first so it sits left of the name. The header is then added above the
		// child container.
		linLayout_Parents.addView(imgButton_Operator);
		linLayout_Parents.addView(txtView_Name);

		addView(linLayout_Parents);
		addView(linLayout_Nodes);

		// Runs last because it needs mScaledDensity and the views built above. It sets the plus
		// icon and hides the container.
		collapse();
	}

	public boolean isExpanded() { return this.isExpanded; }

	/**
	 * Shows the minus icon and the children. The icon changes only for truncated densities 1 and
	 * 2, and also 3 and 4 on screens taller than 1280 px.
	 */
	public void expand()
	{
		isExpanded = true;

		if(appCommonClass.kHeightPixels <= 1280.0f)
		{
			// Same case split as init, so the minus icon matches the button size chosen there.
			switch (mScaledDensity)
		    {
		        case 1:
		            imgButton_Operator.setBackgroundResource(R.drawable.img_icon_decrease_large);
		            break;
		        case 2:
		        default:
		            imgButton_Operator.setBackgroundResource(R.drawable.img_icon_decrease);
		            break;
		    }
		}
		else
		{
			switch (mScaledDensity)
		    {
		        case 1:
		            imgButton_Operator.setBackgroundResource(R.drawable.img_icon_decrease_large);
		            break;
		        case 2:
		        case 3:
		        case 4:
		            imgButton_Operator.setBackgroundResource(R.drawable.img_icon_decrease_large);
		            break;
		    }
		}

		// Shown even when no icon case matched.
		linLayout_Nodes.setVisibility(View.VISIBLE);
	}

	/**
	 * Mirror of expand. GONE removes the children from layout so they take no space, and the
	 * button listener relies on seeing GONE.
	 */
	public void collapse()
	{
		isExpanded = false;

		if(appCommonClass.kHeightPixels <= 1280.0f)
		{
			switch (mScaledDensity)
		    {
		        case 1:
		            imgButton_Operator.setBackgroundResource(R.drawable.img_icon_increase_large);
		            break;
		        case 2:
		        default:
		            imgButton_Operator.setBackgroundResource(R.drawable.img_icon_increase);
		            break;
		    }
		}
		else
		{
			switch (mScaledDensity)
		    {
		        case 1:
		            imgButton_Operator.setBackgroundResource(R.drawable.img_icon_increase_large);
		            break;
		        case 2:
		        case 3:
		        case 4:
		            imgButton_Operator.setBackgroundResource(R.drawable.img_icon_increase_large);
		            break;
		    }
		}

		linLayout_Nodes.setVisibility(View.GONE);
	}

	/**
	 * INVISIBLE rather than GONE keeps the button's space, so the name stays aligned with its
	 * siblings. Call it after the children are added; expand and collapse never change the
	 * button's visibility.
	 */
	public void setOperatorButton()
	{
		if( linLayout_Nodes.getChildCount() > 0 )
			imgButton_Operator.setVisibility(View.VISIBLE);
		else
			imgButton_Operator.setVisibility(View.INVISIBLE);
	}

	/**
	 * Returns the live container, not a copy. Callers add child views to it directly, and the tree
	 * view clears it before refilling.
	 */
	public LinearLayout getSubNodeLayout()
	{
		return linLayout_Nodes;
	}

}
