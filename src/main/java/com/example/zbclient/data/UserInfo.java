/*
 * Holds the logged-in user's identity, site, token and verification fields, and converts them to
 * and from a fixed-order list of strings. getInfoAsStringList and setInfoFromStringList must keep
 * the same order, since the second reads by position. packetModeSelf and packetModeMgr are in
 * neither, so they do not survive that round trip.
 */
package com.example.zbclient.data;

import java.util.ArrayList;

/**
 * 功能：用户信息<br>
 * 
 * <p>
 * 每一对象代表一个用户信息
 * </p>
 * 
 */
public class UserInfo {
	/** 用户编号 */
	public String m_strUserNo;

	/** 用户ID */
	public String m_strUserId;

	/** 用户名 */
	public String m_strUserName;

	/** 用户头像 */
	public String m_strUserHeadPic;

	/** 用户手机号 */
	public String m_strUserPhone;

	/** 用户网点编码 */
	public String m_strUserSiteCode;

	/** 用户网点名 */
	public String m_strUserSiteName;

	/** 用户权限标识 */
	public String m_strUserAuthSign;

	/** 用户目前挂钩的数据源物理机器码 */
	public String m_strUserDataSourcePCode;

	/** 用户验证口令 */
    public String token ="";
    
    /** 验证口令有效时间 */
    public int tokenTime=6900;
    
    /** 用户签收件数 */
    public int m_userSmsCount=0;
    
    /** 实名认证状态
     *  0：未认证
     *  1：认证通过
     *  2：信息错误
     */
    public int verifyStatus = 0;
    
    /** 认证状态描述 */
    public String verifyMsg = "未认证";
    
    /**
     * firstLogin and beSupervisor have no initializer and are not reset in the constructor, so
     * they start at 0.
     */
    public int firstLogin;
    public int beSupervisor;
    public int packetModeSelf; //公司揽件模式是否为加盟：0-否，1-是
    public int packetModeMgr; //员工使用者揽件模式:1-加盟员工(权限同上），2-揽件员工

	public UserInfo() {
		m_strUserNo = "";
		m_strUserId = "";
		m_strUserName = "";
		m_strUserHeadPic = "";
		m_strUserPhone = "";
		m_strUserSiteCode = "";
		m_strUserSiteName = "";
		m_strUserAuthSign = "";
		m_strUserDataSourcePCode = "";
		token = "";
		tokenTime = 6900;
		m_userSmsCount = 0;
		verifyStatus = 0;
		verifyMsg = "未认证";
 	}
	
	/**
	 * 由UserInfo对象返回ArrayList<String>对象
	 */
	public ArrayList<String> getInfoAsStringList(){
		// Produces exactly 16 entries in declaration order, with numbers turned into text by
		// String.valueOf, so a tokenTime of 6900 becomes "6900".
		ArrayList<String> strlist = new ArrayList<String>();
		
		strlist.add(m_strUserNo);
		strlist.add(m_strUserId);
		strlist.add(m_strUserName);
		strlist.add(m_strUserHeadPic);
		strlist.add(m_strUserPhone);
		strlist.add(m_strUserSiteCode);
		strlist.add(m_strUserSiteName);
		strlist.add(m_strUserAuthSign);
		strlist.add(m_strUserDataSourcePCode);
		strlist.add(token);
		strlist.add(String.valueOf(tokenTime));
		strlist.add(String.valueOf(m_userSmsCount));
		strlist.add(String.valueOf(verifyStatus));
		strlist.add(verifyMsg);
		strlist.add(String.valueOf(firstLogin));
		strlist.add(String.valueOf(beSupervisor));
		
		return strlist;
	}
	
	/**
	 * 由ArrayList<String>对象设置UserInfo对象的各项信息
	 */
	public void setInfoFromStringList(ArrayList<String> strlist){
		// Needs at least 16 entries in the same order: a shorter list throws
		// IndexOutOfBoundsException, and non-numeric text in a numeric slot throws
		// NumberFormatException after the earlier fields are already overwritten.
		int i=0;
		m_strUserNo = strlist.get(i++);
		m_strUserId = strlist.get(i++);
		m_strUserName = strlist.get(i++);
		m_strUserHeadPic = strlist.get(i++);
		m_strUserPhone = strlist.get(i++);
		m_strUserSiteCode = strlist.get(i++);
		m_strUserSiteName = strlist.get(i++);
		m_strUserAuthSign = strlist.get(i++);
		m_strUserDataSourcePCode = strlist.get(i++);
		token = strlist.get(i++);
		tokenTime = Integer.parseInt(strlist.get(i++));
		m_userSmsCount = Integer.parseInt(strlist.get(i++));
		verifyStatus = Integer.parseInt(strlist.get(i++));
		verifyMsg = strlist.get(i++);
		firstLogin = Integer.parseInt(strlist.get(i++));
		beSupervisor = Integer.parseInt(strlist.get(i++));
	}
	
}
