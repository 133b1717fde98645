/*
 * Pairs a doctor ID string with a boolean alert flag, starting as empty and false.
 */
package kr.co.valnero.smartechart.Common.Info;

public class TreatConfirmAlertMessage {
    private String doctorID;
    private boolean alertYN;

    public TreatConfirmAlertMessage()
    {
        initialize();
    }

    private void initialize()
    {
        doctorID = "";
        alertYN = false;
    }

    /**
     * Sets doctorID to null rather than empty, so getDoctorID returns null after this call.
     */
    public void desyroy()
    {
        doctorID = null;
        alertYN = false;
    }

    public String getDoctorID() {
        return doctorID;
    }

    public void setDoctorID(String doctorID) {
        this.doctorID = doctorID;
    }

    public boolean getAlertYN() {
        return alertYN;
    }

    public void setAlertYN(boolean alertYN) {
        this.alertYN = alertYN;
    }


}
