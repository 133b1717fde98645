package kr.co.valnero.smartechart.Control.TxTreeControl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * Scrollable tree of NodeGroup and Node rows, built from a flat NodeData list linked by upper ID.
 */
public class TreeView extends ScrollView {

	private Context mContext;
	private int count = 0;
	
	public String ROOT_NODE_UPPERID;
	/**
	 * Read only while rows are built; changing it later leaves existing groups as they are.
	 */
	public boolean mIsExpendViewTree;
	
	public TreeView(Context context) {
		super(context);
		mContext = context;
	    init();
	    defineEventListener();
	}
	
	public TreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	    init();
	    defineEventListener();
	}
	
	private void defineEventListener() {
		
	}
	
	private void init() {
	    
	}
	
	/**
	 * 수가트리 구성
	 * 
	 * @param   rootNodeUpperID	ROOT 노드의 상위 ID
	 * @param   nodes	노드 오브젝트 리스트
	 * @param   patientId	환자번호
	 * @param   chartId	차트번호
	 * @param   patientName	환자명
	 * @param   treatDoctorId	진료의 ID
	 * @param   assistId	어시스트 ID
	 * @return  NONE
	 */	
	public void setNodes(String rootNodeUpperID, ArrayList<NodeData> nodes, String patientId, String chartId, String patientName, String treatDoctorId, String assistId) {

		// A ScrollView holds one direct child, so the old tree is dropped before rebuilding.
		removeAllViews();
		ROOT_NODE_UPPERID = rootNodeUpperID;	
		addSubNodes(ROOT_NODE_UPPERID, nodes, null, patientId, chartId, patientName, treatDoctorId, assistId);
		
	}

	/**
	 * 노드 추가 
	 * 
	 * @param   upperNodeUpperID	ROOT 노드
	 * @param   nodes	노드 오브젝트 리스트
	 * @param   rootNode	조부모 노드
	 * @param   patientId	환자번호
	 * @param   chartId	차트번호
	 * @param   patientName	환자명
	 * @param   treatDoctorId	진료의 ID
	 * @param   assistId	어시스트 ID
	 * @return  NONE
	 */	
	public void addSubNodes(String upperNodeUpperID, ArrayList<NodeData> nodes, NodeGroup rootNode, String patientId, String chartId, String patientName, String treatDoctorId, String assistId) {
		
		boolean isTopLevel = (rootNode == null);
		
		//최상위 장문의 검색
		if (rootNode == null) {
			for (NodeData node : nodes) {
				
				// Top-level nodes are those whose upper ID equals the root ID. ScrollView throws
				// if a second child is added, so the list should hold exactly one.
				if (node.getUpperID().equals(ROOT_NODE_UPPERID)){
					rootNode = new NodeGroup(mContext, node);
					if (mIsExpendViewTree == true) {
						rootNode.expand();
					} else {
						rootNode.collapse();
					}
					
					upperNodeUpperID = node.getTxCode();
					
					addView(rootNode);
				}
			}
		}
						
		if (rootNode == null)
			return;		
		
		LinearLayout pLinLayout_Nodes = rootNode.getSubNodeLayout();
		
		// Rebuilding a group replaces its children instead of appending to them.
		if (pLinLayout_Nodes.getChildCount() > 0)
			pLinLayout_Nodes.removeAllViews();		
		
		for (NodeData node : nodes) {
			
			int nodeCount = pLinLayout_Nodes.getChildCount();
			
			// Upper ID and group code must be non-null. The second test keeps top-level nodes from
			// being nested, even if a code equals the root upper ID.
			if ((node.getUpperID().equals(upperNodeUpperID)) && (!node.getUpperID().equals(ROOT_NODE_UPPERID))){
				
				//Upper Node 하위에 Group Code가 0인경우 수가항목을 트리구조레 만든다.
				if (node.getGroupCd().equals("0")){
					NodeGroup subNode = new NodeGroup(mContext, node);
					
					if (mIsExpendViewTree == true) {
						subNode.expand();
					} else {
						subNode.collapse();
					}
					
					pLinLayout_Nodes.addView(subNode);	
					
					// Recurses on the child's own code, so upper IDs must not form a cycle.
					addSubNodes(node.getTxCode(), nodes, subNode, patientId, chartId, patientName, treatDoctorId, assistId);	
					
					// Runs after the recursion, so the child count is final.
					subNode.setOperatorButton();
					
				//Upper Node 하위에 Group Code가 1인경우 Node 목록으로 구성한다.					
				} else if(node.getGroupCd().equals("1")) {
					Node subNode = new Node(mContext, node, patientId, chartId, patientName, treatDoctorId, assistId);					
					pLinLayout_Nodes.addView(subNode);
				}
				
				int nodeCount_New = pLinLayout_Nodes.getChildCount();
				
				if (nodeCount_New == nodeCount+1) {
					count++;
				}
			}
		}
		
		// Runs after the children are added, as for nested groups.
		if (isTopLevel)
			rootNode.setOperatorButton();
	}
}
