/*
 * Holds one row of a patient's introducer tree as twelve text fields. The constructor sets each
 * field to "" and each setter stores what it is given. Numbers such as depth and color stay text
 * here, so any caller that draws or indents a row must parse them itself. interID can be set but
 * has no getter in this class.
 */
package kr.co.valnero.smartechart.Common.Info;

/**
 * A row of the patient's introducer (소개자) tree (IntroducerRow). color holds an int colour as text.
 * Text fields start as "".
 */
public class Introducer {

    /**
     * Kept as text; turning it into an indent or level count is up to the caller.
     */
    private String depth;         // 단계
    private String name;          // 이름
    /**
     * Stored as text, so a caller that needs the colour must parse it as an int; nothing here
     * checks that it is a number.
     */
    private String color;         // 배경색 (int 문자열)
    /**
     * Plain text with no date parsing, so any format the server sends is kept as it is.
     */
    private String birthDate;     // 생년월일
    private String gender;        // 성별
    private String cellPhone;     // 휴대폰
    private String addr;          // 주소
    private String rst;           // 관계
    private String introNote;     // 소개 메모
    /**
     * Text keeps leading zeros, so "001" stays "001"; stored as an int it would become 1.
     */
    private String interGubun;    // 소개 구분 (001 ...)
    private String ID;            // 환자 아이디
    private String interID;       // 원 소개자 아이디

    public Introducer() {
        initialize();
    }

    /**
     * Sets all twelve fields to "", so no getter returns null unless a setter was passed null.
     */
    private void initialize() {
        depth = "";
        name = "";
        color = "";
        birthDate = "";
        gender = "";
        cellPhone = "";
        addr = "";
        rst = "";
        introNote = "";
        interGubun = "";
        ID = "";
        interID = "";
    }

    public String getDepth() {
        return depth;
    }
    public void setDepth(String value) {
        depth = value;
    }

    public String getName() {
        return name;
    }
    public void setName(String value) {
        name = value;
    }

    public String getColor() {
        return color;
    }
    public void setColor(String value) {
        color = value;
    }

    public String getBirthDate() {
        return birthDate;
    }
    public void setBirthDate(String value) {
        birthDate = value;
    }

    public String getGender() {
        return gender;
    }
    public void setGender(String value) {
        gender = value;
    }

    public String getCellPhone() {
        return cellPhone;
    }
    public void setCellPhone(String value) {
        cellPhone = value;
    }

    public String getAddr() {
        return addr;
    }
    public void setAddr(String value) {
        addr = value;
    }

    public String getRst() {
        return rst;
    }
    public void setRst(String value) {
        rst = value;
    }

    public String getIntroNote() {
        return introNote;
    }
    public void setIntroNote(String value) {
        introNote = value;
    }

    public String getInterGubun() {
        return interGubun;
    }
    public void setInterGubun(String value) {
        interGubun = value;
    }

    public String getID() {
        return ID;
    }
    public void setID(String value) {
        ID = value;
    }

    public void setInterID(String value) {
        interID = value;
    }
}
