/*
 * Holds one special-note entry tied to a claim record and a fee code. Its seven strings are claim
 * id, fee code, note code, note text, list index, order number and action letter. All start empty
 * and are returned exactly as set.
 */
package kr.co.valnero.smartechart.Common.Info;

public class InxParticular {
    private String InxTreatId;              // 청구 테이블 아이디
    private String ItemsCode;               // 수가 코드
    private String PCode;                   // 특정 코드
    private String PNote;                   // 특정 비고
    private String ListIndex;               // 항목 순번
    private String Num;                     // 순번 1~N
    /**
     * As in InxDCode, its comment says A, U or D, but nothing here enforces that.
     */
    private String AUD;                     // Action (A,U,D) 1

    public InxParticular() {
        initialize();
    }

    private void initialize() {
        InxTreatId = "";
        ItemsCode = "";
        PCode = "";
        PNote = "";
        // ListIndex and Num hold numbers as strings, so sorting them as text would put "10" before
        // "2".
        ListIndex = "";
        Num = "";
        AUD = "";
    }

    public String getInxTreatId() {
        return InxTreatId;
    }
    public void setInxTreatId(String strValue) {
        InxTreatId = strValue;
    }

    public String getItemsCode() {
        return ItemsCode;
    }
    public void setItemsCode(String strValue) {
        ItemsCode = strValue;
    }

    public String getPCode() {
        return PCode;
    }
    public void setPCode(String strValue) {
        PCode = strValue;
    }

    public String getPNote() {
        return PNote;
    }
    public void setPNote(String strValue) {
        PNote = strValue;
    }

    public String getListIndex() {
        return ListIndex;
    }
    public void setListIndex(String strValue) {
        ListIndex = strValue;
    }

    public String getNum() {
        return Num;
    }
    public void setNum(String strValue) {
        Num = strValue;
    }

    public String getAUD() {
        return AUD;
    }
    public void setAUD(String strValue) {
        AUD = strValue;
    }
}
