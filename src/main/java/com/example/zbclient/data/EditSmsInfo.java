/*
 * Mutable record of one scanned parcel and the arrival text message for it, one row of the local
 * scan table. Every String field starts as an empty string rather than null, so an object can be
 * stored or shown before all its fields are filled. The three int fields start at 0. The fields
 * are public and also have getters and setters, so callers may use either.
 */
package com.example.zbclient.data;

/**
 * 一条扫描录入的到件通知，对应 SCANDATA 表（token 上传时作为 cacheId）
 */
public class EditSmsInfo {

	/**
	 * Empty until set; the upload code reads this value as the record's cache id.
	 */
	public String token = "";
	public String billCode = "";
	public String phone = "";
	/**
	 * The courier's name, code and icon url are copied onto each record rather than referenced
	 * through an ExpressInfo.
	 */
	public String express_name = "";
	public String express_code = "";
	public String express_url = "";
	public String templateId = "";
	public String templateName = "";
	public String time = "";
	public String location = "";
	/**
	 * Signing and upload states are kept as text, so a check compares strings rather than numbers.
	 */
	public String sign_state = "";
	public String sign_name = "";
	/**
	 * Kept as a string, so a caller must parse it before doing arithmetic, and an empty value
	 * means it was never set.
	 */
	public String smsCount = "";
	public String upload_state = "";
	/**
	 * Defaults to 0 like type and showType, while the string fields default to empty.
	 */
	public int beVirtual;
	public int type;
	public int showType;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getBillCode() {
		return billCode;
	}

	public void setBillCode(String billCode) {
		this.billCode = billCode;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getExpress_name() {
		return express_name;
	}

	public void setExpress_name(String express_name) {
		this.express_name = express_name;
	}

	public String getExpress_code() {
		return express_code;
	}

	public void setExpress_code(String express_code) {
		this.express_code = express_code;
	}

	public String getExpress_url() {
		return express_url;
	}

	public void setExpress_url(String express_url) {
		this.express_url = express_url;
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getSign_state() {
		return sign_state;
	}

	public void setSign_state(String sign_state) {
		this.sign_state = sign_state;
	}

	public String getSign_name() {
		return sign_name;
	}

	public void setSign_name(String sign_name) {
		this.sign_name = sign_name;
	}

	public String getSmsCount() {
		return smsCount;
	}

	public void setSmsCount(String smsCount) {
		this.smsCount = smsCount;
	}

	public String getUpload_state() {
		return upload_state;
	}

	public void setUpload_state(String upload_state) {
		this.upload_state = upload_state;
	}

	public int getBeVirtual() {
		return beVirtual;
	}

	public void setBeVirtual(int beVirtual) {
		this.beVirtual = beVirtual;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}
}
