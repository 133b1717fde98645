package kr.co.valnero.smartechart.Tx.Interface;

import java.util.ArrayList;

import kr.co.valnero.smartechart.Common.Info.SettingData;

/**
 * Reports the chosen chart filters and which chart columns to show.
 */
public interface ChartFilterInterface {
    public void didSelectedChartFilter(ArrayList<SettingData> chartFilterList);
    public void didSelectedChartOption(boolean bShowTime, boolean bShowDoctor, boolean bShowPayType, boolean bShowTotalCharge, boolean bShowCheckupMaterial);
}
