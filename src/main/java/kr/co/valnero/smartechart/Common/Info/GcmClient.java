package kr.co.valnero.smartechart.Common.Info;

/**
 * A device registered for push messages (GcmControl). An empty regID means the device is skipped.
 * Text fields start as "".
 */
public class GcmClient {

    private String deviceMac;     // 기기 MAC
    private String deviceName;    // 기기 이름
    private String regID;         // 푸시 등록 아이디

    public GcmClient() {
        initialize();
    }

    private void initialize() {
        deviceMac = "";
        deviceName = "";
        regID = "";
    }

    public void setDeviceMac(String value) {
        deviceMac = value;
    }

    public String getDeviceName() {
        return deviceName;
    }
    public void setDeviceName(String value) {
        deviceName = value;
    }

    public String getRegID() {
        return regID;
    }
    public void setRegID(String value) {
        regID = value;
    }
}
