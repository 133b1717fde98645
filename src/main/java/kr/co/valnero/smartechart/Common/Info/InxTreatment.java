/*
 * Holds one record of treatment values as a flat set of String fields, each read and written
 * through a plain getter/setter pair with no validation or conversion. The only constructor runs
 * initialize, so a new instance has no null field: every field starts as empty text except Count,
 * Days and OneTimeMediDose, which start as "0". Amounts, points, counts and indexes are all kept
 * as text, so any arithmetic needs the caller to parse them and to cope with the empty default.
 */
package kr.co.valnero.smartechart.Common.Info;

public class InxTreatment {
	private String InxTreatId;
	private String ToothNumber;
	private String DCode;
	private String DiseaseKind;
	private String DoctorID;
	private String TreatDept;
	private String ClassDiv;
	private String Note;
	private String TreatNote;
	private String InjectPrescript;
	private String ItemsCode;
	private String ItemsName;
	private String Count;
	private String InsuranceDiv;
	/**
	 * Price, UnitPrice, Price2, BasePoint and HandiAdd default to empty text, not "0", and
	 * Integer.parseInt on "" throws NumberFormatException, so code reading amounts from a fresh
	 * instance must handle the empty case itself.
	 */
	private String Price;
	private String ListIndex;
	private String Days;
	private String OneTwoDiv;
	private String CodeDiv;
	private String MediPayDiv;
	private String OneTimeMediDose;
	private String ChargeGubun;
	private String ChargeFlag;
	private String GroupID;					
	private String Num;						
	private String AUD;						//상태
	private String Chk;
	private String UnitPrice;
	private String Clause;					//조문 번호
	private String Item;					//분류 번호
	private String PCode;					//행위 세부 코드
	private String RowNum;					//LIST의 IDX
	private String CalcFlag;				//계산 구분
	private String Price2;					//보조 금액
	private String BasePoint;				//기준 점수
	private String HandiAdd;				//가산 점수
	private String NonImpFlag;				//비급여 판단
	private String TreatName;
	
	/**
	 * This is the only constructor, so every instance passes through initialize before any setter
	 * can run.
	 */
	public InxTreatment() {
		initialize();		
	}
	
	/**
	 * Being private, this resets only the fields declared here and cannot be overridden. It is
	 * called only from the constructor, so an existing instance cannot be reset through it.
	 */
	private void initialize(){
		this.InxTreatId = "";
		this.ToothNumber = "";
		this.DCode = "";
		this.DiseaseKind = "";
		this.DoctorID = "";
		this.TreatDept = "";
		this.ClassDiv = "";
		this.Note = "";
		this.TreatNote = "";
		this.InjectPrescript = "";
		this.ItemsCode = "";
		this.ItemsName = "";
		// Count, Days and OneTimeMediDose are the only fields given a numeric default, so a
		// freshly built record parses as zero quantity, zero days and zero dose without an
		// empty-string check.
		this.Count = "0";
		this.InsuranceDiv = "";
		this.Price = "";
		this.ListIndex = "";
		this.Days = "0";
		this.OneTwoDiv = "";
		this.CodeDiv ="";
		this.MediPayDiv = "";
		this.OneTimeMediDose = "0";
		this.ChargeGubun = "";
		this.ChargeFlag = "";
		this.GroupID = "";
		this.Num = "";
		this.AUD = "";
		this.Chk = "";
		this.UnitPrice = "";
		this.Clause = "";
		this.Item = "";
		this.PCode = "";
		this.RowNum ="";
		this.CalcFlag = "";
		this.Price2 = "";
		this.BasePoint = "";
		this.HandiAdd = "";
		this.NonImpFlag = "";
		this.TreatName = "";
	}

	public String getInxTreatId() {
		return InxTreatId;
	}

	/**
	 * Setters neither check nor copy their argument, so passing null makes the matching getter
	 * return null despite the non-null default set by initialize.
	 */
	public void setInxTreatId(String InxTreatId) {
		this.InxTreatId = InxTreatId;
	}

	public String getToothNumber() {
		return ToothNumber;
	}

	public void setToothNumber(String ToothNumber) {
		this.ToothNumber = ToothNumber;
	}

	public String getDCode() {
		return DCode;
	}

	public void setDCode(String DCode) {
		this.DCode = DCode;
	}

	public String getDiseaseKind() {
		return DiseaseKind;
	}

	public void setDiseaseKind(String DiseaseKind) {
		this.DiseaseKind = DiseaseKind;
	}

	public String getDoctorID() {
		return DoctorID;
	}

	public void setDoctorID(String DoctorID) {
		this.DoctorID = DoctorID;
	}

	public String getTreatDept() {
		return TreatDept;
	}

	public void setTreatDept(String TreatDept) {
		this.TreatDept = TreatDept;
	}

