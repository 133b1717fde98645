package kr.co.valnero.smartechart.Common.Info;

/**
 * A treating doctor for insurance claims; the dates are text compared with compareTo.
 * Text fields start as "".
 */
public class InxTreatDoctor {

    private String enterDate;     // 입사일
    private String retireDate;    // 퇴사일
    private String code;          // 의사 코드
    private String codeName;      // 의사 이름

    public InxTreatDoctor() {
        initialize();
    }

    private void initialize() {
        enterDate = "";
        retireDate = "";
        code = "";
        codeName = "";
    }

    public String getEnterDate() {
        return enterDate;
    }
    public void setEnterDate(String value) {
        enterDate = value;
    }

    public String getRetireDate() {
        return retireDate;
    }
    public void setRetireDate(String value) {
        retireDate = value;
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
