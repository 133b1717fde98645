/*
 * Callback contract that hands one chosen TreatSet to the implementer.
 */
package kr.co.valnero.smartechart.Tx.Interface;

import kr.co.valnero.smartechart.Common.Info.TreatSet;

public interface TreatSetSelectedInterface {
    public void didSelectedTreatSet(TreatSet selectedSet);
}
