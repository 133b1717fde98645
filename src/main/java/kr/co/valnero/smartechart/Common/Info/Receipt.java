/*
 * Carries the payment summary of one visit as strings: doctor and main diagnosis, the total, its
 * split into cash, card, online and unpaid parts, and the date, discount and real amount. Nothing
 * here adds, checks or converts the amounts. A caller must parse them itself and cannot rely on
 * this class to keep the parts summing to the total.
 */
package kr.co.valnero.smartechart.Common.Info;

public class Receipt {

    private String doctor; // 의사 이름
    private String txName; // 주진단

    private String totalPrice; //총 금액
    private String cashPrice; //현금
    private String cardPrice; //카드
    private String onlinePrice; //온라인
    private String misuPrice; //미수금액

    /**
     * Stored exactly as given; this class imposes no date format.
     */
    private String receiptDate;
    private String dcPrice;
    private String realPrice;


    public Receipt() {
        initialize();
    }

    /**
     * Gives the diagnosis, amount and date fields empty strings, so their getters return "" rather
     * than null before any setter runs.
     */
    private void initialize()
    {
        dcPrice = "";
        txName = "";
        totalPrice = "";
        cashPrice = "";
        cardPrice = "";
        onlinePrice = "";
        misuPrice = "";
        receiptDate = "";
        dcPrice = "";
        realPrice = "";
    }

    public String getDoctor()
    {
        return doctor;
    }
    public void setDoctor(String value)
    {
        doctor = value;
    }

    public String getTxName()
    {
        return txName;
    }
    public void setTxName(String value)
    {
        txName = value;
    }

    public String getTotalPrice()
    {
        return totalPrice;
    }
    public void setTotalPrice(String value)
    {
        totalPrice = value;
    }

    public String getCashPrice()
    {
        return cashPrice;
    }
    public void setCashPrice(String value)
    {
        cashPrice = value;
    }

    public String getCardPrice()
    {
        return cardPrice;
    }
    public void setCardPrice(String value)
    {
        cardPrice = value;
    }

    public String getOnlinePrice()
    {
        return onlinePrice;
    }
    public void setOnlinePrice(String value)
    {
        onlinePrice = value;
    }

    public String getMisuPrice()
    {
        return misuPrice;
    }
    public void setMisuPrice(String value)
    {
        misuPrice = value;
    }

    public String getReceiptDate()
    {
        return receiptDate;
    }
    public void setReceiptDate(String value)
    {
        receiptDate = value;
    }

    public String getDcPrice()
    {
        return dcPrice;
    }
    public void setDcPrice(String value)
    {
        dcPrice = value;
    }

    public String getRealPrice()
    {
        return realPrice;
    }
    public void setRealPrice(String value)
    {
        realPrice = value;
    }
}
