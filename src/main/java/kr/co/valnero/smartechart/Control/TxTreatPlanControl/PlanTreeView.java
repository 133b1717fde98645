/*
 * Shows the treatment plan as a scrollable tree built from a flat list of entries. setNodes clears
 * the view and starts addSubNodes, which creates an expanded synthetic root folder with a fixed
 * label. addSubNodes then recursively scans the list: entries whose upper ID equals the current
 * parent's code become folders (empty real code, recursed into) or leaf rows (non-empty real
 * code). The doctor ID is passed unchanged to every leaf.
 */
package kr.co.valnero.smartechart.Control.TxTreatPlanControl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

public class PlanTreeView extends ScrollView
{
	private Context mContext;

	/**
	 * Set by setNodes and used as both the code and the upper ID of the synthetic root.
	 */
	public String ROOT_NODE_UPPERID;
	public boolean mIsExpendViewTree;

	private int count = 0;

	public PlanTreeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		mContext = context;
		init();
		defineEventListener();
	}

	public PlanTreeView(Context context)
	{
		super(context);

		mContext = context;
		init();
		defineEventListener();
	}

	private void init()
	{
	}

	private void defineEventListener() {}

	public void setNodes(String rootUpperID, ArrayList<PlanNodeData> nodes, String treatDoctorId)
	{
		// A ScrollView holds one direct child, so the old root group must be removed before a new
		// one is added.
		this.removeAllViews();

		ROOT_NODE_UPPERID = rootUpperID;
		addSubNodes(ROOT_NODE_UPPERID, nodes, null, treatDoctorId);

	}

	public void addSubNodes(String upperid, ArrayList<PlanNodeData> nodes, PlanNodeGroup node, String treatDoctorId)
	{
		// A null group means start from the top. The synthetic root has an empty real code, so it
		// acts as a folder, and the scan below looks for entries whose upper ID is the root ID.
		if( node == null )
		{
			PlanNodeData nodeData = new PlanNodeData();
			nodeData.setTxCode(ROOT_NODE_UPPERID);
			nodeData.setUpperID(ROOT_NODE_UPPERID);
			nodeData.setTxName("진료내용");
			nodeData.setTxRealCode("");
			nodeData.setPrice("");
			node = new PlanNodeGroup(mContext, nodeData);
			node.expand();
			this.addView(node);
			upperid = ROOT_NODE_UPPERID;
		}

		if( node == null )
			return;

		LinearLayout subNodeLayout = node.getSubNodeLayout();

		if( subNodeLayout.getChildCount() > 0 )
			subNodeLayout.removeAllViews();

		// Every folder scans the whole list, so n folders cost about n² comparisons, and siblings
		// keep their list order. Parent links must form a tree: a cycle of codes makes the
		// recursion never end.
		for( PlanNodeData nodeData : nodes )	//카운트 맞추기
		{
			int sub_count = subNodeLayout.getChildCount();
			// Each entry needs a non-null upper ID and real code, or equals throws a
			// NullPointerException.
			if( nodeData.getUpperID().equals(upperid) )
			{
				if( nodeData.getTxRealCode().equals("") )
				{
					// The subfolder is added and expanded before recursing, so its children land
					// in its container. setOperatorButton runs afterward, once it can see how many
					// children there are.
					PlanNodeGroup subnode = new PlanNodeGroup(mContext, nodeData);
					subnode.expand();
					subNodeLayout.addView(subnode);
					addSubNodes( nodeData.getTxCode(), nodes, subnode, treatDoctorId);
					subnode.setOperatorButton();
				}
				else if( !nodeData.getTxRealCode().equals("") )
				{
					PlanNode planNode = new PlanNode(mContext, nodeData, treatDoctorId); //Child Node
					subNodeLayout.addView(planNode);
				}
				// sub_count is the child count taken before this entry plus one, so the check
				// holds when exactly one view was added for the entry.
				sub_count = sub_count + 1;
				if(subNodeLayout.getChildCount() == sub_count)
					count = count + 1;
			}
		}

	}

}
