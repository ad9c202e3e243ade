/*
 * Mutable row holder for the school picker, where sortLetters gives the letter the list is grouped
 * and sorted by. All fields stay null until set.
 */
package com.example.zbclient.data;

/**
 * 学校列表（SchoolAreaActivity）的一行：名称、编号、拼音首字母
 */
public class SchoolSelInfo {

	private String name;
	private String code;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
