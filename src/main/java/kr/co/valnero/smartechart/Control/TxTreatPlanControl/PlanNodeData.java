/*
 * Holds one entry of a treatment-plan tree as plain strings: key, parent ID, node ID, real code,
 * group code, name and price. The tree view links entries by matching a child's upper ID to a
 * parent's tx code, and treats an entry with an empty real code as a folder.
 */
package kr.co.valnero.smartechart.Control.TxTreatPlanControl;

public class PlanNodeData
{
	private String txKey;			//TXKEY
	private String upperID;			//0 : root
	private String txCode;			//NODE ID
	private String txRealCode;      //TXCODE
	private String groupCd;         //0 : Root
	private String txName;
	private String price;

	public PlanNodeData() { }

	public String getTxKey() { return txKey; }

	public void setTxKey(String txKey) { this.txKey = txKey; }

	public String getUpperID() { return upperID; }

	public void setUpperID(String upperID) { this.upperID = upperID; }

	public String getTxCode() { return txCode; }

	public void setTxCode(String txCode) { this.txCode = txCode; }

	public String getTxRealCode() { return txRealCode; }

	public void setTxRealCode(String txRealCode) { this.txRealCode = txRealCode; }

	public String getGroupCd() { return groupCd; }

	public void setGroupCd(String groupCd) { this.groupCd = groupCd; }

	public String getTxName() { return txName; }

	public void setTxName(String txName) { this.txName = txName; }

	public String getPrice() { return price; }

	public void setPrice(String price) { this.price = price; }

	/**
	 * Returns true only when the group code is exactly "0". The group code must be set first,
	 * because a null group code throws a NullPointerException here.
	 */
	public boolean isGroup()
	{
		if(groupCd.equals("0"))
			return true;

		return false;
	}
}
