/*
 * Callback that receives a chosen DCode; DCodeList implements it and passes each call on to its
 * Context.
 */
package kr.co.valnero.smartechart.Control.InxTreeControl.Interface;

import kr.co.valnero.smartechart.Common.Info.DCode;

public interface DCodeSelectedInterface {
    void didSelectedDCode(DCode dCode);
}
