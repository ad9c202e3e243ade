/*
 * Public string fields for one signed-for query result, including type codes and a file path,
 * serializable for passing whole.
 */
package com.example.zbclient.data;

import java.io.Serializable;

public class SignForSelectInfo implements Serializable{
	
	public String expressCompanyId;
	public String waybillNo;
	public String beSigned;
	public String time;
	public String phone;
	public String fullName;
	public String position;
	public String type; //签收类型：0正常签收、1单据回执、
	public String typex; //签收方式，常规签收0 高拍仪1,拍照签收2,录像签收3
	public String filePath; //录像或照片文件的地址
	public String scanTime;
	public String searchParame;
	
}
