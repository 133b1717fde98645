/*
 * Callback contract with two calls: one passes the chosen chart filter list, the other passes five
 * boolean view options.
 */
package kr.co.valnero.smartechart.Tx.Interface;

import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.Info.SettingData;

public interface ChartFilterInterface {
    public void didSelectedChartFilter(ArrayList<SettingData> chartFilterList);
    public void didSelectedChartOption(boolean isViewPrice, boolean isViewDetail, boolean isViewOrdNo, boolean isViewXray, boolean isViewLock);
}
