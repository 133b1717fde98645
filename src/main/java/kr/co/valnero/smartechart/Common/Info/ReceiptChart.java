/*
 * Holds one row of a receipt chart as strings: totals and balance, the receipt date and amount,
 * chart kind, tooth numbers, paid-or-not split, memos and the keys used to fetch a thumbnail. The
 * constructor runs initialize, so every field starts as an empty string. Most accessors carry a
 * "Receipt" prefix that the field lacks, so a getter's name does not always match its field name.
 * The clearest case is getReceiptPrice, which returns Price, while the ReceiptPrice field is read
 * through getReceiptReceiptPrice. No amount is parsed or checked, and no field is derived from
 * another.
 */
package kr.co.valnero.smartechart.Common.Info;

public class ReceiptChart {

    public ReceiptChart() {
        initialize();
    }

    /**
     * Covers all the fields, Tooth1 to Tooth4 included, so no getter returns null until a caller
     * passes null to a setter.
     */
    private void initialize()
    {
        TotalPrice = "";
        DiscountPrice = "";
        RealPrice = "";
        FirstPrice = "";
        balance = "";
        Annotation = "";
        Thumbnail = "";
        ReceiptDate = "";
        ReceiptPrice = "";
        Name = "";
        Note = "";
        MasterKey = "";
        MedicalNameS = "";
        ImageKey = "";
        Price = "";
        ToothAll = "";
        IsRealTreat = "";
        IsRealTreatNM = "";
        Memo = "";
        EtcMemos = "";
        Kind = "";
        Size = "";
        ReceiptChartID = "";
        ReceiptGubun = "";
        Tooth1 = "";
        Tooth2 = "";
        Tooth3 = "";
        Tooth4 = "";
    }



    /**
     * These five amounts are independent strings; nothing here computes RealPrice or balance from
     * TotalPrice and DiscountPrice, so the caller must keep them consistent.
     */
    private String TotalPrice; //총금액
    private String DiscountPrice; //할인금액
    private String RealPrice; //본인부담금
    private String FirstPrice; //보험부담금
    private String balance; //잔액

    private String Annotation; //수납 내부 아랫부분
    private String Thumbnail; //썸네일 주소

    private String ReceiptDate; //수납일자
    private String ReceiptPrice; //수납금액
    private String Name; //Kind(차트종류) - Canal(근관이름), Kind(차트종류)-기타 , Note(차트종류)-임플랜트
    private String Note; //차트종류
    private String MasterKey; //MasterKey
    private String MedicalNameS; //수납 내부
    private String ImageKey; // 썸네일 가져오기 위한 키값
    /**
     * Read and written by getReceiptPrice and setReceiptPrice; these are separate from the
     * ReceiptPrice field above.
     */
    private String Price; //수납금액
    private String ToothAll; //치아번호
    /**
     * The four single-tooth slots sit beside ToothAll and are set separately; nothing here splits
     * ToothAll into them or joins them back.
     */
    private String Tooth1;
    private String Tooth2;
    private String Tooth3;
    private String Tooth4;
    private String IsRealTreat; //급여,비급여 구분
    private String IsRealTreatNM; //급여,비급여
    private String Memo;
    private String EtcMemos; //기타 구분
    private String Kind; //차트종류
    private String Size; //0:작게, 1:중간, 2:크게
    private String ReceiptChartID; //수납
    private String ReceiptGubun; //수납-

    public String getReceiptTotalPrice()
    {
        return TotalPrice;
    }
    public void setReceiptTotalPrice(String value)
    {
        TotalPrice = value;
    }

    public String getReceiptDiscountPrice()
    {
        return DiscountPrice;
    }
    public void setReceiptDiscountPrice(String value)
    {
        DiscountPrice = value;
    }

    public String getReceiptRealPrice()
    {
        return RealPrice;
    }
    public void setReceiptRealPrice(String value)
    {
        RealPrice = value;
    }

    public String getReceiptFirstPrice()
    {
        return FirstPrice;
    }
    public void setReceiptFirstPrice(String value)
    {
        FirstPrice = value;
    }

