/*
 * Extends Patient with the state of a waiting visit. This adds visit id, status and times,
 * appointment time, treatment start and end, a to-do note, an age kept here and a patient status.
 * The three constructors start empty, wrap an existing Patient, or copy another WaitPatient. Two
 * helpers derive display values from the inherited ssn and sex fields.
 */
package kr.co.valnero.smartechart.Common.Info;

public class WaitPatient extends Patient{

    protected String visitid;
    protected String visitstatus;
    protected String visittime;
    protected String apptime;
    protected String treatstarttime;
    protected String treatendtime;
    protected String todo;      // 해야 할것
    protected String age;   //환자나이
    protected String patientstatus; //환자상태

    public WaitPatient(){
        this.initialize();
    }

    /**
     * After super(patient) copies the Patient part, initialize resets every field of this class,
     * so getAge reports "0" and the visit fields are empty, whatever the source held, until
     * setters are called.
     */
    public WaitPatient(Patient patient){
        super(patient);
        this.initialize();
    }

    /**
     * Copies the Patient part, then the fields declared in this class.
     */
    public WaitPatient(WaitPatient waitPatient){
        super(waitPatient);
        // These are plain reference copies of Strings, which cannot change, so later setters on
        // either object do not affect the other.
        this.visitid = waitPatient.visitid;
        this.visitstatus = waitPatient.visitstatus;
        this.visittime = waitPatient.visittime;
        this.apptime = waitPatient.apptime;
        this.treatstarttime = waitPatient.treatstarttime;
        this.treatendtime = waitPatient.treatendtime;
        this.todo = waitPatient.todo;
        this.age = waitPatient.age;
        this.patientstatus = waitPatient.patientstatus;
    }
    private void initialize(){
        visitid = "";
        visitstatus = "";
        visittime = "";
        apptime = "";
        treatstarttime = "";
        treatendtime = "";
        todo = "";
        age = "0";
        patientstatus = "";
    }


    public String getVisitid(){
        return visitid;
    }

    public void setVisitid(String visitid){
        this.visitid = visitid;
    }

    public String getVisitstatus(){
        return this.visitstatus;
    }

    public void setVisitstatus(String visitstatus){
        this.visitstatus = visitstatus;
    }

    public String getVisittime(){
        return this.visittime;
    }

    public void setVisittime(String visittime){
        this.visittime = visittime;
    }

    public String getApptime(){
        return this.apptime;
    }

    public void setApptime(String apptime){
        this.apptime = apptime;
    }

    public String getTreatstarttime(){
        return this.treatstarttime;
    }

    public void setTreatstarttime(String treatstarttime){
        this.treatstarttime = treatstarttime;
    }

    public String getTreatendtime(){
        return this.treatendtime;
    }

    public void setTreatendtime(String treatendtime){
        this.treatendtime = treatendtime;
    }


    public String getSsn1(){ //주민번호 앞 6자리만 반환한다.
        String tSsn = "";


        // ssn must be non-null here or length() throws. For "123456789", "123456" is returned; a
        // value of six characters or fewer comes back whole.
        if(ssn.length() > 6){
            tSsn = ssn.substring(0 , 6);
        }
        else{
            tSsn = ssn;
        }

        return tSsn;
    }
    public String getGenderKor(){
        String tGender = "";

        // sex must be non-null, and the match is case-sensitive, so "f" or "m" falls through to
        // the empty result.
        if(sex.equals("F")){
            tGender = "여";
        }
        else if(sex.equals("M")){
            tGender = "남";
        }
        else {
            tGender = "";
        }


        return tGender;
    }

    public String getTodo() {
        return todo;
    }

    public void setTodo(String todo) {
        this.todo = todo;
    }

    /**
     * Reads this class's own age field, which starts at "0".
     */
    @Override
    public String getAge() {
        return age;
    }

    @Override
    public void setAge(String age) {
        this.age = age;
    }
    public String getPatientStatus() {
        return patientstatus;
    }

    public void setPatientStatus(String patientstatus) {
        this.patientstatus = patientstatus;
    }

}
