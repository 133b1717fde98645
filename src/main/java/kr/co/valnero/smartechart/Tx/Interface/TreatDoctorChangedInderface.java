/*
 * Callback contract that hands one TreatDoctor to the implementer as a change.
 */
package kr.co.valnero.smartechart.Tx.Interface;

import kr.co.valnero.smartechart.Common.Info.TreatDoctor;

public interface TreatDoctorChangedInderface {
    public void didChangedTreatDoctor(TreatDoctor selectedDoctor);
}
