package kr.co.valnero.smartechart.Common.Info;

/**
 * A doctor of the clinic, read at login. checked marks the doctors whose waiting patients are
 * shown; check() flips it, like SettingData.check().
 */
public class Doctor {

    private String doctorId;    // 의사 아이디
    private String name;        // 의사 이름
    private boolean checked;    // 선택 여부

    public Doctor() {
        initialize();
    }

    private void initialize() {
        doctorId = "";
        name = "";
        checked = false;
    }

    public boolean isChecked() {
        return checked;
    }

    public void check() {
        checked = !checked;
    }

    public String getDoctorId() {
        return doctorId;
    }
    public void setDoctorId(String value) {
        doctorId = value;
    }

    public String getName() {
        return name;
    }
    public void setName(String value) {
        name = value;
    }
}
