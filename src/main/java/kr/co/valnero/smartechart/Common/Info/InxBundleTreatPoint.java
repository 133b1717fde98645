/*
 * Holds a count and a base point as decimal strings with two places, starting at "1.00" and
 * "0.00". The setters store any text as given.
 */
package kr.co.valnero.smartechart.Common.Info;

public class InxBundleTreatPoint {
    private String Cnt;                  // 개수 = 1.00
    private String BasePoint;            // 보존 수가 포인트


    public InxBundleTreatPoint() {
        initialize();
    }

    private void initialize() {
        Cnt = "1.00";
        BasePoint = "0.00";
    }

    public String getCnt() {
        return Cnt;
    }
    public void setCnt(String strValue) {
        Cnt = strValue;
    }

    public String getBasePoint() {
        return BasePoint;
    }
    public void setBasePoint(String strValue) {
        BasePoint = strValue;
    }

}
