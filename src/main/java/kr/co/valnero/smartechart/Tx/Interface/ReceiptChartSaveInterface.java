/*
 * Callback contract that passes two strings, a picture memo and a picture path.
 */
package kr.co.valnero.smartechart.Tx.Interface;

public interface ReceiptChartSaveInterface {
    void insertpeopleDatas(String strPicMemo, String strPicPath);
}
