/*
 * Holds one drug line of a prescription as plain strings, each with a getter and setter, and does
 * no parsing, checking or deriving of values. The constructor runs initialize, so every field
 * starts as an empty string except DurYn, which starts as "N". A caller that never sets a field
 * therefore reads that default rather than null. Setters store whatever they are given, null
 * included.
 */
package kr.co.valnero.smartechart.Common.Info;

public class Prescription {



    public Prescription()
    {
        initialize();
    }
    /**
     * Called only from the constructor here; running it again would reset every field to its
     * default and discard values already set.
     */
    private void initialize()
    {
        PresId = "";
        MediPayDivNm = "";
        MediPayDiv = "";
        Code = "";
        Name = "";
        MajorComponent = "";
        OneTimeMediDose = "";
        Count = "";
        Days = "";
        PCode = "";
        AUD = "";
        GroupID = "";
        HoardDiv = "";
        Usage = "";
        // DurYn is the only field with a non-empty default, so a fresh line reads "N" until
        // setDurYn is called; the flag is kept as a string, not a boolean.
        DurYn = "N";
    }

    //약한내역 약국 전달용
    private String PresId; //RxID(처방전번호)+medicalOrd(약 순서)
    private String MediPayDivNm; //약구분
    private String MediPayDiv; //약구분
    private String Code; //약코드
    private String Name; //약이름
    private String MajorComponent; //약성분
    private String OneTimeMediDose; //1회투여량
    private String Count; //1일투여횟수
    private String Days; //총일수
    private String PCode; //복용타임
    private String AUD; //빈값
    private String GroupID; //그룹번호
    private String HoardDiv; //보관법
    private String Usage; //용법
    private String DurYn; //DUR여부

    public String getMediPayDivNm()
    {
        return MediPayDivNm;
    }
    public void setMediPayDivNm(String value) { MediPayDivNm = value; }

    public String getMediPayDiv()
    {
        return MediPayDiv;
    }
    public void setMediPayDiv(String value) { MediPayDiv = value; }

    public String getCode()
    {
        return Code;
    }
    public void setCode(String value) { Code = value; }

    public String getName()
    {
        return Name;
    }
    public void setName(String value) { Name = value; }

    public String getMajorComponent()
    {
        return MajorComponent;
    }
    public void setMajorComponent(String value) { MajorComponent = value; }

    public String getOneTimeMediDose()
    {
        return OneTimeMediDose;
    }
    public void setOneTimeMediDose(String value) { OneTimeMediDose = value; }

    public String getCount()
    {
        return Count;
    }
    public void setCount(String value) { Count = value; }

    public String getDays()
    {
        return Days;
    }
    public void setDays(String value) { Days = value; }

    public String getPCode()
    {
        return PCode;
    }
    public void setPCode(String value) { PCode = value; }

    public String getAUD()
    {
        return AUD;
    }
    public void setAUD(String value) { AUD = value; }

    public String getGroupID()
    {
        return GroupID;
    }
    public void setGroupID(String value) { GroupID = value; }

    public String getHoardDiv()
    {
        return HoardDiv;
    }
    public void setHoardDiv(String value) { HoardDiv = value; }

    public String getUsage()
    {
        return Usage;
    }
    public void setUsage(String value) { Usage = value; }

    public String getDurYn() {return DurYn;}
    public void setDurYn(String value){DurYn = value;}

    /**
     * Nothing in this class builds PresId from Code, GroupID or any other field, so the caller
     * must set the combined value itself.
     */
    public String getPresId() {return PresId;}
    public void setPresId(String value){PresId = value;}

}
