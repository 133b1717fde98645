package kr.co.valnero.smartechart.Common.Info;

/**
 * A local file whose upload failed (SaveFailView); checked marks it for deleting.
 * Text fields start as "".
 */
public class SaveFail {

    private String filePath;    // 파일 경로
    private String fileName;    // 파일 이름
    private boolean checked;    // 선택 여부

    public SaveFail() {
        initialize();
    }

    private void initialize() {
        filePath = "";
        fileName = "";
        checked = false;
    }

    public String getFilePath() {
        return filePath;
    }
    public void setFilePath(String value) {
        filePath = value;
    }

    public String getFileName() {
        return fileName;
    }
    public void setFileName(String value) {
        fileName = value;
    }

    public boolean isChecked() {
        return checked;
    }
    public void setChecked(boolean value) {
        checked = value;
    }
}
