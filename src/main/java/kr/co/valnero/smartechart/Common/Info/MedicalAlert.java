package kr.co.valnero.smartechart.Common.Info;

/**
 * A medical alert of the patient. AUD is the row state: N no stored record yet, "" stored, A to be
 * added, U to be updated.
 * Text fields start as "".
 */
public class MedicalAlert {

    private String alert;       // 경고 내용
    private String remark;      // 비고
    private boolean checked;    // 체크 여부
    private String AUD;         // Action (N, A, U)
    private String alertID;     // 경고 아이디

    public MedicalAlert() {
        initialize();
    }

    private void initialize() {
        alert = "";
        remark = "";
        checked = false;
        AUD = "";
        alertID = "";
    }

    public String getAlert() {
        return alert;
    }
    public void setAlert(String value) {
        alert = value;
    }

    public String getRemark() {
        return remark;
    }
    public void setRemark(String value) {
        remark = value;
    }

    public boolean getChecked() {
        return checked;
    }
    public void setChecked(boolean value) {
        checked = value;
    }

    public String getAUD() {
        return AUD;
    }
    public void setAUD(String value) {
        AUD = value;
    }

    public String getAlertID() {
        return alertID;
    }
    public void setAlertID(String value) {
        alertID = value;
    }
}
