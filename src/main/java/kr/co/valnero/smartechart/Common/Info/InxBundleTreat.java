/*
 * Holds the treatment part of a bundle: the department, the action note and the fields JS001 and
 * JS005 through JS008. All are strings that start empty, and the getters return exactly what the
 * setters stored.
 */
package kr.co.valnero.smartechart.Common.Info;

public class InxBundleTreat {
    private String TreatDept;            // 진료과구분
    private String TreatNote;            // 조치내용
    /**
     * JS005 to JS008 are still initialized and exposed like the other fields, even though their
     * comments mark them as unused.
     */
    private String JS005;                // 미사용(대한치과의사협회)
    private String JS006;                // 미사용(대한치과의사협회)
    private String JS007;                // 미사용(대한치과의사협회)
    private String JS008;                // 미사용(대한치과의사협회)
    private String JS001;                // 상병차수 : 1 invisible

    public InxBundleTreat() {
        initialize();
    }

    private void initialize() {
        TreatDept = "";
        TreatNote = "";
        JS005 = "";
        JS006 = "";
        JS007 = "";
        JS008 = "";
        JS001 = "";
    }

    public String getTreatDept() {
        return TreatDept;
    }
    public void setTreatDept(String strValue) {
        TreatDept = strValue;
    }

    public String getTreatNote() {
        return TreatNote;
    }
    public void setTreatNote(String strValue) {
        TreatNote = strValue;
    }

    public String getJS005() {
        return JS005;
    }
    public void setJS005(String strValue) {
        JS005 = strValue;
    }

    public String getJS006() {
        return JS006;
    }
    public void setJS006(String strValue) { JS006 = strValue; }

    public String getJS007() {
        return JS007;
    }
    public void setJS007(String strValue) { JS007 = strValue; }

    public String getJS008() {
        return JS008;
    }
    public void setJS008(String strValue) { JS008 = strValue; }

    public String getJS001() {
        return JS001;
    }
    /**
     * Stored as given; the only default is the empty string set by initialize.
     */
    public void setJS001(String strValue) {
        JS001 = strValue;
    }

}
