/*
 * Callback contract passing a text box identifier string and the chosen TxEtcCode.
 */
package kr.co.valnero.smartechart.Tx.Interface;

import kr.co.valnero.smartechart.Common.Info.TxEtcCode;

public interface TxEtcCodeSelectedInterface {
    public void didSelectedTxEtcCode(String txtBox, TxEtcCode selectedEtcCode);
}
