/*
 * Callback that receives one selected TreatDept object.
 */
package kr.co.valnero.smartechart.Control.InxTreeControl.Interface;

import kr.co.valnero.smartechart.Common.Info.TreatDept;

public interface TreatDeptSelectedInterface {
    void didSelectedTreatDept(TreatDept treatDept);
}
