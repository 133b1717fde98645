/*
 * Callback that receives a chosen InxEtcCode; InxEtcCodeList implements it and passes each call on
 * to its Context.
 */
package kr.co.valnero.smartechart.Control.InxTreeControl.Interface;

import kr.co.valnero.smartechart.Common.Info.InxEtcCode;

public interface InxEtcCodeSelectedInterface {
    void didSelectedInxEtcCode(InxEtcCode inxEtcCode);
}
