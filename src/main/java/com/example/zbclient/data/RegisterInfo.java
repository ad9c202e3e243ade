/*
 * Serializable bundle of profile data carried from one registration step to the next, where each
 * step fills in its part through setters. The same class serves two roles, and some fields change
 * meaning with the role, as their comments note; the extra key the object travels under tells
 * which role applies. isCustomer and collegeList start with values while the other fields start
 * null, so a step that never sets them still passes "0" and an empty list.
 */
package com.example.zbclient.data;

import java.io.Serializable;

/**
 * 完善身份信息时在各步骤间传递的资料（管理员："RegisterInfo"，员工："registerInfo"）
 */
public class RegisterInfo implements Serializable {

	private String storeName;
	private String storeCode;
	private String storeId;
	private String location;
	/** 管理员：快递公司 id；员工：负责人收到的验证码 */
	private String expressCompanyId;
	private String expressName;
	/** "1" 为合作网点 */
	private String isCustomer = "0";
	/** 校区 id（管理员）或校区名（员工），逗号分隔 */
	private String collegeList = "";
	private String realName;
	private String phone;

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getStoreCode() {
		return storeCode;
	}

	public void setStoreCode(String storeCode) {
		this.storeCode = storeCode;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getExpressCompanyId() {
		return expressCompanyId;
	}

	public void setExpressCompanyId(String expressCompanyId) {
		this.expressCompanyId = expressCompanyId;
	}

	public String getExpressName() {
		return expressName;
	}

	public void setExpressName(String expressName) {
		this.expressName = expressName;
	}

	public String getIsCustomer() {
		return isCustomer;
	}

	public void setIsCustomer(String isCustomer) {
		this.isCustomer = isCustomer;
	}

	public String getCollegeList() {
		return collegeList;
	}

	public void setCollegeList(String collegeList) {
		this.collegeList = collegeList;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