	public String getClassDiv() {
		return ClassDiv;
	}

	public void setClassDiv(String ClassDiv) {
		this.ClassDiv = ClassDiv;
	}

	public String getNote() {
		return Note;
	}

	public void setNote(String Note) {
		this.Note = Note;
	}

	public String getTreatNote() {
		return TreatNote;
	}

	public void setTreatNote(String TreatNote) {
		this.TreatNote = TreatNote;
	}

	public String getInjectPrescript() {
		return InjectPrescript;
	}

	public void setInjectPrescript(String InjectPrescript) {
		this.InjectPrescript = InjectPrescript;
	}

	public String getItemsCode() {
		return ItemsCode;
	}

	public void setItemsCode(String ItemsCode) {
		this.ItemsCode = ItemsCode;
	}

	public String getItemsName() {
		return ItemsName;
	}

	public void setItemsName(String ItemsName) {
		this.ItemsName = ItemsName;
	}

	public String getCount() {
		return Count;
	}

	/**
	 * Stores the argument as given. Null or non-numeric text replaces the "0" default, so after
	 * this call getCount may return a value that no longer parses.
	 */
	public void setCount(String Count) {
		this.Count = Count;
	}

	public String getInsuranceDiv() {
		return InsuranceDiv;
	}

	public void setInsuranceDiv(String InsuranceDiv) {
		this.InsuranceDiv = InsuranceDiv;
	}

	public String getPrice() {
		return Price;
	}

	public void setPrice(String Price) {
		this.Price = Price;
	}

	public String getListIndex() {
		return ListIndex;
	}

	public void setListIndex(String ListIndex) {
		this.ListIndex = ListIndex;
	}

	public String getDays() {
		return Days;
	}

	/**
	 * Like setCount, this can overwrite the "0" default with any text, including null or an empty
	 * string.
	 */
	public void setDays(String Days) {
		this.Days = Days;
	}

	public String getOneTwoDiv() {
		return OneTwoDiv;
	}

	public void setOneTwoDiv(String OneTwoDiv) {
		this.OneTwoDiv = OneTwoDiv;
	}

	public String getCodeDiv() {
		return CodeDiv;
	}

	public void setCodeDiv(String CodeDiv) {
		this.CodeDiv = CodeDiv;
	}

	public String getMediPayDiv() {
		return MediPayDiv;
	}

	public void setMediPayDiv(String MediPayDiv) {
		this.MediPayDiv = MediPayDiv;
	}

	public String getOneTimeMediDose() {
		return OneTimeMediDose;
	}

	/**
	 * Same rule as setCount and setDays: the "0" default holds only until a setter stores
	 * something else.
	 */
	public void setOneTimeMediDose(String OneTimeMediDose) {
		this.OneTimeMediDose = OneTimeMediDose;
	}

	public String getGroupID() {
		return GroupID;
	}

	public void setGroupID(String GroupID) {
		this.GroupID = GroupID;
	}

	public String getNum() {
		return Num;
	}

	public void setNum(String Num) {
		this.Num = Num;
	}

	public String getAUD() {
		return AUD;
	}

	public void setAUD(String Aud){
		this.AUD = Aud;
	}

	public String getUnitPrice() {
		return UnitPrice;
	}

	public void setUnitPrice(String UnitPrice){
		this.UnitPrice = UnitPrice;
	}

	public String getClause() {
		return Clause;
	}

	public void setClause(String Clause) {
		this.Clause = Clause;
	}

	public String getItem() {
		return Item;
	}

	public void setItem(String Item) {
		this.Item = Item;
	}

	public String getPCode() {
		return PCode;
	}

	public void setPCode(String PCode) {
		this.PCode = PCode;
	}

	public String getRowNum() {
		return RowNum;
	}

	public void setRowNum(String RowNum) {
		this.RowNum = RowNum;
	}

	public String getCalcFlag() {
		return CalcFlag;
	}

	public void setCalcFlag(String CalcFlag) {
		this.CalcFlag = CalcFlag;
	}

	public String getPrice2() {
		return Price2;
	}

	public void setPrice2(String Price2) {
		this.Price2 = Price2;
	}

	public String getBasePoint() {
		return BasePoint;
	}

	public void setBasePoint(String BasePoint) {
		this.BasePoint = BasePoint;
	}

	public String getHandiAdd() {
		return HandiAdd;
	}

	public void setHandiAdd(String HandiAdd) {
		this.HandiAdd = HandiAdd;
	}

	public String getNonImpFlag() {
		return NonImpFlag;
	}

	public void setNonImpFlag(String NonImpFlag) {
		this.NonImpFlag = NonImpFlag;
	}

	public String getTreatName() {
		return TreatName;
	}

	public void setTreatName(String TreatName) {
		this.TreatName = TreatName;
	}

	
}
