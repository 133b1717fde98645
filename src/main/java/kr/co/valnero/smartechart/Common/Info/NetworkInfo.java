package kr.co.valnero.smartechart.Common.Info;

/**
 * A branch of a networked clinic: its servers and the patient id there.
 * Text fields start as "".
 */
public class NetworkInfo {

    private String idKey;         // 지점 키
    private String ftpServer;     // FTP 서버
    private String webServer;     // 웹 서버
    private String patientId;     // 지점의 환자 아이디
    private String branchName;    // 지점명
    private String ip;            // IP

    public NetworkInfo() {
        initialize();
    }

    private void initialize() {
        idKey = "";
        ftpServer = "";
        webServer = "";
        patientId = "";
        branchName = "";
        ip = "";
    }

    public String getIdKey() {
        return idKey;
    }
    public void setIdKey(String value) {
        idKey = value;
    }

    public String getFtpServer() {
        return ftpServer;
    }
    public void setFtpServer(String value) {
        ftpServer = value;
    }

    public String getWebServer() {
        return webServer;
    }
    public void setWebServer(String value) {
        webServer = value;
    }

    public String getPatientId() {
        return patientId;
    }
    public void setPatientId(String value) {
        patientId = value;
    }

    public String getBranchName() {
        return branchName;
    }
    public void setBranchName(String value) {
        branchName = value;
    }

    public void setIp(String value) {
        ip = value;
    }
}
