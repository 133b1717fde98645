package kr.co.valnero.smartechart.Tx.Interface;

/**
 * Reports a picked patient with sex and birth strings as given.
 */
public interface PatientSelectedInderface {
    public void didSelectedPatient(String strID, String strName, String strSex, String strBirth);
}
