/*
 * Holds the data for one signed consent form image: keys, form name, file names, sort sequence,
 * doctor, group, input device, size and a selection mark. The constructor runs initialize, which
 * sets several of these to "" and width and height to "0". getSignedDate is the only accessor that
 * transforms its value; every other getter returns its field unchanged.
 */
package kr.co.valnero.smartechart.Common.Info;

public class SignedConsentFormImage {

    public SignedConsentFormImage() {
        initialize();
    }

    /**
     * Sets only the key, name, sequence, original file name, size, selection and back image name.
     * The other string fields keep Java's default of null until their setters run.
     */
    private void initialize()
    {
        imageKey = "";
        signedConsentFormName = "";
        seq = "";
        oriFileName = "";
        // Width and height are text, so "0" here is a string; callers parse them before using them
        // as pixel sizes.
        width = "0";
        height = "0";
        selected = false;
        backImageName = "";
    }

    /**
     * Package-private, not private, so classes in the same package can read or change it without
     * going through select.
     */
    boolean selected;
    public boolean isSelected(){return selected;}
    /**
     * Sets the flag to the given value rather than toggling it, so repeated calls with the same
     * value leave it unchanged.
     */
    public void select(boolean value){selected = value;}

    /**
     * 내원
     */
    private String signedDate;  // ***내원일자
    /**
     * Inserts dashes only when the stored value is exactly eight characters; for example
     * "12345678" comes back as "1234-56-78". Any other length is returned as stored, and
     * setSignedDate keeps the raw value, so the dashes are added on every read.
     */
    public String getSignedDate(){
        if(signedDate.length()==8)
            return signedDate.substring(0,4) + "-" + signedDate.substring(4,6)+"-"+signedDate.substring(6,8);
        else
            return signedDate;
    }
    public void setSignedDate(String value){signedDate = value;}


    /**
     * 차트
     */
    private String masterKey; //  MasterKey 기본키
    public String getMasterKey()
    {
        return masterKey;
    }
    public void setMasterKey(String value)
    {
        masterKey = value;
    }

    private String imageKey; //ImageKey 이미지고유번호


    public String getImageKey()
    {
        return imageKey;
    }
    public void setImageKey(String value)
    {
        imageKey = value;
    }

    private String signedConsentFormName;
    public String getSignedConsentFormName()
    {
        return signedConsentFormName;
    }
    public void setSignedConsentFormName(String value)
    {
        signedConsentFormName = value;
    }

    private String imageFileName; //저장된 파일이름
    public String getImageFileName()
    {
        return imageFileName;
    }
    public void setImageFileName(String value)
    {
        imageFileName = value;
    }

    private String asmFileName;
    public String getAsmFileName()
    {
        return asmFileName;
    }
    public void setAsmFileName(String value)
    {
        asmFileName = value;
    }

    private String oriFileName; //이미지 원본
    public String getOriFileName()
    {
        return oriFileName;
    }
    public void setOriFileName(String value)
    {
        oriFileName = value;
    }

    private String seq; //정렬
    public String getSeq()
    {
        return seq;
    }
    public void setSeq(String value)
    {
        seq = value;
    }

    private String doctorID; //의사코드
    public String getDoctorID()
    {
        return doctorID;
    }
    public void setDoctorID(String value)
    {
        doctorID = value;
    }

    private String doctorName; //의사이름
    public String getDoctorName()
    {
        return doctorName;
    }
    public void setDoctorName(String value)
    {
        doctorName = value;
    }

    private String gubun; //잇몸,가격,보존,신경 단지종류들
    public String getGubun()
    {
        return gubun;
    }
    public void setGubun(String value)
    {
        gubun = value;
    }

    private String inputDevice; //보통 Smartechart
    public String getInputDevice()
    {
        return inputDevice;
    }
    public void setInputDevice(String value)
    {
        inputDevice = value;
    }

    private String width; //이미지 너비
    public String getWidth()
    {return width;}
    public void setWidth(String value)
    { width = value;}

    private String height; //이미지 높이
    public String getHeight()
    {return height;}
    public void setHeight(String value)
    {height = value;}


    private String backImageName; //저장된 파일이름
    public String getBackImageName()
    {
        return backImageName;
    }
    public void setBackImageName(String value)
    {
        backImageName = value;
    }
}
