/*
 * Extends SimplePatient with contact, address, visit, staff, classification and alert fields, all
 * kept as text, plus an optional Android Bitmap picture. Three constructors decide how these
 * fields are filled. The no-argument and SimplePatient constructors reset them through initialize,
 * while the Patient constructor copies every one from the source. Getters and setters store and
 * return values as given, without checks or copies.
 */
package kr.co.valnero.smartechart.Common.Info;

import android.graphics.Bitmap;

public class Patient extends SimplePatient {

	protected String birthday;
	protected String sex;
	protected String homephone;
	protected String officephone;
	protected String zipcode;
	protected String addr1;
	protected String addr2;
	protected String czipcode;
	protected String caddr1;
	protected String caddr2;
	protected String firstvisitdate;
	protected String lastvisitdate;
	protected String doctorid;
	protected String assistid;
	protected String assistname;
	protected String sogaetype;
	protected String sogaetype1;
	protected String sogaetype2;
	protected String tendency;
	protected String crmgubun;
	protected String counselflag;
	protected String specialtype1;
	protected String specialtype2;
	protected String specialtype3;
	protected String foreigner;
	protected String alert;
	protected String medicalAlert;
	/**
	 * Defaults to null, unlike the String fields, so callers must check it before drawing. The
	 * copy constructor shares the same Bitmap object rather than duplicating its pixels.
	 */
	protected Bitmap picture;

	public String getBirthday(){
		return birthday;
	}
	/**
	 * No format is enforced on birthday, visit dates or phone numbers; each is stored as whatever
	 * text is passed, null included.
	 */
	public void setBirthday(String birthday){
		this.birthday = birthday;
	}

	public String getSex(){
		return sex;
	}
	public void setSex(String sex){
		this.sex = sex;
	}

	public String getHomephone(){
		return homephone;
	}
	public void setHomephone(String homephone){
		this.homephone = homephone;
	}

	public String getOfficephone(){
		return officephone;
	}
	public void setOfficephone(String officephone){
		this.officephone = officephone;
	}

	public String getZipcode(){
		return zipcode;
	}
	public void setZipcode(String zipcode){
		this.zipcode = zipcode;
	}

	public String getAddr1(){
		return addr1;
	}
	public void setAddr1(String addr1){
		this.addr1 = addr1;
	}

	public String getAddr2(){
		return addr2;
	}
	public void setAddr2(String addr2){
		this.addr2 = addr2;
	}
	public String getCZipcode(){
		return czipcode;
	}
	public void setCZipcode(String czipcode){
		this.czipcode = czipcode;
	}

	public String getCAddr1(){
		return caddr1;
	}
	public void setCAddr1(String caddr1){
		this.caddr1 = caddr1;
	}

	public String getCAddr2(){
		return caddr2;
	}
	public void setCAddr2(String caddr2){
		this.caddr2 = caddr2;
	}

	public String getFirstvisitdate(){
		return firstvisitdate;
	}
	public void setFirstvisitdate(String firstvisitdate){
		this.firstvisitdate = firstvisitdate;
	}

	public String getLastvisitdate(){
		return lastvisitdate;
	}
	public void setLastvisitdate(String lastvisitdate){
		this.lastvisitdate = lastvisitdate;
	}

	public String getDoctorid(){
		return doctorid;
	}
	public void setDoctorid(String doctorid){
		this.doctorid = doctorid;
	}

	public String getAssistid(){
		return assistid;
	}
	public void setAssistid(String assistid){
		this.assistid = assistid;
	}

	public String getAssistname(){
		return assistname;
	}
	public void setAssistname(String assistname){
		this.assistname = assistname;
	}

	public String getSogaetype(){
		return sogaetype;
	}
	public void setSogaetype(String sogaetype){
		this.sogaetype = sogaetype;
	}

	public String getSogaetype1(){
		return sogaetype1;
	}
	public void setSogaetype1(String sogaetype1){
		this.sogaetype1 = sogaetype1;
	}

	public String getSogaetype2(){
		return sogaetype2;
	}
	public void setSogaetype2(String sogaetype2){
		this.sogaetype2 = sogaetype2;
	}

	public String getTendency(){
		return tendency;
	}
	public void setTendency(String tendency){
		this.tendency = tendency;
	}

