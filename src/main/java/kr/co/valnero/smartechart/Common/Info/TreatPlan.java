/*
 * Holds one treatment plan entry as plain strings. These cover keys and sequence values, title,
 * medical item number, name and color, memo, kind, price, four tooth slots with a combined
 * ToothAll, and four plan slots with a combined ToothPlan. Flags, a date and image file names
 * complete the entry. The constructor fills every field through initialize, after which the paired
 * setters and getters store and return values without checks or conversion.
 */
package kr.co.valnero.smartechart.Common.Info;

/**
 * Shares several field names with Treat (MasterKey, DetailKey, MedicalNo, ImageKey, and the plan
 * slots spelled ToothPLAN there), but no conversion between the two classes is defined here.
 */
public class TreatPlan {

    private String MasterKey;
    private String DetailKey;
    /**
     * DetailSeq and Seq are separate fields; nothing here keeps them equal or ordered.
     */
    private String DetailSeq;
    private String DetailTitle;
    private String MedicalNo;
    private String MedicalName;
    private String Memo;
    private String Kind;
    /**
     * Price is text with a default of "0", so a fresh plan parses to zero, while a fresh Treat
     * holds an empty Price.
     */
    private String Price;
    private String Tooth1;
    private String Tooth2;
    private String Tooth3;
    private String Tooth4;
    /**
     * ToothAll is stored on its own: setting Tooth1 to Tooth4 does not update it, and setting it
     * does not split it into them.
     */
    private String ToothAll;
    private String ToothPlan1;
    private String ToothPlan2;
    private String ToothPlan3;
    private String ToothPlan4;
    /**
     * ToothPlan has the same relation to ToothPlan1 to ToothPlan4: each is set and read
     * independently.
     */
    private String ToothPlan;
    private String SEL2;
    private String PicSize;
    private String IsRealTreat; //진료
    private String IsRealTreatNm;
    private String ImportantYN; //중요여부
    private String AddDate;
    private String Seq;
    private String MedicalNameColor; // 질병명 칼라

    private String MobileYN;
    /**
     * This class has FtpImageName where Treat has ImageFtpName, and it has no thumbnail name
     * field.
     */
    private String FtpImageName;
    private String AnnotationFtpName;       // Annotation 저장이름
    private String OriginalFtpName;         // 오리지널 이미지 이름
    private String ImageKey;

    public TreatPlan()
    {
        initialize();
    }

    /**
     * Every field starts as empty text except Price and MedicalNameColor, which start as "0". A
     * caller that tests for an empty price to detect an unset value will see "0" instead.
     */
    private void initialize()
    {
        MasterKey = "";
        DetailKey = "";
        DetailSeq = "";
        DetailTitle = "";
        MedicalNo = "";
        MedicalName = "";
        Memo = "";
        Kind = "";
        Price = "0";
        Tooth1 = "";
        Tooth2 = "";
        Tooth3 = "";
        Tooth4 = "";
        ToothAll = "";
        ToothPlan1 = "";
        ToothPlan2 = "";
        ToothPlan3 = "";
        ToothPlan4 = "";
        ToothPlan = "";
        SEL2 = "";
        PicSize = "";
        IsRealTreat = "";
        IsRealTreatNm = "";
        ImportantYN = "";
        AddDate = "";
        Seq = "";
        // Uses the same "0" default as Treat gives its MedicalNameColor.
        MedicalNameColor = "0";
        FtpImageName = "";
        AnnotationFtpName = "";
        OriginalFtpName = "";
        ImageKey="";
        MobileYN = "";
    }

    public String getMasterKey()
    {
        return MasterKey;
    }

    public void setMasterKey(String mMasterKey)
    {
        MasterKey = mMasterKey;
    }

    public String getDetailKey()
    {
        return DetailKey;
    }

    public void setDetailKey(String mDetailKey)
    {
        DetailKey = mDetailKey;
    }

    public String getDetailSeq() {
        return DetailSeq;
    }

    public void setDetailSeq(String mDetailSeq) {
        DetailSeq = mDetailSeq;
    }

    public String getDetailTitle() {
        return DetailTitle;
    }

    public void setDetailTitle(String mDetailTitle) {
        DetailTitle = mDetailTitle;
    }

    public String getMedicalNo() {
        return MedicalNo;
    }

    public void setMedicalNo(String mMedicalNo) {
        MedicalNo = mMedicalNo;
    }

    public String getMedicalName() {
        return MedicalName;
    }

