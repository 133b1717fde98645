/*
 * Holds one treatment entry as a flat set of text values. These cover dates, tooth slots, medical
 * item names and numbers, staff numbers, price, order numbers, image and file names, and several
 * flag strings. The constructor runs initialize so that no field starts null. Callers then fill
 * the object through the setters and read it back through the getters. No member checks, converts
 * or links values: each setter stores its argument as given and each getter returns what is
 * stored, so any rule about format or meaning lives in the code that fills or reads these objects.
 */
package kr.co.valnero.smartechart.Common.Info;

/**
 * Every field is a String, including ones that look numeric such as Price, Width, Height and
 * TxCount, so any arithmetic needs parsing by the caller. The empty default makes Integer.parseInt
 * throw NumberFormatException, so an unset value must be checked before parsing.
 */
public class Treat {
    /**
     * MDate and MTime are kept as separate strings; nothing here joins or validates them.
     */
    private String MDate;
    private String MTime;
    private String KindName;
    private String RealKindName;
    private String KindNo;
    private String FilterKindNo;
    /**
     * Tooth and the numbered Tooth1 to Tooth4 are independent fields with no link between them;
     * setting one never changes another.
     */
    private String Tooth;
    private String Tooth1;
    private String Tooth2;
    private String Tooth3;
    private String Tooth4;
    /**
     * ToothPLAN1 to ToothPLAN4 run alongside Tooth1 to Tooth4 as a second set of four slots, again
     * with no cross-checks.
     */
    private String ToothPLAN1;
    private String ToothPLAN2;
    private String ToothPLAN3;
    private String ToothPLAN4;
    private String MedicalName;
    private String MedicalShortName;
    private String MedicalNo;
    private String Doctor;
    private String DoctorNo;
    private String NurseNo;
    private String Price;
    private String OrdNo;
    private String DetailOrdNo;
    private String ImageKey;
    private String EtcMemos;
    private String TxSelectNos;
    private String TxSelectNames;
    private String TxCount;
    private String MasterKey;
    private String XRayYN;
    private String ImportantYN;
    private String LastShow;
    private String DetailKey;
    private String Width;
    private String Height;
    private String ImgYN;
    private String MobileYN;
    private String ImageFtpName;
    private String ThumbnailFtpName;
    private String AnnotationFtpName;
    private String OriginalFtpName;
    private String ScanPreView;
    private String ESignYN;

    /**
     * Some of the fields below start with defaults other than the empty string used above; see
     * initialize.
     */
    private String GubunColor;
    private String MedicalNameColor;
    private String TreatImportPop;
    private String Lock;
    private String MedicalName2;
    private String BackImageName;


    /**
     * Because initialize runs here, String methods work on any getter's result from a new object,
     * until a setter stores null.
     */
    public Treat()
    {
        initialize();
    }

    /**
     * Private, so a subclass cannot replace it, and it is called only from the constructor, so
     * callers have no way to reset an object with it.
     */
    private void initialize()
    {
        MDate = "";
        MTime = "";
        KindName = "";
        RealKindName = "";
        KindNo = "";
        FilterKindNo = "";
        Tooth = "";
        Tooth1 = "";
        Tooth2 = "";
        Tooth3 = "";
        Tooth4 = "";
        ToothPLAN1 = "";
        ToothPLAN2 = "";
        ToothPLAN3 = "";
        ToothPLAN4 = "";
        MedicalName = "";
        MedicalShortName = "";
        MedicalNo = "";
        Doctor = "";
        DoctorNo = "";
        NurseNo = "";
        Price = "";
        OrdNo = "";
        DetailOrdNo = "";
        ImageKey = "";
        EtcMemos = "";
        TxSelectNos = "";
        TxSelectNames = "";
        TxCount = "";
        MasterKey = "";
        XRayYN = "";
        ImportantYN = "";
        LastShow = "";
        DetailKey = "";
        Width = "";
        Height = "";
        ImgYN = "";
        MobileYN = "";
        ImageFtpName = "";
        ThumbnailFtpName = "";
        AnnotationFtpName = "";
        OriginalFtpName = "";
        ScanPreView = "";
        ESignYN = "";

        // GubunColor and MedicalNameColor start as "0" rather than empty, so code that parses them
        // as numbers gets 0 from a fresh object instead of a parse failure.
        GubunColor = "0";
        MedicalNameColor = "0";
        TreatImportPop = "";
        // Lock starts as "N", while TreatImportPop, MedicalName2 and BackImageName start with the
        // empty default.
        Lock="N";
        MedicalName2="";
        BackImageName="";
    }

    public String getMDate() {
        return MDate;
    }

