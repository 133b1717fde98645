/*
 * Carries one counsel record from the server reply to the list and image screens. No constructor
 * sets defaults, so each field is null until its setter runs, and the setters store values without
 * checks or conversion.
 */
package kr.co.valnero.smartechart.Control.DivisionImageViewr;

/**
 * 상담 기록 한 건 (CounselListView 목록, DivisionImageViewer 상담 이미지).
 * All values are the strings of the server reply.
 */
public class Counsel {
	/**
	 * Kept exactly as the reply's text; nothing here checks that it is unique or non-empty.
	 */
	private String masterKey;
	private String counselDate;
	private String doctorId;
	private String doctorName;
	private String assistId;
	private String assistName;
	private String counselTitle;
	/**
	 * Stays null if the reply never set it, so a caller must check it before building a path from
	 * it.
	 */
	private String counselImageFileName;

	public String getMasterKey() {
		return masterKey;
	}
	public void setMasterKey(String masterKey) {
		this.masterKey = masterKey;
	}
	public String getCounselDate() {
		return counselDate;
	}
	public void setCounselDate(String counselDate) {
		this.counselDate = counselDate;
	}
	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}
	public String getDoctorName() {
		return doctorName;
	}
	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}
	public void setAssistId(String assistId) {
		this.assistId = assistId;
	}
	public String getAssistName() {
		return assistName;
	}
	public void setAssistName(String assistName) {
		this.assistName = assistName;
	}
	public String getCounselTitle() {
		return counselTitle;
	}
	public void setCounselTitle(String counselTitle) {
		this.counselTitle = counselTitle;
	}
	public String getCounselImageFileName() {
		return counselImageFileName;
	}
	public void setCounselImageFileName(String counselImageFileName) {
		this.counselImageFileName = counselImageFileName;
	}
}
