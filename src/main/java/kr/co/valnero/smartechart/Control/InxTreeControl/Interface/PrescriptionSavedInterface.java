/*
 * Callback that delivers a whole list of Prescription objects in a single call.
 */
package kr.co.valnero.smartechart.Control.InxTreeControl.Interface;

import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.Info.Prescription;

public interface PrescriptionSavedInterface {
    void didSavedPrescription(ArrayList<Prescription> prescription);
}
