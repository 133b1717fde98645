/*
 * Holds one selected treatment row as plain strings. The constructor runs initialize(), so every
 * getter returns "" rather than null until its setter is called.
 */
package kr.co.valnero.smartechart.Common.Info;

/**
 * A selected treatment (TxSelectMasterRow). cnt is a number as text; detailCode and detailName are
 * delimited lists.
 * Text fields start as "".
 */
public class TxSelectMaster {

    private String txCode;        // 처치 코드
    private String txName;        // 처치명
    private String cnt;           // 수량
    private String price;         // 금액
    private String memo;          // 메모
    /**
     * Both detail lists are stored as single strings; nothing here splits them or checks that
     * names and codes have the same number of entries.
     */
    private String detailName;    // 상세 이름들
    private String C39;           // C39
    private String detailCode;    // 상세 코드들
    private String ordNo;         // 순서
    private String valid;         // 유효 여부
    private String txMemo;        // 처치 메모

    /**
     * initialize() is the only place defaults are set, so a field added later must be set there
     * too or it will start as null.
     */
    public TxSelectMaster() {
        initialize();
    }

    private void initialize() {
        txCode = "";
        txName = "";
        cnt = "";
        price = "";
        memo = "";
        detailName = "";
        C39 = "";
        detailCode = "";
        ordNo = "";
        valid = "";
        txMemo = "";
    }

    public String getTxCode() {
        return txCode;
    }
    /**
     * Setters store the value as given, null included, so once a setter has run the "" default no
     * longer holds.
     */
    public void setTxCode(String value) {
        txCode = value;
    }

    public String getTxName() {
        return txName;
    }
    public void setTxName(String value) {
        txName = value;
    }

    public String getCnt() {
        return cnt;
    }
    public void setCnt(String value) {
        cnt = value;
    }

    public void setPrice(String value) {
        price = value;
    }

    public String getMemo() {
        return memo;
    }
    public void setMemo(String value) {
        memo = value;
    }

    public String getDetailName() {
        return detailName;
    }
    public void setDetailName(String value) {
        detailName = value;
    }

    public String getC39() {
        return C39;
    }
    public void setC39(String value) {
        C39 = value;
    }

    public String getDetailCode() {
        return detailCode;
    }
    public void setDetailCode(String value) {
        detailCode = value;
    }

    public void setOrdNo(String value) {
        ordNo = value;
    }

    public void setValid(String value) {
        valid = value;
    }

    public String getTxMemo() {
        return txMemo;
    }
    public void setTxMemo(String value) {
        txMemo = value;
    }
}
