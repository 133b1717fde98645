/*
 * Callback that receives the InxTreatDoctor object chosen by a selection source.
 */
package kr.co.valnero.smartechart.Control.InxTreeControl.Interface;

import kr.co.valnero.smartechart.Common.Info.InxTreatDoctor;

public interface InxTreatDoctorSelectedInterface {
    void didSelectedTreatDoctor(InxTreatDoctor treatDoctor);
}
