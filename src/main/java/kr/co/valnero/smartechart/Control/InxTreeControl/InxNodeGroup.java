/*
 * Builds one collapsible group row of a tree: a horizontal row with a toggle button and a
 * folder-labelled name, above a vertical, indented container that holds child rows. init creates
 * the views and sizes them from the screen height and the truncated scaled density, then collapses
 * the group. expand and collapse swap the toggle icon and show or hide the container, keeping
 * isExpanded in step. Callers add children through getSubNodeLayout, then call setOperatorButton,
 * which hides the toggle when the container is empty.
 */
package kr.co.valnero.smartechart.Control.InxTreeControl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.R;

public class InxNodeGroup extends LinearLayout
{
	private Context mContext = null;
	private LinearLayout linLayout_Parents;
	private LinearLayout linLayout_Nodes;
	private TextView txtView_Name;
	private ImageButton imgButton_Operator;
	private static final int WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;
	private static final int FILL_PARENT = LinearLayout.LayoutParams.FILL_PARENT;
	/**
	 * Tracks whether the child container is shown; only expand and collapse change it, and they
	 * set the container's visibility at the same time, so the two stay in step.
	 */
	private boolean isExpanded = false;

	/**
	 * Supplies the group name shown in the label; it is read only while init builds the views.
	 */
	private InxNodeData mNodeData = null;

	/**
	 * Application object whose kScaledDensity and kHeightPixels decide the branch taken in init,
	 * expand and collapse.
	 */
	private AppCommonClass appCommonClass;
	/**
	 * Scaled density truncated to int, so 2.75 becomes 2 and 0.75 becomes 0; expand and collapse
	 * branch on this same value, so their icons match the sizes init chose.
	 */
	private int mScaledDensity;


	/**
	 * Group Node 생성자
	 * @param context        // Context
	 * @param attrs          // AttributeSet
	 * @param gData          // InxNodeData
	 */
	public InxNodeGroup(
			Context context, android.util.AttributeSet attrs, InxNodeData gData)
	{
		super(context, attrs);

		mContext = context;
		appCommonClass = (AppCommonClass) mContext.getApplicationContext();
		mNodeData = gData;

		init(context, attrs);
	}


	/**
	 * Group Node 생성자
	 * @param context        // Context
	 * @param layout         // 상위 Layout
	 * @param gData          // NodeData
	 */
	public InxNodeGroup(Context context, LinearLayout layout, InxNodeData gData)
	{
		super(context);

		mContext = context;
		appCommonClass = (AppCommonClass) mContext.getApplicationContext();
		mNodeData = gData;

		init(context, null);
		// Listeners are attached after init because init creates the button and label they are set
		// on.
		defineEventListener();
	}


