/*
 * Callback contract that passes a patient ID string and name string.
 */
package kr.co.valnero.smartechart.Tx.Interface;

public interface PatientChangedInterface {
    public void didChangdPatient(String strID, String strName);
}
