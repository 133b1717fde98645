package kr.co.valnero.smartechart.Control.TxTreeControl;

/**
 * Callback for choosing an entry from an ADA memo list.
 */
public interface TxADAMemoSelectInterface {

	/**
	 * Receives the edited memo and the position of its master row.
	 */
	public void didSelectedADAMemo(String memo, int position);
	public void didCloseADAMemoList();
}
