package com.example.zbclient.data;

/**
 * 功能：个人信息<br>
 * 
 */
public class Personage {
	/**
	 * 用户姓名
	 */
	public String userName;
	/**
	 * 用户头像
	 */
	public String icon;
	/**
	 * 手机号码
	 */
	public String phone;
	/**
	 * 所在驿站名称
	 */
	public String storeName;
	/**
	 * 驿站编码
	 */
	public String storeCode;
	/**
	 * 地址
	 */
	public String location;
}
