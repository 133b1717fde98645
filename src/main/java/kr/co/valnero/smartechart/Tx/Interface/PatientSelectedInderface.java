package kr.co.valnero.smartechart.Tx.Interface;

/**
 * Reports a picked patient by patient, chart, visit and doctor ID.
 */
public interface PatientSelectedInderface {
    public void didSelectedPatient(String patientId, String chartId, String visitId, String doctorId);
}
