/*
 * Holds one recall entry as six text fields, each set to "" by the constructor. The setters store
 * what they are given without checks, and the dates stay text, so any sorting or date arithmetic
 * belongs to the caller.
 */
package kr.co.valnero.smartechart.Common.Info;

/**
 * A recall row (RecallRow); contact is 연락 or 미연락.
 * Text fields start as "".
 */
public class Recall {

    /**
     * The doctor as display text, not a Doctor object, so it has no checked state.
     */
    private String doctor;        // 의사
    /**
     * Text, not a date; string comparison orders it correctly only when every value uses the same
     * fixed-width format.
     */
    private String recallDate;    // 리콜 날짜
    private String addDate;       // 등록일
    private String recallType;    // 리콜 종류
    private String memo;          // 메모
    /**
     * Any text is accepted; nothing here limits it to the two values the class comment names.
     */
    private String contact;       // 연락 여부

    public Recall() {
        initialize();
    }

    private void initialize() {
        doctor = "";
        recallDate = "";
        addDate = "";
        recallType = "";
        memo = "";
        contact = "";
    }

    public String getDoctor() {
        return doctor;
    }
    public void setDoctor(String value) {
        doctor = value;
    }

    public String getRecallDate() {
        return recallDate;
    }
    public void setRecallDate(String value) {
        recallDate = value;
    }

    public String getAddDate() {
        return addDate;
    }
    public void setAddDate(String value) {
        addDate = value;
    }

    public String getRecallType() {
        return recallType;
    }
    public void setRecallType(String value) {
        recallType = value;
    }

    public String getMemo() {
        return memo;
    }
    public void setMemo(String value) {
        memo = value;
    }

    public String getContact() {
        return contact;
    }
    public void setContact(String value) {
        contact = value;
    }
}
