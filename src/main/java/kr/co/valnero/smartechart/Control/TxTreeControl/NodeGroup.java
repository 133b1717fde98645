/*
 * Builds one collapsible group row of the tree: a horizontal header with a toggle button and a
 * name label with a folder icon, above a vertical, indented container for child views. Sizes,
 * margins, icons and text size are chosen once in init from the screen height and the integer
 * scaled density read from the application object. expand and collapse repeat that screen test to
 * swap the minus or plus icon, and keep the isExpanded flag and the container's visibility in
 * step. The group starts collapsed. TreeView fills the container through getSubNodeLayout and then
 * calls setOperatorButton, so the toggle shows only when children exist.
 */
package kr.co.valnero.smartechart.Control.TxTreeControl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.valnero.smartechart.Common.AppCommonClass;
import kr.co.valnero.smartechart.R;

public class NodeGroup extends LinearLayout {

		/**
		 * Header row holding the toggle button followed by the name label.
		 */
		private LinearLayout linLayout_Parents;
		/**
		 * Child container, indented by its left margin; VISIBLE when expanded, GONE when
		 * collapsed.
		 */
		private LinearLayout linLayout_Nodes;
	    private ImageButton imgButton_Operator;
	    private TextView txtView_Name;
	    private NodeData mNodeData;
	    
	    /**
	     * Written only by expand and collapse; the label's click handler reads it, while the
	     * button's handler reads the container visibility instead.
	     */
	    private boolean isExpanded = false;
	    
	    private Context mContext;
	    private AppCommonClass appCommonClass;
	    private static final int MATCH_PARENT = LinearLayout.LayoutParams.MATCH_PARENT;
	    private static final int WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;
	    /**
	     * Selects the switch case in init, expand and collapse, so all three must agree on the
	     * same value.
	     */
	    private int mScaledDensity;
	    
	    /**
	     * This constructor never calls defineEventListener, so taps do nothing and the group opens
	     * or closes only through direct expand or collapse calls; attrs is also handed to every
	     * child view created in init.
	     */
	    public NodeGroup(Context context, AttributeSet attrs, NodeData nodeData) {
	        super(context, attrs);
	        mContext = context;
	        // The application object must be an AppCommonClass or this cast throws; it is assigned
	        // before init because init reads screen metrics from it.
	        this.appCommonClass = (AppCommonClass)mContext.getApplicationContext();
	        // Must be set before init, which reads the label text from it.
	        mNodeData = nodeData;
	        init(context, attrs);
	    }

	    public NodeGroup(Context context, NodeData nodeData) {
	        super(context);
	        mContext = context;
	        this.appCommonClass = (AppCommonClass)mContext.getApplicationContext();
	        mNodeData = nodeData;
	        // Listeners attach to views created in init, so reversing these two calls would
	        // dereference null fields.
	        init(context, null);
	        defineEventListener();
	    }

	    private void defineEventListener() {
	    	
	        imgButton_Operator.setOnClickListener(new View.OnClickListener() {

	        	@Override
	        	public void onClick(View v) {
	        		// Toggles on the actual container state: visible collapses, gone expands.
	        		if (linLayout_Nodes.getVisibility() == View.VISIBLE) {
	        			collapse();
	        		} else if (linLayout_Nodes.getVisibility() == View.GONE) {
	        			expand();
	        		}
	        	}

	        });
	        
	        txtView_Name.setOnClickListener(new View.OnClickListener() {

	        	@Override
	        	public void onClick(View v) {
	        	  // Toggles on the flag; this gives the same result as the button because expand
	        	  // and collapse set flag and visibility together.
	        	  if (isExpanded()) {
	                  collapse();
	              } else {
	                  expand();
	              }

	        	}

	        });
	        
	    }

