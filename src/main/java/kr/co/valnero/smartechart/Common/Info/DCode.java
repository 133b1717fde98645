package kr.co.valnero.smartechart.Common.Info;

/**
 * A disease (상병) code picked in the DCodeList popup.
 * Text fields start as "".
 */
public class DCode {

    private String code;        // 상병 코드
    private String codeName;    // 상병명

    public DCode() {
        initialize();
    }

    private void initialize() {
        code = "";
        codeName = "";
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
}
