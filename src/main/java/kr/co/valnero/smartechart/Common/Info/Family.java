/*
 * Holds one family member of a patient as six text fields. The constructor sets each field to ""
 * and each setter replaces it with the value passed, unchecked, so a getter returns "" until its
 * setter has been called.
 */
package kr.co.valnero.smartechart.Common.Info;

/**
 * A family member of the patient (FamilyRow).
 * Text fields start as "".
 */
public class Family {

    private String chartID;      // 차트번호
    private String name;         // 이름
    private String rst;          // 관계
    private String ssn;          // 주민번호
    private String cellPhone;    // 휴대폰
    /**
     * A separate value from chartID; nothing in this class links or derives one from the other.
     */
    private String id;           // 환자 아이디

    public Family() {
        initialize();
    }

    /**
     * Private and called only from the constructor, so it cannot be used later to clear a reused
     * object.
     */
    private void initialize() {
        chartID = "";
        name = "";
        rst = "";
        ssn = "";
        cellPhone = "";
        id = "";
    }

    public String getChartID() {
        return chartID;
    }
    public void setChartID(String value) {
        chartID = value;
    }

    public String getName() {
        return name;
    }
    public void setName(String value) {
        name = value;
    }

    public String getRst() {
        return rst;
    }
    public void setRst(String value) {
        rst = value;
    }

    public String getSsn() {
        return ssn;
    }
    /**
     * Stores the text exactly as passed; any formatting or checking of the number is left to the
     * caller.
     */
    public void setSsn(String value) {
        ssn = value;
    }

    public String getCellPhone() {
        return cellPhone;
    }
    public void setCellPhone(String value) {
        cellPhone = value;
    }

    public String getId() {
        return id;
    }
    public void setId(String value) {
        id = value;
    }
}
