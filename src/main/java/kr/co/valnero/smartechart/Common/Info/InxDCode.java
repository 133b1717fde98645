/*
 * Describes one diagnosis entry linked to a claim record. It holds eight strings: claim id,
 * diagnosis code and kind, order number, claim round, action letter, name and incompleteness code.
 * All start empty and are stored and returned unchanged.
 */
package kr.co.valnero.smartechart.Common.Info;

public class InxDCode {
    private String InxTreatId;              // 청구 테이블 아이디
    private String DCode;                   // 상병 코드
    private String DiseaseKind;             // 상병 분류
    private String Num;                     // 순번 1~N
    private String Seq;                     // 청구차수 1~N
    /**
     * Its comment says it holds one of A, U or D, but the setter accepts any string, so callers
     * must keep it to those letters.
     */
    private String AUD;                     // Action (A,U,D) 1
    private String CodeName;                // 상병명
    /**
     * Its comment lists codes "0" to "3". The empty default matches none of them.
     */
    private String IncompleteCode;          // 결측상병여부 : 0:정상, 1:결측상병, 2:주상병 미지정, 3:주상병 보험과 다름

    public InxDCode() {
        initialize();
    }

    private void initialize() {
        InxTreatId = "";
        DCode = "";
        DiseaseKind = "";
        Num = "";
        Seq = "";
        AUD = "";
        CodeName = "";
        IncompleteCode = "";
    }

    public String getInxTreatId() {
        return InxTreatId;
    }
    public void setInxTreatId(String strValue) {
        InxTreatId = strValue;
    }

    public String getDCode() {
        return DCode;
    }
    public void setDCode(String strValue) {
        DCode = strValue;
    }

    public String getDiseaseKind() {
        return DiseaseKind;
    }
    public void setDiseaseKind(String strValue) {
        DiseaseKind = strValue;
    }

    public String getNum() {
        return Num;
    }
    public void setNum(String strValue) {
        Num = strValue;
    }

    public String getSeq() {
        return Seq;
    }
    public void setSeq(String strValue) {
        Seq = strValue;
    }

    public String getAUD() {
        return AUD;
    }
    public void setAUD(String strValue) {
        AUD = strValue;
    }

    public String getCodeName() {
        return CodeName;
    }
    public void setCodeName(String strValue) {
        CodeName = strValue;
    }

    public String getIncompleteCode() {
        return IncompleteCode;
    }
    public void setIncompleteCode(String strValue) {
        IncompleteCode = strValue;
    }
}