	/**
	 * 내부 컨트롤 이벤트 Define
	 */
	private void defineEventListener()
	{
		imgButton_Operator.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Decides by the container's visibility rather than isExpanded; the two agree
				// because only expand and collapse change either, and they set both.
				if (linLayout_Nodes.getVisibility() == View.VISIBLE)
				{
					collapse();
				}
				else if (linLayout_Nodes.getVisibility() == View.GONE)
				{
					expand();
				}
			}
		});

		txtView_Name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isExpanded())
				{
					collapse();
				}
				else
				{
					expand();
				}
			}
		});
	}


	private void init(Context context, AttributeSet attrs)
	{
		mScaledDensity = (int)appCommonClass.kScaledDensity;
		LinearLayout mainLayout = new LinearLayout(context, attrs);
		linLayout_Parents = new LinearLayout(context, attrs);
		linLayout_Nodes = new LinearLayout(context, attrs);

		imgButton_Operator = new ImageButton(context, attrs);
		txtView_Name = new TextView(context, attrs);

		// The group fills its parent's width and takes only the height of its row plus any shown
		// children.
		this.setLayoutParams(new LayoutParams(FILL_PARENT, WRAP_CONTENT, 0.0f));
		this.setOrientation(LinearLayout.VERTICAL);

		// Sizes depend on screen height and on the truncated density. Screens of 1280 px or less
		// handle density 1 and 2, and any other value like 2. Taller screens also treat 3 and 4
		// like 2. Any other value there leaves params, icons and text unset, but the views are
		// still added below.
		if (appCommonClass.kHeightPixels <= 1280)
		{
			switch (mScaledDensity)
			{
				case 1:
				{
					linLayout_Parents.setLayoutParams(new LayoutParams(FILL_PARENT, WRAP_CONTENT, 0.0f));
					linLayout_Parents.setOrientation(LinearLayout.HORIZONTAL);
					linLayout_Parents.setGravity(Gravity.CENTER_VERTICAL);

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT, 0.0f);
					// The left margin on the child container indents children under the group row:
					// 35 px here, against 60 px on tall screens at density 2 to 4.
					params.setMargins(35, 0, 0, 0);
					linLayout_Nodes.setLayoutParams(params);
					linLayout_Nodes.setOrientation(LinearLayout.VERTICAL);

					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, 0.0f);
					params2.setMargins(5, 0, 5, 0);
					imgButton_Operator.setLayoutParams(params2);
					imgButton_Operator.setBackgroundResource(R.drawable.img_icon_increase_large);
					imgButton_Operator.setVisibility(View.VISIBLE);

					// LayoutParams sizes and margins are raw pixels, while setTextSize with a bare
					// number uses scaled pixels.
					LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(FILL_PARENT, 40, 0.0f);
					txtView_Name.setLayoutParams(params3);
					txtView_Name.setGravity(Gravity.CENTER_VERTICAL);
					txtView_Name.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.img_icon_folder, 0, 0, 0);
					txtView_Name.setText(mNodeData.getGroupName());
					txtView_Name.setTextSize(20);
					txtView_Name.setBackgroundResource(R.drawable.action_item_btn);
				}
				break;

				// A truncated density of 0, as from 0.75, lands here and gets the same small sizes
				// and icons as density 2.
				default:
				case 2:
				{
					linLayout_Parents.setLayoutParams(new LayoutParams(FILL_PARENT, WRAP_CONTENT, 0.0f));
					linLayout_Parents.setOrientation(LinearLayout.HORIZONTAL);
					linLayout_Parents.setGravity(Gravity.CENTER_VERTICAL);

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT, 0.0f);
					params.setMargins(25, 0, 0, 0);
					linLayout_Nodes.setLayoutParams(params);
					linLayout_Nodes.setOrientation(LinearLayout.VERTICAL);

					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(25, 25, 0.0f);
					params2.setMargins(5, 0, 5, 0);
					imgButton_Operator.setLayoutParams(params2);
					imgButton_Operator.setBackgroundResource(R.drawable.img_icon_increase);
					imgButton_Operator.setVisibility(View.VISIBLE);

					LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(FILL_PARENT, 35, 0.0f);
					txtView_Name.setLayoutParams(params3);
					txtView_Name.setGravity(Gravity.CENTER_VERTICAL);
					txtView_Name.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.img_icon_folder, 0, 0, 0);
					txtView_Name.setText(mNodeData.getGroupName());
					txtView_Name.setTextSize(12);
					txtView_Name.setBackgroundResource(R.drawable.action_item_btn);
				}
				break;
			}
		}
		else
		{
			switch (mScaledDensity)
			{
				case 1:
				{
					linLayout_Parents.setLayoutParams(new LayoutParams(FILL_PARENT, WRAP_CONTENT, 0.0f));
					linLayout_Parents.setOrientation(LinearLayout.HORIZONTAL);
					linLayout_Parents.setGravity(Gravity.CENTER_VERTICAL);

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT, 0.0f);
					params.setMargins(35, 0, 0, 0);
					linLayout_Nodes.setLayoutParams(params);
					linLayout_Nodes.setOrientation(LinearLayout.VERTICAL);

					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, 0.0f);
					params2.setMargins(5, 0, 5, 0);
					imgButton_Operator.setLayoutParams(params2);
					imgButton_Operator.setBackgroundResource(R.drawable.img_icon_increase_large);
					imgButton_Operator.setVisibility(View.VISIBLE);

					LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(FILL_PARENT, 40, 0.0f);
					txtView_Name.setLayoutParams(params3);
					txtView_Name.setGravity(Gravity.CENTER_VERTICAL);
					txtView_Name.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.img_icon_folder_large, 0, 0, 0);
					txtView_Name.setText(mNodeData.getGroupName());
					txtView_Name.setTextSize(15);
					txtView_Name.setBackgroundResource(R.drawable.action_item_btn);
				}
				break;

				case 2:
				case 3:
				case 4:
				{
					linLayout_Parents.setLayoutParams(new LayoutParams(FILL_PARENT, WRAP_CONTENT, 0.0f));
					linLayout_Parents.setOrientation(LinearLayout.HORIZONTAL);
					linLayout_Parents.setGravity(Gravity.CENTER_VERTICAL);

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT, 0.0f);
					params.setMargins(60, 0, 0, 0);
					linLayout_Nodes.setLayoutParams(params);
					linLayout_Nodes.setOrientation(LinearLayout.VERTICAL);

					// On a 1920 px tall screen at density 3 this gives a 60x60 px toggle with 10
					// px side margins, an 80 px label row and a 60 px child indent.
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(60, 60, 0.0f);
					params2.setMargins(10, 0, 10, 0);
					imgButton_Operator.setLayoutParams(params2);
					imgButton_Operator.setBackgroundResource(R.drawable.img_icon_increase_large);
					imgButton_Operator.setVisibility(View.VISIBLE);

					LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(FILL_PARENT, 80, 0.0f);
					txtView_Name.setLayoutParams(params3);
					txtView_Name.setGravity(Gravity.CENTER_VERTICAL);
					txtView_Name.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.img_icon_folder_large, 0, 0, 0);
					txtView_Name.setText(mNodeData.getGroupName());
					txtView_Name.setTextSize(15);
					txtView_Name.setBackgroundResource(R.drawable.action_item_btn);
				}
				break;
			}
		}

		// The toggle is added before the label, so it sits left of the folder icon and name.
		linLayout_Parents.addView(imgButton_Operator);
		linLayout_Parents.addView(txtView_Name);

		// The row is added before the container, so children appear below their group's row.
		this.addView(linLayout_Parents);
		this.addView(linLayout_Nodes);

		// Every group starts collapsed, which sets the increase icon and hides the container until
		// expand is called.
		collapse();
	}


	public boolean isExpanded()
	{
		return isExpanded;
	}


	/**
	 * Changes the icon for density 1 and 2, and on taller screens also 3 and 4. Other values keep the
	 * current background, but the children are still shown.
	 */
	public void expand()
	{
		// The flag is set before the icon switch, so even when no density case matches, isExpanded
		// and the shown container still agree.
		isExpanded = true;

		if (appCommonClass.kHeightPixels <= 1280)
		{
			switch (mScaledDensity)
			{
				case 1:
				{
					imgButton_Operator.setBackgroundResource(R.drawable.img_icon_decrease_large);
				}
				break;

				default:
				case 2:
				{
					imgButton_Operator.setBackgroundResource(R.drawable.img_icon_decrease);
				}
				break;
			}
		}
		else
		{
			switch (mScaledDensity)
			{
				case 1:
				{
					imgButton_Operator.setBackgroundResource(R.drawable.img_icon_decrease_large);
				}
				break;

				case 2:
				case 3:
				case 4:
				{
					imgButton_Operator.setBackgroundResource(R.drawable.img_icon_decrease_large);
				}
				break;
			}
		}
		linLayout_Nodes.setVisibility(VISIBLE);
	}


	/**
	 * Changes the icon for density 1 and 2, and on taller screens also 3 and 4. Other values keep the
	 * current background. GONE
	 * also removes the children's space from the layout.
	 */
	public void collapse()
	{
		isExpanded = false;

		if (appCommonClass.kHeightPixels <= 1280)
		{
			switch (mScaledDensity)
			{
				case 1:
				{
					imgButton_Operator.setBackgroundResource(R.drawable.img_icon_increase_large);
				}
				break;

				default:
				case 2:
				{
					imgButton_Operator.setBackgroundResource(R.drawable.img_icon_increase);
				}
				break;
			}
		}
		else
		{
			switch (mScaledDensity)
			{
				case 1:
				{
					imgButton_Operator.setBackgroundResource(R.drawable.img_icon_increase_large);
				}
				break;

				case 2:
				case 3:
				case 4:
				{
					imgButton_Operator.setBackgroundResource(R.drawable.img_icon_increase_large);
				}
				break;
			}
		}
		// GONE is also the state the toggle's listener checks before calling expand.
		linLayout_Nodes.setVisibility(GONE);
	}


	public void setOperatorButton()
	{
		// Meant to run after children are added; with none, the toggle turns INVISIBLE rather than
		// GONE, so it keeps its slot and the name lines up with sibling groups.
		if(linLayout_Nodes.getChildCount() > 0)
		{
			imgButton_Operator.setVisibility(View.VISIBLE);
		}
		else
		{
			imgButton_Operator.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * 자식 노드자식 레이아웃 Return
	 * @return LinearLayout
	 */
	public LinearLayout getSubNodeLayout()
	{
		// Callers add child rows straight to this container; they are indented below the row and
		// shown or hidden by expand and collapse.
		return linLayout_Nodes;
	}
}