	    private void init(Context context, AttributeSet attrs) {
	    	
	    	// scaled density truncated to an integer factor (1, 2, 3, 4)
	    	mScaledDensity = (int) appCommonClass.kScaledDensity;
	    	
	    	linLayout_Parents = new LinearLayout(context, attrs);
	    	linLayout_Nodes = new LinearLayout(context, attrs);
	        imgButton_Operator = new ImageButton(context, attrs);
	        txtView_Name = new TextView(context, attrs);
	        
	        // A weight of zero keeps this row from taking a share of spare space in its parent.
	        LinearLayout.LayoutParams layoutParams_marchParent = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 0.0f);
	        
	    	setLayoutParams(layoutParams_marchParent);		
	    	setOrientation(LinearLayout.VERTICAL);
	    	
	    	// Example: height 1280 with density 2.0 takes this branch, case 2: 25 px indent, 25x25
	    	// button, small plus icon, 35 px label, 12 sp text. Height 800 with density 3 fails
	    	// the density test and uses the else branch. A factor matching no case sets no layout
	    	// parameters, icon or text.
	    	if (appCommonClass.kHeightPixels <= 1280 && mScaledDensity <= 2) {
		    	switch (mScaledDensity) {	    	
		    		case 1:
		    			linLayout_Parents.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 0.0f));		
		    	    	linLayout_Parents.setOrientation(LinearLayout.HORIZONTAL);		    	    	
		    	    	linLayout_Parents.setGravity(Gravity.CENTER_VERTICAL);
		    	