    public void setMDate(String MDate) {
        this.MDate = MDate;
    }

    public String getMTime() {
        return MTime;
    }

    public void setMTime(String MTime) {
        this.MTime = MTime;
    }

    public String getKindName() {
        return KindName;
    }

    public void setKindName(String KindName) {
        this.KindName = KindName;
    }

    public String getRealKindName() {
        return RealKindName;
    }

    /**
     * The parameter is named KindName, but it is written only to RealKindName; the KindName field
     * stays as it was.
     */
    public void setRealKindName(String KindName) {
        this.RealKindName = KindName;
    }

    public String getKindNo() {
        return KindNo;
    }

    public void setKindNo(String KindNo) {
        this.KindNo = KindNo;
    }

    public String getFilterKindNo() {
        return FilterKindNo;
    }

    public void setFilterKindNo(String FilterKindNo) {
        this.FilterKindNo = FilterKindNo;
    }

    public String getTooth() {
        return Tooth;
    }

    public void setTooth(String Tooth) {
        this.Tooth = Tooth;
    }

    public String getTooth1() {
        return Tooth1;
    }

    public void setTooth1(String Tooth1) {
        this.Tooth1 = Tooth1;
    }

    public String getTooth3() {
        return Tooth3;
    }

    public void setTooth3(String Tooth3) {
        this.Tooth3 = Tooth3;
    }

    public String getTooth2() {
        return Tooth2;
    }

    public void setTooth2(String Tooth2) {
        this.Tooth2 = Tooth2;
    }

    public String getTooth4() {
        return Tooth4;
    }

    public void setTooth4(String Tooth4) {
        this.Tooth4 = Tooth4;
    }

    public String getToothPLAN1() {
        return ToothPLAN1;
    }

    public void setToothPLAN1(String ToothPLAN1) {
        this.ToothPLAN1 = ToothPLAN1;
    }

    public String getToothPLAN2() {
        return ToothPLAN2;
    }

    public void setToothPLAN2(String ToothPLAN2) {
        this.ToothPLAN2 = ToothPLAN2;
    }

    public String getToothPLAN3() {
        return ToothPLAN3;
    }

    public void setToothPLAN3(String ToothPLAN3) {
        this.ToothPLAN3 = ToothPLAN3;
    }

    public String getToothPLAN4() {
        return ToothPLAN4;
    }

    public void setToothPLAN4(String ToothPLAN4) {
        this.ToothPLAN4 = ToothPLAN4;
    }

    public String getMedicalName() {
        return MedicalName;
    }

    public void setMedicalName(String MedicalName) {
        this.MedicalName = MedicalName;
    }

    public String getMedicalShortName() {
        return MedicalShortName;
    }

    public void setMedicalShortName(String MedicalShortName) {
        this.MedicalShortName = MedicalShortName;
    }

    public String getMedicalNo() {
        return MedicalNo;
    }

    public void setMedicalNo(String MedicalNo) {
        this.MedicalNo = MedicalNo;
    }

    public String getDoctor() {
        return Doctor;
    }

    public void setDoctor(String Doctor) {
        this.Doctor = Doctor;
    }

    public String getDoctorNo() {
        return DoctorNo;
    }

    /**
     * Takes a value named DoctorID and stores it as DoctorNo; getDoctorNo returns it unchanged.
     */
    public void setDoctorNo(String DoctorID) {
        this.DoctorNo = DoctorID;
    }

    public String getNurseNo() {
        return NurseNo;
    }

    /**
     * Works like setDoctorNo: the NurseID argument becomes NurseNo with no conversion.
     */
    public void setNurseNo(String NurseID) {
        this.NurseNo = NurseID;
    }

    /**
     * Returns the stored text, which is empty for a new object, not "0" as in TreatPlan.
     */
    public String getPrice() {
        return Price;
    }

    public void setPrice(String Price) {
        this.Price = Price;
    }

    public String getOrdNo() {
        return OrdNo;
    }

    public void setOrdNo(String OrdNo) {
        this.OrdNo = OrdNo;
    }

    public String getDetailOrdNo() {
        return DetailOrdNo;
    }

    public void setDetailOrdNo(String DetailOrdNo) {
        this.DetailOrdNo = DetailOrdNo;
    }

    public String getImageKey() {
        return ImageKey;
    }

    public void setImageKey(String ImageKey) {
        this.ImageKey = ImageKey;
    }

    public String getEtcMemos() {
        return EtcMemos;
    }

    public void setEtcMemos(String EtcMemos) {
        this.EtcMemos = EtcMemos;
    }

    public String getTxSelectNos() {
        return TxSelectNos;
    }

