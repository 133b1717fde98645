package kr.co.valnero.smartechart.Common.Info;

/**
 * An assistant (staff member). checked marks the ones picked in the AssistList popup.
 * Text fields start as "".
 */
public class Assist {

    private String code;        // 어시스트 아이디
    private String codeName;    // 어시스트 이름
    private boolean checked;    // 선택 여부

    public Assist() {
        initialize();
    }

    private void initialize() {
        code = "";
        codeName = "";
        checked = false;
    }

    public String getCode() {
        return code;
    }
    public void setCode(String value) {
        code = value;
    }

    public String getCodeName() {
        return codeName;
    }
    public void setCodeName(String value) {
        codeName = value;
    }

    public boolean getChecked() {
        return checked;
    }
    public void setChecked(boolean value) {
        checked = value;
    }
}
