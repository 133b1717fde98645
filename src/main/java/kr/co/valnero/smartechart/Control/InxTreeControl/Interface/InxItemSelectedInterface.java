/*
 * Callback that receives a selected InxItem together with a String tag given by the caller.
 */
package kr.co.valnero.smartechart.Control.InxTreeControl.Interface;

import kr.co.valnero.smartechart.Common.Info.InxItem;

public interface InxItemSelectedInterface {
    void didSelectedInxItem(InxItem inxItem, String tag);
}
