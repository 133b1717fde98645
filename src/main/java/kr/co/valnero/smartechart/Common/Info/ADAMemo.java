package kr.co.valnero.smartechart.Common.Info;

/**
 * One ADA memo phrase of the ADAMemoList popup (JSON "Memo").
 * Text fields start as "".
 */
public class ADAMemo {

    private String memo;    // 메모 문구

    public ADAMemo() {
        initialize();
    }

    private void initialize() {
        memo = "";
    }

    public String getMemo() {
        return memo;
    }
    public void setMemo(String value) {
        memo = value;
    }
}
