/*
 * Carries one signature record as public fields with matching getters and setters: waybill code,
 * sign date and method, signer, submitter, two picture names, upload state, position, sign time,
 * file path, an extra code and a login token. It implements Serializable so an instance can be
 * passed or stored as one object.
 */
package com.example.zbclient.data;

import java.io.Serializable;

public class SignBean implements Serializable{
	/**
	 * Kept fixed so serialized instances still deserialize after compatible edits to the class;
	 * changing it makes earlier serialized forms unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Through this constructor code, date, be_pic_sign, signer_be_recipients and token stay null,
	 * while the other fields start as empty strings.
	 */
	public SignBean() {
	}
	
	/**
	 * Sets every field except gcode, which keeps ""; the argument order differs from the field
	 * order and token comes last, so callers must match positions carefully.
	 */
	public SignBean(String code, String date, String be_pic_sign,
			String signer_be_recipients, String person, String picture_name,
			String picture, String upload_state,String position,String dates,String file,String token) {
		super();
		this.token=token;
		this.code = code;
		this.date = date;
		this.be_pic_sign = be_pic_sign;
		this.signer_be_recipients = signer_be_recipients;
		this.person = person;
		this.picture_name = picture_name;
		this.picture = picture;
		this.upload_state = upload_state;
		this.position=position;
		this.dates=dates;
		this.file=file;

	}

	/** 运单号 */
	public String code;
	/** 签收日期 */
	public String date;
	/** 签收方法 */
	public String be_pic_sign;
	/** 签收人 */
	public String signer_be_recipients;
	/** 提交人 */
	public String person = "";
	/** 拍照原图片 */
	public String picture_name = "";
	/** 添加水印图片名 */
	public String picture = "";
	/** 上传状态 */
	public String upload_state = "";
	/** 地理坐标*/
	public String position="";
	/** 签收时间*/
	public String dates="";
	/** file路径*/
	public String file="";
	/** 运单号编码*/
	public String gcode="";
	/** 当前登录时的token*/
	public String token;
	
	public String getGcode() {
		return gcode;
	}

	public void setGcode(String gcode) {
		this.gcode = gcode;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getDates() {
		return dates;
	}

	public void setDates(String dates) {
		this.dates = dates;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getBe_pic_sign() {
		return be_pic_sign;
	}

	public void setBe_pic_sign(String be_pic_sign) {
		this.be_pic_sign = be_pic_sign;
	}

	public String getSigner_be_recipients() {
		return signer_be_recipients;
	}

	public void setSigner_be_recipients(String signer_be_recipients) {
		this.signer_be_recipients = signer_be_recipients;
	}

	public String getPerson() {
		return person;
	}

	public void setPerson(String person) {
		this.person = person;
	}

	public String getPicture_name() {
		return picture_name;
	}

	public void setPicture_name(String picture_name) {
		this.picture_name = picture_name;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getUpload_state() {
		return upload_state;
	}

	public void setUpload_state(String upload_state) {
		this.upload_state = upload_state;
	}

}