    public String getReceiptbalance()
    {
        return balance;
    }
    public void setReceiptbalance(String value)
    {
        balance = value;
    }

    public String getAnnotation()
    {
        return Annotation;
    }
    /**
     * The only setter for Annotation; callers must use this exact spelling, because setAnnotation
     * does not exist.
     */
    public void setAnnotatione(String value)
    {
        Annotation = value;
    }

    public String getThumbnail()
    {
        return Thumbnail;
    }
    public void setThumbnail(String value)
    {
        Thumbnail= value;
    }

    public String getReceiptReceiptDate()
    {
        return ReceiptDate;
    }
    public void setReceiptReceiptDate(String value)
    {
        ReceiptDate = value;
    }

    /**
     * Returns the ReceiptPrice field, not Price; see getReceiptPrice below for that one.
     */
    public String getReceiptReceiptPrice()
    {
        return ReceiptPrice;
    }
    public void setReceiptReceiptPrice(String value)
    {
        ReceiptPrice = value;
    }

    public String getReceiptName()
    {
        return Name;
    }
    public void setReceiptName(String value)
    {
        Name = value;
    }

    public String getReceiptNote()
    {
        return Note;
    }
    public void setReceiptNote(String value)
    {
        Note = value;
    }

    public String getReceiptMasterKey()
    {
        return MasterKey;
    }
    public void setReceiptMasterKey(String value)
    {
        MasterKey = value;
    }

    public String getReceiptMedicalNameS()
    {
        return MedicalNameS;
    }
    public void setReceiptMedicalNameS(String value)
    {
        MedicalNameS = value;
    }

    public String getReceiptImageKey()
    {
        return ImageKey;
    }
    public void setReceiptImageKey(String value)
    {
        ImageKey = value;
    }

    /**
     * Returns Price despite the name; the ReceiptPrice field is returned by getReceiptReceiptPrice
     * instead.
     */
    public String getReceiptPrice()
    {
        return Price;
    }
    public void setReceiptPrice(String value)
    {
        Price = value;
    }

    public String getReceiptToothAll()
    {
        return ToothAll;
    }
    public void setReceiptToothAll(String value)
    {
        ToothAll = value;
    }

    public String getTooth1() { return Tooth1; }
    public void setTooth1(String value) { Tooth1 = value; }

    public String getTooth2() { return Tooth2; }
    public void setTooth2(String value) { Tooth2 = value; }

    public String getTooth3() { return Tooth3; }
    public void setTooth3(String value) { Tooth3 = value; }

    public String getTooth4() { return Tooth4; }
    public void setTooth4(String value) { Tooth4 = value; }

    public String getReceiptIsRealTreat()
    {
        return IsRealTreat;
    }
    public void setReceiptIsRealTreat(String value)
    {
        IsRealTreat = value;
    }

    public String getReceiptIsRealTreatNM()
    {
        return IsRealTreatNM;
    }
    public void setReceiptIsRealTreatNM(String value)
    {
        IsRealTreatNM = value;
    }

    public String getReceiptMemo()
    {
        return Memo;
    }
    public void setReceiptMemo(String value)
    {
        Memo = value;
    }

    public String getReceiptEtcMemos()
    {
        return EtcMemos;
    }
    public void setReceiptEtcMemos(String value)
    {
        EtcMemos = value;
    }

    public String getReceiptKind()
    {
        return Kind;
    }
    public void setReceiptKind(String value)
    {
        Kind = value;
    }

    /**
     * Size is kept as a string code rather than an int, so callers compare or parse the text
     * themselves.
     */
    public String getReceiptSize()
    {
        return Size;
    }
    public void setReceiptSize(String value)
    {
        Size = value;
    }

    public String getReceiptChartID()
    {
        return ReceiptChartID;
    }
    public void setReceiptChartID(String value)
    {
        ReceiptChartID = value;
    }

    public String getReceiptGubun()
    {
        return ReceiptGubun;
    }
    public void setReceiptGubun(String value)
    {
        ReceiptGubun = value;
    }
}
