/*
 * Holds one chargeable item as strings: code, name, price, medical action class, self-pay standard
 * and a consent form code. Price starts as "0", every other field starts empty, and the setters
 * store values as given.
 */
package kr.co.valnero.smartechart.Common.Info;

public class InxItem {
    private String Code;    // 코드
    private String Name;    // 항목명
    private String Price;   // 항목 금액
    private String Medipaydiv;   // 의료 행위분류
    private String Standard;   // 본인부담구분

    private String Offer;   // 치과동의서 코드


    public InxItem() {
        initialize();
    }

    private void initialize() {
        Code = "";
        Name = "";
        // Price defaults to "0", so an item with no price set reads as zero rather than as an
        // empty string.
        Price = "0";
        Medipaydiv = "";
        Standard = "";
        Offer = "";
    }

    public String getCode() {
        return Code;
    }
    public void setCode(String strValue) {
        Code = strValue;
    }

    public String getName() {
        return Name;
    }
    public void setName(String strValue) {
        Name = strValue;
    }

    public String getPrice() {
        return Price;
    }
    public void setPrice(String strValue) {
        Price = strValue;
    }

    public String getMedipaydiv() {
        return Medipaydiv;
    }
    public void setMedipaydiv(String strValue) {
        Medipaydiv = strValue;
    }

    public String getStandard() {
        return Standard;
    }
    public void setStandard(String strValue) {
        Standard = strValue;
    }


    public String getOffer() {
        return Offer;
    }
    public void setOffer(String strValue) {
        Offer = strValue;
    }
}
