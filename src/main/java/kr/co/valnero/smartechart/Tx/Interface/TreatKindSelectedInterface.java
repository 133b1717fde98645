/*
 * Callback contract that hands one chosen treat kind as SettingData.
 */
package kr.co.valnero.smartechart.Tx.Interface;

import kr.co.valnero.smartechart.Common.Info.SettingData;

public interface TreatKindSelectedInterface {
    public void didSelectedTreatKind(SettingData treatKind);
}
