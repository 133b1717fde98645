/*
 * Callback that receives the InxNodeData object passed in when a node selection is reported.
 */
package kr.co.valnero.smartechart.Control.InxTreeControl.Interface;

import kr.co.valnero.smartechart.Control.InxTreeControl.InxNodeData;

public interface InxNodeSelectedInterface {
    void didSelectedInxNode(InxNodeData inxNodeData);
}
