/*
 * Holds one patient's insurance details as eleven plain strings, from the issue date and card
 * number to the union code and name, the insured person, relationship, dates and a remark. All
 * fields start as empty strings. Unlike ConsentForm, the getters return exactly what was set, so a
 * null given to a setter comes back as null.
 */
package kr.co.valnero.smartechart.Common.Info;

public class Insurance {
    private String issueDate;       // 발행일
    private String unionType;         // 조합구분
    private String cardNumber;        // 카드번호
    private String unionGiho;       // 조합기호
    private String unionName;       // 조합기호 명칭
    private String pibohum;         // 피보험자
    private String rst;             // 관계
    /**
     * Stored and returned as given, with no date format checked, and the same holds for issueDate
     * and handicapDate.
     */
    private String lossDate;        // 취득일
    private String handicapDate;    // 장애유형일자
    private String selfPayGubun;    // 자보구분
    private String remark;           // 환자특이사항


    public Insurance() {
        initialize();
    }

    // 초기화
    private void initialize() {
        // Every field starts empty rather than null, so a new object can be read without null
        // checks until a setter stores null.
        issueDate = "";
        unionType = "";
        cardNumber = "";
        unionGiho = "";
        unionName = "";
        pibohum = "";
        rst = "";
        lossDate = "";
        handicapDate = "";
        selfPayGubun = "";
        remark = "";
    }

    public String getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public String getUnionType() {
        return unionType;
    }

    public void setUnionType(String unionType) {
        this.unionType = unionType;
    }


    /**
     * Kept as a String, so leading zeros and separators stay exactly as set.
     */
    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getUnionGiho() {
        return unionGiho;
    }

    public void setUnionGiho(String unionGiho) {
        this.unionGiho = unionGiho;
    }

    public String getUnionName() {
        return unionName;
    }

    public void setUnionName(String unionName) {
        this.unionName = unionName;
    }

    public String getPibohum() {
        return pibohum;
    }

    public void setPibohum(String pibohum) {
        this.pibohum = pibohum;
    }

    public String getRst() {
        return rst;
    }

    public void setRst(String rst) {
        this.rst = rst;
    }

    public String getLossDate() {
        return lossDate;
    }

    public void setLossDate(String lossDate) {
        this.lossDate = lossDate;
    }

    public String getHandicapDate() {
        return handicapDate;
    }

    public void setHandicapDate(String handicapDate) {
        this.handicapDate = handicapDate;
    }

    public String getSelfPayGubun() {
        return selfPayGubun;
    }

    public void setSelfPayGubun(String selfPayGubun) {
        this.selfPayGubun = selfPayGubun;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
