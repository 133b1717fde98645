/*
 * Holds image filter settings: a device type, one of the four date options, and a from/to date
 * pair in yyyy-MM-dd form whose defaults span a wide range.
 */
package kr.co.valnero.smartechart.Control.ImageViewer.Info;

public class ImageOption {

	/**
	 * Values meant for dataOption; its setter accepts any int without checking.
	 */
	public static final int DATEOPTION_ALL = 0;
	public static final int DATEOPTION_TODAY = 1;
	public static final int DATEOPTION_LAST30 = 2;
	public static final int DATEOPTION_SETDATE = 3;

	private String deviceType = "";
	private int dataOption = DATEOPTION_ALL;
	private String dateFrom = "1900-01-01";
	private String dateTo = "2100-12-31";

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public int getDataOption() {
		return dataOption;
	}
	public void setDataOption(int dataOption) {
		this.dataOption = dataOption;
	}
	public String getDateFrom() {
		return dateFrom;
	}
	public void setDateFrom(String dateFrom) {
		this.dateFrom = dateFrom;
	}
	public String getDateTo() {
		return dateTo;
	}
	public void setDateTo(String dateTo) {
		this.dateTo = dateTo;
	}
}
