package kr.co.valnero.smartechart.Common.Info;

/**
 * The treating doctor (진료의) chosen in the chart.
 * Text fields start as "".
 */
public class TreatDoctor {

    private String code;        // 의사 아이디
    private String codeName;    // 의사 이름

    public TreatDoctor() {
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
