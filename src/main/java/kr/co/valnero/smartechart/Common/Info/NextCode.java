/*
 * Holds one next-visit phrase as four text fields, each set to "" by the constructor. The setters
 * store values as given, so any ordering or numeric use of seq is left to the caller.
 */
package kr.co.valnero.smartechart.Common.Info;

/**
 * A next-visit phrase of NextControl.
 * Text fields start as "".
 */
public class NextCode {

    private String code;        // 코드
    /**
     * Text, not a number: compared as Strings, "10" sorts before "9", so numeric ordering needs a
     * parse first.
     */
    private String seq;         // 순번
    private String note;        // 내용
    private String codeName;    // 코드명

    public NextCode() {
        initialize();
    }

    private void initialize() {
        code = "";
        seq = "";
        note = "";
        codeName = "";
    }

    public String getCode() {
        return code;
    }
    public void setCode(String value) {
        code = value;
    }

    public String getSeq() {
        return seq;
    }
    public void setSeq(String value) {
        seq = value;
    }

    public String getNote() {
        return note;
    }
    public void setNote(String value) {
        note = value;
    }

    public String getCodeName() {
        return codeName;
    }
    public void setCodeName(String value) {
        codeName = value;
    }
}
