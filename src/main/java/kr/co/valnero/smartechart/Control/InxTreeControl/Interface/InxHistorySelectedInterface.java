/*
 * Callback that receives one selected InxHistory object from whatever reports the selection.
 */
package kr.co.valnero.smartechart.Control.InxTreeControl.Interface;

import kr.co.valnero.smartechart.Common.Info.InxHistory;

public interface InxHistorySelectedInterface {
    void didSelectedInxHistory(InxHistory inxHistory);
}
