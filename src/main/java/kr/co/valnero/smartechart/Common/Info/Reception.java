/*
 * Holds the reception record of one patient visit as strings: the visit key, doctor,
 * first-or-repeat flag, connected PC names and status flags for treatment and closing, plus who
 * added or updated the record and when. The constructor runs initialize, so every field starts as
 * an empty string. Each getter returns its field and each setter overwrites it, with no checks. No
 * flag is derived from another, so keeping states such as treating and closed consistent is left
 * to the caller.
 */
package kr.co.valnero.smartechart.Common.Info;

public class Reception {

    public Reception() {
        initialize();
    }
    /**
     * Runs only from the constructor here; it puts "" into all eighteen fields, so no getter
     * returns null before a setter is given null.
     */
    private void initialize()
    {
        visitGubun = "";
        visitDate = "";
        visitTime = "";
        doctorName = "";
        referFlag = "";
        parentYN = "";
        eRYN = "";
        pcName = "";
        pcName2 = "";
        visitFlag = "";
        treatFlag = "";
        closeFlag = "";
        inxCloseFlag = "";
        imgxFlag = "";
        addID = "";
        addDate = "";
        updID = "";
        updDate = "";
    }

    /**
     * visitGubun and visitDate together form the key of the record; this class does not enforce
     * that they are set or unique.
     */
    private String visitGubun; //접수구분(PK)
    private String visitDate; //진료일자(PK)
    private String visitTime; //진료시간(eRYN)
    private String doctorName; //의사명
    private String referFlag; //협진여부
    private String parentYN; //보호자여부
    private String eRYN; //초/재진
    /**
     * pcName and pcName2 are two separate fields with their own accessors; setting one never
     * changes the other.
     */
    private String pcName; //현재 접속중 pc이름
    private String pcName2; //pcName
    /**
     * The five status flags are plain strings with no fixed values here; every one starts as ""
     * rather than an N, so callers must treat "" as unset.
     */
    private String visitFlag; //진료중
    private String treatFlag; //치료중
    private String closeFlag; //수납완료(전체마감)
    private String inxCloseFlag; //수납완료(보험마감)
    private String imgxFlag; //바로출력(완료구분)
    /**
     * The audit fields are not stamped automatically; a caller must set the IDs and dates itself
     * when adding or updating.
     */
    private String addID;
    private String addDate;
    private String updID; //외부접속
    private String updDate;

    public String getVisitGubun()
    {
        return visitGubun;
    }
    public void setVisitGubun(String value)
    {
        visitGubun = value;
    }

    public String getVisitDate()
    {
        return visitDate;
    }
    public void setVisitDate(String value)
    {
        visitDate = value;
    }

    public String getVisitTime()
    {
        return visitTime;
    }
    public void setVisitTime(String value)
    {
        visitTime = value;
    }

    public String getDoctorName()
    {
        return doctorName;
    }
    public void setDoctorName(String value)
    {
        doctorName = value;
    }

    public String getReferFlag()
    {
        return referFlag;
    }
    public void setReferFlag(String value)
    {
        referFlag = value;
    }

    public String getParentYN()
    {
        return parentYN;
    }
    public void setParentYN(String value)
    {
        parentYN = value;
    }

    /**
     * The accessor uses an upper-case E (getERYN, setERYN) while the field is eRYN.
     */
    public String getERYN()
    {
        return eRYN;
    }
    public void setERYN(String value)
    {
        eRYN = value;
    }

    public String getPcName()
    {
        return pcName;
    }
    public void setPcName(String value)
    {
        pcName = value;
    }

    public String getPcName2()
    {
        return pcName2;
    }
    public void setPcName2(String value)
    {
        pcName2 = value;
    }

    public String getVisitFlag()
    {
        return visitFlag;
    }
    public void setVisitFlag(String value)
    {
        visitFlag = value;
    }

    public String getTreatFlag()
    {
        return treatFlag;
    }
    public void setTreatFlag(String value)
    {
        treatFlag = value;
    }

    public String getCloseFlag()
    {
        return closeFlag;
    }
    public void setCloseFlag(String value)
    {
        closeFlag = value;
    }

    public String getInxCloseFlag()
    {
        return inxCloseFlag;
    }
    public void setInxCloseFlag(String value)
    {
        inxCloseFlag = value;
    }


    public String getImgxFlag()
    {
        return imgxFlag;
    }
    public void setImgxFlag(String value)
    {
        imgxFlag = value;
    }

    public String getAddID()
    {
        return addID;
    }
    public void setAddID(String value)
    {
        addID = value;
    }

    public String getAddDate()
    {
        return addDate;
    }
    public void setAddDate(String value)
    {
        addDate = value;
    }

    public String getUpdID()
    {
        return updID;
    }
    public void setUpdID(String value)
    {
        updID = value;
    }

    public String getUpdDate()
    {
        return updDate;
    }
    public void setUpdDate(String value)
    {
        updDate = value;
    }

}
