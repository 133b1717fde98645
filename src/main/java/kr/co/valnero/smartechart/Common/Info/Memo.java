package kr.co.valnero.smartechart.Common.Info;

/**
 * A patient memo row (MemoRow).
 * Text fields start as "".
 */
public class Memo {

    private String memoDate;    // 메모 날짜
    private String memo;        // 메모

    public Memo() {
        initialize();
    }

    private void initialize() {
        memoDate = "";
        memo = "";
    }

    public String getMemoDate() {
        return memoDate;
    }
    public void setMemoDate(String value) {
        memoDate = value;
    }

    public String getMemo() {
        return memo;
    }
    public void setMemo(String value) {
        memo = value;
    }
}
