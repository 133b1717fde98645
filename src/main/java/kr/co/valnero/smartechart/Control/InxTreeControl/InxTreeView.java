/*
 * Scrolling tree that turns a flat list of InxNodeData into nested InxNodeGroup and InxNode views.
 * setNodes clears the view and records the root's upper ID; addSubNodes then finds the root, adds
 * it here and recursively fills each group's container with entries whose upper ID equals that
 * group's ID.
 */
package kr.co.valnero.smartechart.Control.InxTreeControl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

public class InxTreeView extends ScrollView
{
	private Context mContext;
	private LinearLayout mlinearlayout;
	private int count = 0;
	/**
	 * Entries with this upper ID become roots and are never matched as children.
	 */
	public String ROOT_NODE_UPPERID;
	public boolean mIsExpendViewTree;

	public InxTreeView(Context con)
	{
		super(con);
		this.mContext = con;
		init();
		defineEventListener();
	}


	public InxTreeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.mContext = context;
		init();
		defineEventListener();
	}


	private void defineEventListener()
	{
	}


	/**
	 * 초기화
	 */
	private void init()
	{
	}


	/**
	 * Node 및 SubNodes를 set
	 * @param upperCheckItem // 상위 그룹 ID
	 * @param nodeDatas      // 동일 그룹의 Node Data(InxNodeData)
	 */
	public void setNodes(String upperCheckItem, ArrayList<InxNodeData> nodeDatas)
	{
		// Clearing first makes a second setNodes call replace the tree rather than add to it.
		removeAllViews();
		ROOT_NODE_UPPERID = upperCheckItem;
		addSubNodes(ROOT_NODE_UPPERID, nodeDatas, null);
	}


	/**
	 * 해당 노드의 SubNode 추가 - 재귀 함수(Recursive Function)
	 * @param groupId        // 상위 노드의 그룹 아이디
	 * @param nodeDatas      // 동일 그룹의 Node Data(NodeData)
	 * @param parentNode     // 상위 Node Group
	 */
	public void addSubNodes(String groupId, ArrayList<InxNodeData> nodeDatas, InxNodeGroup parentNode)
	{
		if (parentNode == null)
		{
			// Root Node
			for (InxNodeData nodeData : nodeDatas)
			{
				// When several entries match, parentNode and groupId end up holding the last one,
				// whose ID drives the child pass below.
				if (nodeData.getUpperGroupID().equals(ROOT_NODE_UPPERID))
				{
					parentNode = new InxNodeGroup(mContext, mlinearlayout, nodeData);
					// Only the root follows mIsExpendViewTree; nested groups keep the collapsed
					// state their constructor sets.
					if(mIsExpendViewTree)
					{
						parentNode.expand();
					}
					else
					{
						parentNode.collapse();
					}
					groupId = nodeData.getGroupID();
					this.addView(parentNode);
				}
			}
			// 루트 노드가 없으면 추가할 SubNode도 없음
			if (parentNode == null)
			{
				return;
			}
		}
		LinearLayout parentLayout = parentNode.getSubNodeLayout();
		if (parentLayout.getChildCount() > 0)
		{
			parentLayout.removeAllViews();
		}
		for (InxNodeData nodeData : nodeDatas)
		{
			int startSize = parentLayout.getChildCount();
			// Group IDs must form a tree without cycles, since each matching group recurses on its
			// own ID.
			if (nodeData.getUpperGroupID().equals(groupId) && !nodeData.getUpperGroupID().equals(ROOT_NODE_UPPERID))
			{
				if (nodeData.getGroupDiv().equals("2"))
				{
					parentNode = new InxNodeGroup(mContext, mlinearlayout, nodeData);
					parentLayout.addView(parentNode);
					addSubNodes(nodeData.getGroupID(), nodeDatas, parentNode);
					// Runs after the recursion so the child count covers this group's entries.
					parentNode.setOperatorButton();
				}
				else if (nodeData.getGroupDiv().equals("3"))
				{
					InxNode nodeContents = new InxNode(mContext, mlinearlayout, nodeData);
					parentLayout.addView(nodeContents);
				}
				int endSize = parentLayout.getChildCount();
				if (endSize == startSize + 1)
					count++;
			}
		}
	}
}
