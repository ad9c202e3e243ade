/*
 * Serializable campus record. The upper-case field names are kept as they are, and the getters and
 * setters use the same names. All strings start empty and select starts false. select is a flag on
 * each object that marks whether the campus is chosen, and pinYin is the key the campuses are
 * sorted by.
 */
package com.example.zbclient.data;

import java.io.Serializable;

/**
 * 校区（学校）信息：名称、所在区县、服务器校区 id
 */
public class SchoolInfo implements Serializable {

	private String COLLEGE_NAME = "";
	private String COUNTYNAME = "";
	/** 服务器的校区 id（collegeId） */
	private String COLLEGE_GCODE = "";
	/**
	 * This is a separate code from COLLEGE_GCODE; the server's campus id is COLLEGE_GCODE, not
	 * this field.
	 */
	private String COLLEGE_CODE = "";
	/** 拼音首字母，排序用 */
	private String pinYin = "";
	private boolean select;

	public String getCOLLEGE_NAME() {
		return COLLEGE_NAME;
	}

	public void setCOLLEGE_NAME(String COLLEGE_NAME) {
		this.COLLEGE_NAME = COLLEGE_NAME;
	}

	public String getCOUNTYNAME() {
		return COUNTYNAME;
	}

	public void setCOUNTYNAME(String COUNTYNAME) {
		this.COUNTYNAME = COUNTYNAME;
	}

	public String getCOLLEGE_GCODE() {
		return COLLEGE_GCODE;
	}

	public void setCOLLEGE_GCODE(String COLLEGE_GCODE) {
		this.COLLEGE_GCODE = COLLEGE_GCODE;
	}

	public String getCOLLEGE_CODE() {
		return COLLEGE_CODE;
	}

	public void setCOLLEGE_CODE(String COLLEGE_CODE) {
		this.COLLEGE_CODE = COLLEGE_CODE;
	}

	public String getPinYin() {
		return pinYin;
	}

	public void setPinYin(String pinYin) {
		this.pinYin = pinYin;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
