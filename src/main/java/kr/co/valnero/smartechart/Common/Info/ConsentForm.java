/*
 * Holds one consent form entry as five strings that all start empty: kind code, written date,
 * sequence, name and file name. Each getter turns a stored null into an empty string, so callers
 * never receive null from it.
 */
package kr.co.valnero.smartechart.Common.Info;

public class ConsentForm {
    private String kindCode;         // 동의서 구분코드
    private String consentDate;     // 동의서 작성일
    private String seq;             // 동의서 시퀀스
    private String codeName;        // 동의서 명칭
    private String fileName;        // 파일명

    public ConsentForm() {
        initialize();
    }

    // 초기화
    private void initialize() {
        kindCode = "";
        consentDate = "";
        seq = "";
        codeName = "";
        fileName = "";
    }

    public String getKindCode() {
        // The setters accept null. The getter replaces it with "" on the first read, which also
        // changes the stored field.
        if (kindCode == null)
            kindCode = "";

        return kindCode;
    }

    public void setKindCode(String strValue) {
        kindCode = strValue;
    }

    public String getConsentDate() {
        if (consentDate == null)
            consentDate = "";

        return consentDate;
    }

    public void setConsentDate(String strValue) {
        consentDate = strValue;
    }

    public String getSeq() {
        if (seq == null)
            seq = "";

        return seq;
    }

    public void setSeq(String strValue) {
        seq = strValue;
    }

    public String getCodeName() {
        if (codeName == null)
            codeName = "";

        return codeName;
    }

    public void setCodeName(String strValue) {
        codeName = strValue;
    }


    public String getFileName() {
        if (fileName == null)
            fileName = "";

        return fileName;
    }

    public void setFileName(String strValue) {
        fileName = strValue;
    }
}
