package kr.co.valnero.smartechart.Common.Info;

/**
 * An extra code of the insurance (Inx) tree; gubun tells the kind (T, U, D, F, M).
 * Text fields start as "".
 */
public class InxEtcCode {

    private String code;        // 코드
    private String codeName;    // 코드명
    private String desc1;       // 설명
    private String gubun;       // 구분

    public InxEtcCode() {
        initialize();
    }

    private void initialize() {
        code = "";
        codeName = "";
        desc1 = "";
        gubun = "";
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

    public void setDesc1(String value) {
        desc1 = value;
    }

    public String getGubun() {
        return gubun;
    }
    public void setGubun(String value) {
        gubun = value;
    }
}
