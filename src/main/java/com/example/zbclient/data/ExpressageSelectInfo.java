package com.example.zbclient.data;

/**
 * 功能：快件查询信息<br>
 * 
 * <p>
 * 填充快件查询ListView的各分项数据
 * </p>
 * 
 */
public class ExpressageSelectInfo {
	/**
	 * 运单号码
	 */
	public String wayBillNo;
	/**
	 * 快递公司名
	 */
	public String expressCompanyName;
	/**
	 * 扫描日期
	 */
	public String scanTime;
	/**
	 * 上传定位
	 */
	public String position;
	/**
	 * 收件人电话
	 */
	public String phone;
	/**
	 * 签收状态
	 */
	public String signState;
	/**
	 * 签收方式
	 */
	public String signType;
	/**
	 * 签收日期
	 */
	public String signTime;
}
