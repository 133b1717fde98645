package kr.co.valnero.smartechart.Common.Info;

/**
 * An extra code for pictures and treatment plans (TxEtcCodeView).
 * Text fields start as "".
 */
public class TxEtcCode {

    private String code;        // 코드
    private String codeName;    // 코드명

    public TxEtcCode() {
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