    public void setMedicalName(String mMedicalName) {
        MedicalName = mMedicalName;
    }

    public void setMemo(String mMemo) {
        Memo = mMemo;
    }

    public String getMemo() {
        return Memo;
    }

    public void setKind(String mKind) {
        Kind = mKind;
    }

    public String getKind() {
        return Kind;
    }

    public void setPrice(String mPrice) {
        Price = mPrice;
    }

    public String getPrice() {
        return Price;
    }

    public void setTooth1(String mTooth1) {
        Tooth1 = mTooth1;
    }

    public String getTooth1() {
        return Tooth1;
    }

    public void setTooth2(String mTooth2) {
        Tooth2 = mTooth2;
    }

    public String getTooth2() {
        return Tooth2;
    }

    public void setTooth3(String mTooth3) {
        Tooth3 = mTooth3;
    }

    public String getTooth3() {
        return Tooth3;
    }

    public void setTooth4(String mTooth4) {
        Tooth4 = mTooth4;
    }

    public String getTooth4() {
        return Tooth4;
    }

    public void setToothAll(String mToothAll) {
        ToothAll = mToothAll;
    }

    public String getToothAll() {
        return ToothAll;
    }

    public void setToothPlan1(String mToothPlan1) {
        ToothPlan1 = mToothPlan1;
    }

    public String getToothPlan1() {
        return ToothPlan1;
    }

    public void setToothPlan2(String mToothPlan2) {
        ToothPlan2 = mToothPlan2;
    }

    public String getToothPlan2() {
        return ToothPlan2;
    }

    public void setToothPlan3(String mToothPlan3) {
        ToothPlan3 = mToothPlan3;
    }

    public String getToothPlan3() {
        return ToothPlan3;
    }

    public void setToothPlan4(String mToothPlan4) {
        ToothPlan4 = mToothPlan4;
    }

    public String getToothPlan4() {
        return ToothPlan4;
    }

    public void setToothPlan(String mToothPlan) {
        ToothPlan = mToothPlan;
    }

    public String getToothPlan() {
        return ToothPlan;
    }

    public void setSEL2(String mSEL2) {
        SEL2 = mSEL2;
    }

    public String getSEL2() {
        return SEL2;
    }

    public void setPicSize(String mPicSize) {
        PicSize = mPicSize;
    }

    public String getPicSize() {
        return PicSize;
    }

    public void setIsRealTreat(String mIsRealTreat) {
        IsRealTreat = mIsRealTreat;
    }

    public String getIsRealTreat() {
        return IsRealTreat;
    }

    public void setIsRealTreatNm(String mIsRealTreatNm) {
        IsRealTreatNm = mIsRealTreatNm;
    }

    public String getIsRealTreatNm() {
        return IsRealTreatNm;
    }

    public void setImportantYN(String mImportantYN) {
        ImportantYN = mImportantYN;
    }

    public String getImportantYN() {
        return ImportantYN;
    }

    public void setAddDate(String mAddDate) {
        AddDate = mAddDate;
    }

    public String getAddDate() {
        return AddDate;
    }

    public void setSeq(String mSeq) {
        Seq = mSeq;
    }

    public String getSeq() {
        return Seq;
    }


    public void setMedicalNameColor(String mMedicalNameColor) {
        MedicalNameColor = mMedicalNameColor;
    }

    public String getMedicalNameColor() {
        return MedicalNameColor;
    }

    public void setMobileYN(String mMobileYN){
        MobileYN = mMobileYN;
    }

    public String getMobileYN(){
        return MobileYN;
    }

    /**
     * Needs this. because the parameter has the same name as the field; without it the assignment
     * would only rewrite the parameter.
     */
    public void setFtpImageName(String FtpImageName){this.FtpImageName = FtpImageName;}

    public String getFtpImageName(){return FtpImageName;}


    public String getAnnotationFtpName() {
        return AnnotationFtpName;
    }

    public void setAnnotationFtpName(String AnnotationFtpName) {
        this.AnnotationFtpName = AnnotationFtpName;
    }

    public String getOriginalFtpName(){
        return OriginalFtpName;
    }

    public void setOriginalFtpName(String OriginalFtpName) {
        this.OriginalFtpName = OriginalFtpName;
    }

    public String getImageKey() {
        return ImageKey;
    }

    /**
     * The parameter is imageKey in lower camel case, so the plain ImageKey on the left is the
     * field.
     */
    public void setImageKey(String imageKey) {
        ImageKey = imageKey;
    }
}
