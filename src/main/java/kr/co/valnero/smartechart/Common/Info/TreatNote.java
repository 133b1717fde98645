package kr.co.valnero.smartechart.Common.Info;

/**
 * A treatment note phrase (TreatNoteList).
 * Text fields start as "".
 */
public class TreatNote {

    private String code;        // 코드
    private String codeName;    // 내용

    public TreatNote() {
        initialize();
    }

    private void initialize() {
        code = "";
        codeName = "";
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
