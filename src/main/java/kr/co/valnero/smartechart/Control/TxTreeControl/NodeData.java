/*
 * Plain holder for one tree entry's key, parent id, codes, group code and display name. Node reads
 * the name, codes and key from it when building a row and its Intent.
 */
package kr.co.valnero.smartechart.Control.TxTreeControl;

/**
 * Data of a node (item) in the Tree.
 *
 * Tree에 표시될 각 node(항목)의 data.
 *
 */
public class NodeData {

	private String txKey;
	private String upperID;
	private String txCode;
	private String txRealCode;
	private String groupCd;	// "0" means a group
	private String txName;

	public String getTxKey() {
		return txKey;
	}

	public void setTxKey(String txKey) {
		this.txKey = txKey;
	}

	public String getUpperID() {
		return upperID;
	}

	public void setUpperID(String upperID) {
		this.upperID = upperID;
	}

	public String getTxCode() {
		return txCode;
	}
	public void setTxCode(String txCode) {
		this.txCode = txCode;
	}
	public String getTxRealCode() {
		return txRealCode;
	}
	public void setTxRealCode(String txRealCode) {
		this.txRealCode = txRealCode;
	}
	public String getGroupCd() {
		return groupCd;
	}
	public void setGroupCd(String groupCd) {
		this.groupCd = groupCd;
	}

	public String getTxName() {
		return txName;
	}
	public void setTxName(String txName) {
		this.txName = txName;
	}

	/**
	 * True only when groupCd equals "0". Calling it before setGroupCd throws NullPointerException,
	 * because groupCd starts null.
	 */
	public boolean isGroup() {

		if(this.groupCd.equals("0"))
			return true;
		else
			return false;
	}
	
}
