/*
 * Callback contract that hands one chosen SaveFail record to the implementer.
 */
package kr.co.valnero.smartechart.Tx.Interface;

import kr.co.valnero.smartechart.Common.Info.SaveFail;

public interface SaveFailSelectedInderface {
    public void didSelectedSaveFail(SaveFail selectedSaveFail);
}
