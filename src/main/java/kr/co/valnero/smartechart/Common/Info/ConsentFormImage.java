package kr.co.valnero.smartechart.Common.Info;

/**
 * A consent-form template image: its key and display name.
 * Text fields start as "".
 */
public class ConsentFormImage {

    private String imageKey;     // 이미지 키
    private String imageName;    // 이미지 이름

    public ConsentFormImage() {
        initialize();
    }

    private void initialize() {
        imageKey = "";
        imageName = "";
    }

    public String getImageKey() {
        return imageKey;
    }
    public void setImageKey(String value) {
        imageKey = value;
    }

    public String getImageName() {
        return imageName;
    }
    public void setImageName(String value) {
        imageName = value;
    }
}
