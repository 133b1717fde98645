/*
 * Holds one row of a patient's treatment history as eleven strings: date with round, order number,
 * treatment kind, tooth number, name, code, note, prescription and three money amounts. Every
 * field starts empty, and the getters return what the setters stored, with no parsing of dates or
 * amounts.
 */
package kr.co.valnero.smartechart.Common.Info;

public class InxHistory {
    /**
     * Its comment gives ten characters: eight date digits, then two round digits at zero-based
     * positions 8 and 9.
     */
    private String TreatDate;        // 진료일 (일자+ 차수)                YYYYMMDDXX
    private String Num;            // 순번 : 1~N
    /**
     * Stored as text; the setter does not limit it to 1, 2 or 3.
     */
    private String TreatDiv;         // 진료 구분                        1- 치료, 2-상병, 3-수술
    /**
     * Holds the two-digit form already converted; this class does no mapping from a treatment
     * number.
     */
    private String ToothNumber;      // 치아번호                           (TreatNo 1-> 00, 2-> 01)
    private String TreatName;        // 진료 상세 명칭
    private String DCode;            // 코드 설명
    private String TreatNote;        // 조치 내용
    private String Pres;            // 처방 비고 …
    /**
     * The amounts start empty, not "0", so code that adds or parses them must handle the empty
     * case.
     */
    private String SelfFee;       // 본인 부담금
    private String ReceiptPrice;  // 총 청구 금액
    private String TotalPrice;    // 비급여 금액


    public InxHistory() {
        initialize();
    }

    private void initialize() {
        TreatDate = "";
        Num = "";
        TreatDiv = "";
        ToothNumber = "";
        TreatName = "";
        DCode = "";
        TreatNote = "";
        Pres = "";
        SelfFee = "";
        ReceiptPrice = "";
        TotalPrice = "";
    }

    public String getTreatDate() {
        return TreatDate;
    }
    public void setTreatDate(String strValue) {
        TreatDate = strValue;
    }

    public String getNum() {
        return Num;
    }
    public void setNum(String strValue) {
        Num = strValue;
    }

    public String getTreatDiv() {
        return TreatDiv;
    }
    public void setTreatDiv(String strValue) {
        TreatDiv = strValue;
    }

    public String getToothNumber() {
        return ToothNumber;
    }
    public void setToothNumber(String strValue) {
        ToothNumber = strValue;
    }

    public String getTreatName() {
        return TreatName;
    }
    public void setTreatName(String strValue) {
        TreatName = strValue;
    }

    public String getDCode() {
        return DCode;
    }
    public void setDCode(String strValue) {
        DCode = strValue;
    }

    public String getTreatNote() {
        return TreatNote;
    }
    public void setTreatNote(String strValue) {
        TreatNote = strValue;
    }

    public String getPres() {
        return Pres;
    }
    public void setPres(String strValue) {
        Pres = strValue;
    }

    public String getSelfFee() {
        return SelfFee;
    }
    public void setSelfFee(String strValue) {
        SelfFee = strValue;
    }

    public String getReceiptPrice() {
        return ReceiptPrice;
    }
    public void setReceiptPrice(String strValue) {
        ReceiptPrice = strValue;
    }

    public String getTotalPrice() {
        return TotalPrice;
    }
    public void setTotalPrice(String strValue) {
        TotalPrice = strValue;
    }
}
