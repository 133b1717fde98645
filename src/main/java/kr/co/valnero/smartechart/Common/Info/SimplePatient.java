package kr.co.valnero.smartechart.Common.Info;

/**
 * The fields a patient search row needs: ids, name, doctor, ssn, phone and age. Every field is a
 * String and starts as "". Patient adds the rest.
 */
public class SimplePatient {

	protected String patientid;		// 환자 아이디
	protected String chartid;		// 차트번호
	protected String name;			// 환자 이름
	protected String doctorname;	// 담당의
	protected String ssn;			// 주민번호
	protected String phone;			// 휴대폰
	protected String age;			// 환자나이

	public String getPatientid(){
		return patientid;
	}
	public void setPatientid(String patientid){
		this.patientid = patientid;
	}

	public String getChartid(){
		return chartid;
	}
	public void setChartid(String chartid){
		this.chartid = chartid;
	}

	public String getName(){
		return name;
	}
	public void setName(String name){
		this.name = name;
	}

	public String getDoctorname(){
		return doctorname;
	}
	public void setDoctorname(String doctorname){
		this.doctorname = doctorname;
	}

	public String getSsn(){
		return ssn;
	}
	public void setSsn(String ssn){
		this.ssn = ssn;
	}

	public String getPhone(){
		return phone;
	}
	public void setPhone(String phone){
		this.phone = phone;
	}

	/**
	 * WaitPatient overrides both with its own age field.
	 */
	public String getAge(){
		return age;
	}
	public void setAge(String age){
		this.age = age;
	}

	public SimplePatient(){
		initialize();
	}

	/**
	 * Copies the fields declared here one by one.
	 */
	public SimplePatient(SimplePatient simplepatient){
		this.patientid = simplepatient.patientid;
		this.chartid = simplepatient.chartid;
		this.name = simplepatient.name;
		this.doctorname = simplepatient.doctorname;
		this.ssn = simplepatient.ssn;
		this.phone = simplepatient.phone;
		this.age = simplepatient.age;
	}

	/**
	 * Private, like Patient's: each class resets only the fields it declares.
	 */
	private void initialize(){
		patientid = "";
		chartid = "";
		name = "";
		doctorname = "";
		ssn = "";
		phone = "";
		age = "";
	}
}
