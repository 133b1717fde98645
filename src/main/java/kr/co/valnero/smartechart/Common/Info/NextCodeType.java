package kr.co.valnero.smartechart.Common.Info;

/**
 * A kind of next-visit phrase (NextCodeTypeList popup).
 * Text fields start as "".
 */
public class NextCodeType {

    private String code;        // 코드
    private String codeName;    // 코드명

    public NextCodeType() {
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
