/*
 * Holds one appointment row as five text fields, each set to "" by the constructor. The setters
 * store values unchecked, and time values stay text, so a caller that needs numbers or dates must
 * parse them.
 */
package kr.co.valnero.smartechart.Common.Info;

/**
 * An appointment row (ReservationRow); visit is 방문 or 미방문.
 * Text fields start as "".
 */
public class Reservation {

    private String appDate;     // 예약 일시
    /**
     * Text, so a caller must parse it before adding it to appDate or summing durations.
     */
    private String duration;    // 소요 시간
    private String doctor;      // 의사
    /**
     * Any string is accepted; nothing here limits it to the two values the class comment names.
     */
    private String visit;       // 방문 여부
    private String memo;        // 메모

    public Reservation() {
        initialize();
    }

    private void initialize() {
        appDate = "";
        duration = "";
        doctor = "";
        visit = "";
        memo = "";
    }

    public String getAppDate() {
        return appDate;
    }
    public void setAppDate(String value) {
        appDate = value;
    }

    public String getDuration() {
        return duration;
    }
    public void setDuration(String value) {
        duration = value;
    }

    public String getDoctor() {
        return doctor;
    }
    public void setDoctor(String value) {
        doctor = value;
    }

    public String getVisit() {
        return visit;
    }
    public void setVisit(String value) {
        visit = value;
    }

    public String getMemo() {
        return memo;
    }
    public void setMemo(String value) {
        memo = value;
    }
}
