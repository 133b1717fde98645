package kr.co.valnero.smartechart.Common.Info;

/**
 * A detail row of a selected treatment (TxSelectDetailRow); cnt is a number as text.
 * Text fields start as "".
 */
public class TxSelectDetail {

    private String cnt;       // 수량
    private String txCode;    // 처치 코드
    private String txName;    // 처치명
    private String valid;     // 유효 여부

    public TxSelectDetail() {
        initialize();
    }

    private void initialize() {
        cnt = "";
        txCode = "";
        txName = "";
        valid = "";
    }

    public String getCnt() {
        return cnt;
    }
    public void setCnt(String value) {
        cnt = value;
    }

    public String getTxCode() {
        return txCode;
    }
    public void setTxCode(String value) {
        txCode = value;
    }

    public String getTxName() {
        return txName;
    }
    public void setTxName(String value) {
        txName = value;
    }

    public void setValid(String value) {
        valid = value;
    }
}