    /**
     * TxSelectNos, TxSelectNames and TxCount are separate strings that nothing here keeps
     * consistent; for example, setting TxSelectNos leaves TxCount as it was.
     */
    public void setTxSelectNos(String TxSelectNos) {
        this.TxSelectNos = TxSelectNos;
    }

    public String getTxSelectNames() {
        return TxSelectNames;
    }

    public void setTxSelectNames(String TxSelectNames) {
        this.TxSelectNames = TxSelectNames;
    }

    public String getTxCount() {
        return TxCount;
    }

    public void setTxCount(String TxCount) {
        this.TxCount = TxCount;
    }

    public String getMasterKey() {
        return MasterKey;
    }

    public void setMasterKey(String MasterKey) {
        this.MasterKey = MasterKey;
    }

    /**
     * The fields ending in YN (XRayYN, ImportantYN, ImgYN, MobileYN, ESignYN) start empty, not "N"
     * as Lock does, so an unset flag reads as the empty string.
     */
    public String getXRayYN() {
        return XRayYN;
    }

    public void setXRayYN(String XRayYN) {
        this.XRayYN = XRayYN;
    }

    public String getImportantYN() {
        return ImportantYN;
    }

    public void setImportantYN(String ImportantYN) {
        this.ImportantYN = ImportantYN;
    }

    public String getLastShow() {
        return LastShow;
    }

    public void setLastShow(String LastShow) {
        this.LastShow = LastShow;
    }

    public String getDetailKey() {
        return DetailKey;
    }

    public void setDetailKey(String DetailKey) {
        this.DetailKey = DetailKey;
    }

    public String getWidth() {
        return Width;
    }

    /**
     * Width and Height are text, start empty, and are not tied to any image field by this class.
     */
    public void setWidth(String Width) {
        this.Width = Width;
    }

    public String getHeight() {
        return Height;
    }

    public void setHeight(String Height) {
        this.Height = Height;
    }

    public String getImgYN() {
        return ImgYN;
    }

    public void setImgYN(String ImgYN) {
        this.ImgYN = ImgYN;
    }

    public String getMobileYN() {
        return MobileYN;
    }

    public void setMobileYN(String MobileYN) {
        this.MobileYN = MobileYN;
    }

    /**
     * The four FTP name fields (ImageFtpName, ThumbnailFtpName, AnnotationFtpName,
     * OriginalFtpName) are held separately; setting one does not fill the others.
     */
    public String getImageFtpName() {
        return ImageFtpName;
    }

    public void setImageFtpName(String ImageFtpName) {
        this.ImageFtpName = ImageFtpName;
    }

    public String getThumbnailFtpName() {
        return ThumbnailFtpName;
    }

    public void setThumbnailFtpName(String ThumbnailFtpName) {
        this.ThumbnailFtpName = ThumbnailFtpName;
    }

    public String getAnnotationFtpName() {
        return AnnotationFtpName;
    }

    public void setAnnotationFtpName(String AnnotationFtpName) {
        this.AnnotationFtpName = AnnotationFtpName;
    }

    public String getOriginalFtpName() {
        return OriginalFtpName;
    }

    public void setOriginalFtpName(String OriginalFtpName) {
        this.OriginalFtpName = OriginalFtpName;
    }

    public String getScanPreView() {
        return ScanPreView;
    }

    public void setScanPreView(String ScanPreView) {
        this.ScanPreView = ScanPreView;
    }

    // 전자서명 유무
    public String getESignYN() {
        return ESignYN;
    }

    public void setESignYN(String ESignYN) {
        this.ESignYN = ESignYN;
    }

    public String getGubunColor() {
        return GubunColor;
    }

    /**
     * Assigns without this. because the parameter differs from the field in the case of its first
     * letter.
     */
    public void setGubunColor(String gubunColor) {
        GubunColor = gubunColor;
    }

    public String getMedicalNameColor() {
        return MedicalNameColor;
    }

    public void setMedicalNameColor(String medicalNameColor) {
        MedicalNameColor = medicalNameColor;
    }

    public String getTreatImportPop() {
        return TreatImportPop;
    }

    public void setTreatImportPop(String treatImportPop) {
        TreatImportPop = treatImportPop;
    }

    public String getMedicalName2() {
        return MedicalName2;
    }

    public void setMedicalName2(String medicalName2) {
        MedicalName2 = medicalName2;
    }

    public String getLock(){ return Lock; }

    /**
     * Stores any string given, not only "N"; the only value chosen by this class is the default
     * set in initialize.
     */
    public void setLock(String Lock){this.Lock=Lock;}

    public String getBackImageName(){ return BackImageName; }

    public void setBackImageName(String backImageName){ this.BackImageName = backImageName; }
}
