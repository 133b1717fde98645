package kr.co.valnero.smartechart.Common.Info;

/**
 * A field placed on a consent form. Every value is text as the server sends it; the caller parses
 * X, Y, Width, Height and FontSize.
 * Text fields start as "".
 */
public class CustomConsentForm {

    private String customKey;    // 항목 키
    private String imageKey;     // 동의서 이미지 키
    private String gubun;        // 항목 구분 (C, Y, M, D, N, H, A ...)
    private String X;            // X 좌표
    private String Y;            // Y 좌표
    private String width;        // 폭
    private String height;       // 높이
    private String fontSize;     // 글자 크기
    private String type;         // 항목 형식

    public CustomConsentForm() {
        initialize();
    }

    private void initialize() {
        customKey = "";
        imageKey = "";
        gubun = "";
        X = "";
        Y = "";
        width = "";
        height = "";
        fontSize = "";
        type = "";
    }

    public String getCustomKey() {
        return customKey;
    }
    public void setCustomKey(String value) {
        customKey = value;
    }

    public String getImageKey() {
        return imageKey;
    }
    public void setImageKey(String value) {
        imageKey = value;
    }

    public String getGubun() {
        return gubun;
    }
    public void setGubun(String value) {
        gubun = value;
    }

    public String getX() {
        return X;
    }
    public void setX(String value) {
        X = value;
    }

    public String getY() {
        return Y;
    }
    public void setY(String value) {
        Y = value;
    }

    public String getWidth() {
        return width;
    }
    public void setWidth(String value) {
        width = value;
    }

    public String getHeight() {
        return height;
    }
    public void setHeight(String value) {
        height = value;
    }

    public String getFontSize() {
        return fontSize;
    }
    public void setFontSize(String value) {
        fontSize = value;
    }

    public String getType() {
        return type;
    }
    public void setType(String value) {
        type = value;
    }
}
