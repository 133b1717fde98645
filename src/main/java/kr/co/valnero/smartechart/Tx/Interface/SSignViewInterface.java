/*
 * Callback contract for passing a receipt chart record, a painted Bitmap or a memo string back to
 * the host, each with an isReceipt flag.
 */
package kr.co.valnero.smartechart.Tx.Interface;

import android.graphics.Bitmap;

public interface SSignViewInterface {
    void insertReceiptChart(String strPicMemo, String strSPicRecNo, String strSPicName, Bitmap bmSPic, String strSMemo, String strTSPicName, boolean isReceipt);
    void insertPaintDatas(Bitmap bmPaint, boolean isReceipt);
    void insertMemoDatas(String strMemo, boolean isReceipt);
}
