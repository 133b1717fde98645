/*
 * Callback that receives one selected TreatNote object.
 */
package kr.co.valnero.smartechart.Control.InxTreeControl.Interface;

import kr.co.valnero.smartechart.Common.Info.TreatNote;

public interface TreatNoteSelectedInterface {
    void didSelectedTreatNote(TreatNote treatNote);
}