		    	    	LinearLayout.LayoutParams layoutParams_SubMargin = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 0.0f);
		    	    	// Margins and sizes in these layout parameters are raw pixels, not
		    	    	// density-independent units.
		    	    	layoutParams_SubMargin.setMargins(35, 0, 0, 0);
		    	    	linLayout_Nodes.setLayoutParams(layoutParams_SubMargin);					    	    	
		    	    	linLayout_Nodes.setOrientation(LinearLayout.VERTICAL);

		    	        LinearLayout.LayoutParams layoutParam_Margin = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, 0.0f);
		    	        layoutParam_Margin.setMargins(5, 0, 5, 0);
		
		    	        imgButton_Operator.setLayoutParams(layoutParam_Margin);
		    	        imgButton_Operator.setBackgroundResource(R.drawable.img_icon_increase_large);
		    	        imgButton_Operator.setVisibility(View.VISIBLE);
		
		    	        // The int constructor argument 0 is the weight; the label fills the
		    	        // header's width at a fixed 40 px height.
		    	        LinearLayout.LayoutParams layoutParams_TextView = new LinearLayout.LayoutParams(MATCH_PARENT, 40, 0);
		    	        
		    	        txtView_Name.setLayoutParams(layoutParams_TextView);
		    	        txtView_Name.setGravity(Gravity.CENTER_VERTICAL);
		    	        txtView_Name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_icon_folder, 0, 0, 0);
		    	        txtView_Name.setText(mNodeData.getTxName());
		    	        // The single-argument setTextSize uses scaled pixels.
		    	        txtView_Name.setTextSize(20);
		    	        txtView_Name.setBackgroundResource(R.drawable.action_item_btn);
		    	    	
		    	    	break;		    		
		    		case 2:
		    			linLayout_Parents.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 0.0f));		
		    	    	linLayout_Parents.setOrientation(LinearLayout.HORIZONTAL);		    	    	
		    	    	linLayout_Parents.setGravity(Gravity.CENTER_VERTICAL);
		    	
		    	    	LinearLayout.LayoutParams layoutParams_SubMargin160 = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 0.0f);
		    	    	layoutParams_SubMargin160.setMargins(25, 0, 0, 0);
		    	    	linLayout_Nodes.setLayoutParams(layoutParams_SubMargin160);					    	    	
		    	    	linLayout_Nodes.setOrientation(LinearLayout.VERTICAL);

		    	        LinearLayout.LayoutParams layoutParam_Margin_160 = new LinearLayout.LayoutParams(25, 25, 0.0f);
		    	        layoutParam_Margin_160.setMargins(5, 0, 5, 0);
		
		    	        imgButton_Operator.setLayoutParams(layoutParam_Margin_160);
		    	        imgButton_Operator.setBackgroundResource(R.drawable.img_icon_increase);
		    	        imgButton_Operator.setVisibility(View.VISIBLE);
		
		    	        LinearLayout.LayoutParams layoutParams_TextView_160 = new LinearLayout.LayoutParams(MATCH_PARENT, 35, 0);
		    	        
		    	        txtView_Name.setLayoutParams(layoutParams_TextView_160);
		    	        txtView_Name.setGravity(Gravity.CENTER_VERTICAL);
		    	        txtView_Name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_icon_folder, 0, 0, 0);
		    	        txtView_Name.setText(mNodeData.getTxName());
		    	        txtView_Name.setTextSize(12);
		    	        txtView_Name.setBackgroundResource(R.drawable.action_item_btn);
		    	    	
		    	    	break;		    		
		        }
		    	
	    	} else {
		    	// Reached when the height exceeds 1280 or the factor exceeds 2, so a dense phone
		    	// and a tall low-density tablet both land here.
		    	switch (mScaledDensity) {			
		    		case 1:
		    			linLayout_Parents.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 0.0f));		
		    	    	linLayout_Parents.setOrientation(LinearLayout.HORIZONTAL);		    	    	
		    	    	linLayout_Parents.setGravity(Gravity.CENTER_VERTICAL);
		    	
		    	    	LinearLayout.LayoutParams layoutParams_SubMargin800 = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 0.0f);
		    	    	layoutParams_SubMargin800.setMargins(35, 0, 0, 0);
		    	    	linLayout_Nodes.setLayoutParams(layoutParams_SubMargin800);					    	    	
		    	    	linLayout_Nodes.setOrientation(LinearLayout.VERTICAL);

		    	        LinearLayout.LayoutParams layoutParam_Margin_800 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, 0.0f);
		    	        layoutParam_Margin_800.setMargins(5, 0, 5, 0);
		
		    	        imgButton_Operator.setLayoutParams(layoutParam_Margin_800);
		    	        imgButton_Operator.setBackgroundResource(R.drawable.img_icon_increase_large);
		    	        imgButton_Operator.setVisibility(View.VISIBLE);
		
		    	        LinearLayout.LayoutParams layoutParams_TextView_800 = new LinearLayout.LayoutParams(MATCH_PARENT, 40, 0);
		    	        
		    	        txtView_Name.setLayoutParams(layoutParams_TextView_800);
		    	        txtView_Name.setGravity(Gravity.CENTER_VERTICAL);
		    	        txtView_Name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_icon_folder_large, 0, 0, 0);
		    	        txtView_Name.setText(mNodeData.getTxName());
		    	        txtView_Name.setTextSize(20);
		    	        txtView_Name.setBackgroundResource(R.drawable.action_item_btn);
		    	    	
		    	    	break;	
		    			
		    		// Factors 2 to 4 share one large layout: for height 1920 and density 3.0 the
		    		// indent is 60 px, the button 60x60 with 10 px side margins, and the label 80
		    		// px tall.
		    		case 2:
		    		case 3:
		    		case 4:
		
		    			linLayout_Parents.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 0.0f));		
		    	    	linLayout_Parents.setOrientation(LinearLayout.HORIZONTAL);		    	    	
		    	    	linLayout_Parents.setGravity(Gravity.CENTER_VERTICAL);
		    	
		    	    	LinearLayout.LayoutParams layoutParams_SubMargin1280 = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 0.0f);
		    	    	layoutParams_SubMargin1280.setMargins(60, 0, 0, 0);
		    	    	linLayout_Nodes.setLayoutParams(layoutParams_SubMargin1280);					    	    	
		    	    	linLayout_Nodes.setOrientation(LinearLayout.VERTICAL);
		
		    	        LinearLayout.LayoutParams layoutParam_Margin_1280 = new LinearLayout.LayoutParams(60, 60, 0.0f);
		    	        layoutParam_Margin_1280.setMargins(10, 0, 10, 0);
		
		    	        imgButton_Operator.setLayoutParams(layoutParam_Margin_1280);
		    	        imgButton_Operator.setBackgroundResource(R.drawable.img_icon_increase_large);
		    	        imgButton_Operator.setVisibility(View.VISIBLE);
		
		    	        LinearLayout.LayoutParams layoutParams_TextView_1280 = new LinearLayout.LayoutParams(MATCH_PARENT, 80, 0);
		    	        
		    	        txtView_Name.setLayoutParams(layoutParams_TextView_1280);
		    	        txtView_Name.setGravity(Gravity.CENTER_VERTICAL);
		    	        txtView_Name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_icon_folder_large, 0, 0, 0);
		    	        txtView_Name.setText(mNodeData.getTxName());
		    	        txtView_Name.setTextSize(20);
		    	        txtView_Name.setBackgroundResource(R.drawable.action_item_btn);
		    	    	
		    			break;
		        }
	    	}   
	    	
	        // The button is added before the label so it sits on the left; the header is added
	        // before the container so children appear beneath it.
	        linLayout_Parents.addView(imgButton_Operator);
	        linLayout_Parents.addView(txtView_Name);
	        addView(linLayout_Parents);
	        addView(linLayout_Nodes);
	        
	        // Sets the plus icon and hides the container, so every new group starts closed until
	        // expand is called.
	        collapse();	        
	    }

	    public boolean isExpanded() {
	        return isExpanded;
	    }

	    public void expand() {
	        isExpanded = true;
	        
	    	// Same screen test as init, so the minus icon comes from the same size family as the
	    	// plus icon chosen there; only case 2 of this branch uses the small icon.
	    	if (appCommonClass.kHeightPixels <= 1280 && mScaledDensity <= 2) {	    	
		    	switch (mScaledDensity) {	    	
		    		case 1:
		    			imgButton_Operator.setBackgroundResource(R.drawable.img_icon_decrease_large);
		    			break;
		    		case 2:
		    			imgButton_Operator.setBackgroundResource(R.drawable.img_icon_decrease);
		    			break;
	    		}
	    	} else {
		    	// Both cases set the same large icon; the split mirrors the layout cases in init.
		    	switch (mScaledDensity) {			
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
	        
	        // Showing the container reveals whatever children the caller has added to it.
	        linLayout_Nodes.setVisibility(View.VISIBLE);
	    }

	    public void collapse() {
	        isExpanded = false;	        
	        
	    	// Mirrors expand, restoring the plus icon from the same size family.
	    	if (appCommonClass.kHeightPixels <= 1280 && mScaledDensity <= 2) {	    	
		    	switch (mScaledDensity) {	    	
		    		case 1:
		    			imgButton_Operator.setBackgroundResource(R.drawable.img_icon_increase_large);
		    			break;
		    		case 2:
		    			imgButton_Operator.setBackgroundResource(R.drawable.img_icon_increase);
		    			break;
	    		}
	    	} else {
		    	switch (mScaledDensity) {			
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
	        // GONE removes the container from layout entirely, so the group's height shrinks to
	        // the header.
	        linLayout_Nodes.setVisibility(View.GONE);
	    }
	    
	    /**
	     * Call after the children are added: init always shows the button, and neither expand nor
	     * collapse changes its visibility. INVISIBLE rather than GONE keeps the button's space, so
	     * leaf labels stay aligned with labels that have a toggle.
	     */
	    public void setOperatorButton() {
	        if (linLayout_Nodes.getChildCount() > 0)
	            imgButton_Operator.setVisibility(View.VISIBLE);
	        else
	        	imgButton_Operator.setVisibility(View.INVISIBLE);
	    }
	    
	    /**
	     * Returns the live container; views added to or removed from it are what expand and
	     * collapse show or hide.
	     */
	    public LinearLayout getSubNodeLayout() {
	        return linLayout_Nodes;
	    }	
	    
}
