/*
 * Callbacks about one InxTreatment: the first reports its deletion, and the other two pass a new
 * count (a double) or a new price (a String).
 */
package kr.co.valnero.smartechart.Control.InxTreeControl.Interface;

import kr.co.valnero.smartechart.Common.Info.InxTreatment;

public interface InxTreatmentDeletedInterface {
    void didDeletedInxTreatment(InxTreatment treatment);
    void didChangedInxTreatmentCnt(InxTreatment treatment, double cnt);
    void didChangedInxTreatmentPrice(InxTreatment treatment, String price);
}
