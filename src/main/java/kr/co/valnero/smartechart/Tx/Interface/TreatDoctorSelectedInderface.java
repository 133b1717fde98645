/*
 * Callback contract that hands one chosen TreatDoctor to the implementer.
 */
package kr.co.valnero.smartechart.Tx.Interface;

import kr.co.valnero.smartechart.Common.Info.TreatDoctor;

public interface TreatDoctorSelectedInderface {
    public void didSelectedTreatDoctor(TreatDoctor selectedDoctor);
}