	public String getCrmgubun(){
		return crmgubun;
	}
	public void setCrmgubun(String crmgubun){
		this.crmgubun = crmgubun;
	}

	public String getCounselflag(){
		return counselflag;
	}
	public void setCounselflag(String counselflag){
		this.counselflag = counselflag;
	}

	public String getSpecialtype1(){
		return specialtype1;
	}
	public void setSpecialtype1(String specialtype1){
		this.specialtype1 = specialtype1;
	}

	public String getSpecialtype2(){
		return specialtype2;
	}
	public void setSpecialtype2(String specialtype2){
		this.specialtype2 = specialtype2;
	}

	public String getSpecialtype3(){
		return specialtype3;
	}
	public void setSpecialtype3(String specialtype3){
		this.specialtype3 = specialtype3;
	}

	public String getForeigner(){
		return foreigner;
	}
	public void setForeigner(String foreigner){
		this.foreigner = foreigner;
	}

	public String getAlert(){
		return alert;
	}
	public void setAlert(String alert){
		this.alert = alert;
	}

	public String getMedicalAlert(){
		return medicalAlert;
	}

	public void setMedicalAlert(String medicalAlert){
		this.medicalAlert = medicalAlert;
	}

	public Bitmap getPicture(){
		return picture;
	}
	/**
	 * Keeps the reference as given, so recycling or changing this Bitmap elsewhere affects this
	 * patient too.
	 */
	public void setPicture(Bitmap picture){
		this.picture = picture;
	}

	/**
	 * The SimplePatient no-argument constructor runs first, then initialize blanks the fields
	 * declared in this class.
	 */
	public Patient(){
		initialize();
	}

	/**
	 * The base part comes from the given SimplePatient. Because it is not a full Patient, every
	 * field declared here is reset to its default instead of copied.
	 */
	public Patient(SimplePatient simplepatient) {
		super(simplepatient);
		initialize();
	}

    /**
     * Java picks this overload when the argument's static type is Patient or a subclass. A Patient
     * held in a SimplePatient variable goes through the other constructor and loses these fields.
     */
    public Patient(Patient patient){
        super(patient);
        // Strings are immutable, so sharing them between the two objects is harmless. The Bitmap
        // assigned at the end is the one mutable object the two patients then share.
        this.birthday = patient.birthday;
        this.sex = patient.sex;
        this.homephone = patient.homephone;
        this.officephone = patient.officephone;
        this.zipcode = patient.zipcode;
        this.addr1 = patient.addr1;
        this.addr2 = patient.addr2;
        this.czipcode = patient.czipcode;
        this.caddr1 = patient.caddr1;
        this.caddr2 = patient.caddr2;
        this.firstvisitdate = patient.firstvisitdate;
        this.lastvisitdate = patient.lastvisitdate;
        this.doctorid = patient.doctorid;
        this.assistid = patient.assistid;
        this.assistname = patient.assistname;
        this.sogaetype = patient.sogaetype;
        this.sogaetype1 = patient.sogaetype1;
        this.sogaetype2 = patient.sogaetype2;
        this.tendency = patient.tendency;
        this.crmgubun = patient.crmgubun;
        this.counselflag = patient.counselflag;
        this.specialtype1 = patient.specialtype1;
        this.specialtype2 = patient.specialtype2;
        this.specialtype3 = patient.specialtype3;
        this.foreigner = patient.foreigner;
        this.alert = patient.alert;
        this.medicalAlert = patient.medicalAlert;
        this.picture = patient.picture;
    }


	/**
	 * Private, so the call in each constructor here always runs this version, even when a subclass
	 * declares its own initialize. Fields declared in subclasses are left for the subclass to
	 * reset.
	 */
	private void initialize(){
		birthday = "";
		sex = "";
		homephone = "";
		officephone = "";
		zipcode = "";
		addr1 = "";
		addr2 = "";
		czipcode = "";
		caddr1 = "";
		caddr2 = "";
		firstvisitdate = "";
		lastvisitdate = "";
		doctorid = "";
		assistid = "";
		assistname = "";
		sogaetype = "";
		sogaetype1 = "";
		sogaetype2 = "";
		tendency = "";
		crmgubun = "";
		counselflag = "";
		specialtype1 = "";
		specialtype2 = "";
		specialtype3 = "";
		foreigner = "";
		alert = "";
		medicalAlert = "";
		picture = null;
	}

}
