package kr.co.valnero.smartechart.Control.TxTreeControl;

/**
 * Callback for choosing an entry from an ADA memo list.
 */
public interface TxADAMemoSelectInterface {

	/**
	 * Receives the chosen code and its cost as an int.
	 */
	public void didSelectedADAMemo(String pADACodeNo, int pADACost);
	public void didCloseADAMemoList();
}
