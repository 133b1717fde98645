package kr.co.valnero.smartechart.Common.Info;

/**
 * An SMS history row (SmsRow); result is 발송전, 발송성공, 발송실패 or 삭제.
 * Text fields start as "".
 */
public class Sms {

    private String sendDate;    // 발송일
    private String message;     // 내용
    private String result;      // 결과

    public Sms() {
        initialize();
    }

    private void initialize() {
        sendDate = "";
        message = "";
        result = "";
    }

    public String getSendDate() {
        return sendDate;
    }
    public void setSendDate(String value) {
        sendDate = value;
    }

    public String getMessage() {
        return message;
    }
    public void setMessage(String value) {
        message = value;
    }

    public String getResult() {
        return result;
    }
    public void setResult(String value) {
        result = value;
    }
}
