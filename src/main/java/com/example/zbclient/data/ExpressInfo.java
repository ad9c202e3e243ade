/*
 * Courier company record that is Serializable, so it can travel in intents and bundles. Its box
 * flag holds the checked state of the matching row in SortAdapter. All strings start empty, so
 * SortAdapter takes a row's letter from the pinyin of its name until setSortLetters is called.
 */
package com.example.zbclient.data;

/**
 * 快递公司信息，对应 EXPRESS 表
 */
public class ExpressInfo implements java.io.Serializable {

	private String id = "";
	private String name = "";
	private String code = "";
	/** ExpressAdapter reads it directly */
	public String url = "";
	private String use = "";
	private String gCode = "";
	private String modifyTime = "";
	/**
	 * A first letter here takes precedence over the name in SortAdapter's section lookup.
	 */
	private String sortLetters = "";
	/**
	 * Written by SortAdapter's checkbox listener and false until then. It travels with the object
	 * when the object is serialized.
	 */
	private boolean box;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUse() {
		return use;
	}

	public void setUse(String use) {
		this.use = use;
	}

	public String getGCode() {
		return gCode;
	}

	public void setGCode(String gCode) {
		this.gCode = gCode;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public boolean isBox() {
		return box;
	}

	public void setBox(boolean box) {
		this.box = box;
	}
}
