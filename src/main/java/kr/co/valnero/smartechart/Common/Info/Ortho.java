/*
 * Holds four text values for one entry, including a key and an upperKey, each with a plain getter
 * and setter.
 */
package kr.co.valnero.smartechart.Common.Info;

public class Ortho {
	private String chk;
	private String orthoKey;
	private String orthoName;
	private String upperKey;

	public String getChk() {
		return chk;
	}

	public void setChk(String chk) {
		this.chk = chk;
	}

	public String getOrthoKey() {
		return orthoKey;
	}

	public void setOrthoKey(String orthoKey) {
		this.orthoKey = orthoKey;
	}

	public String getOrthoName() {
		return orthoName;
	}

	public void setOrthoName(String orthoName) {
		this.orthoName = orthoName;
	}

	public String getUpperKey() {
		return upperKey;
	}

	public void setUpperKey(String upperKey) {
		this.upperKey = upperKey;
	}

	/**
	 * Every field starts as empty text, never null, until a setter replaces it.
	 */
	public Ortho() {
		initialize();
	}

	private void initialize() {
		chk = "";
		orthoKey = "";
		orthoName = "";
		upperKey = "";
	}
}
