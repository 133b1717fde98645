/*
 * Callbacks reporting a selected master row index or detail row code and name.
 */
package kr.co.valnero.smartechart.Control.TxTreeControl;

public interface TxTreeSelectInterface {

	public void didSelectedMasterRow(int idx);
	public void didSelectedDetailRow(String code, String name);
}
