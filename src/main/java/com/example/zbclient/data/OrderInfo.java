/*
 * Holds one notification query record: express name, waybill number, winner nickname and several
 * time strings, as plain getters and setters. Every field starts as an empty string, so a getter
 * returns "" rather than null until a setter stores something else.
 */
package com.example.zbclient.data;

/**
 * 功能：查询通知的信息
 * 
 */
public class OrderInfo{
	private String expressName = "";
	private String waybillNo = "";
	private String winnerNickname = "";
	/**
	 * Stored and returned exactly as given; nothing in this class derives it from the other time
	 * fields.
	 */
	private String timeName = "";
	private String createTime = "";
	private String grabTime = "";
	private String pickupTime = "";           
	private String signedTime = "";

	public String getExpressName() {
		return expressName;
	}

	public void setExpressName(String expressName) {
		this.expressName = expressName;
	}

	public String getWaybillNo() {
		return waybillNo;
	}

	public void setWaybillNo(String waybillNo) {
		this.waybillNo = waybillNo;
	}
	
	public String getPickupTime() {
		return pickupTime;
	}
	
	public void setPickupTime(String pickupTime) {
		this.pickupTime = pickupTime;
	}

	public String getWinnerNickname() {
		return winnerNickname;
	}

	public void setWinnerNickname(String winnerNickname) {
		this.winnerNickname = winnerNickname;
	}
	
	
	public String getSignedTime() {
		return signedTime;
	}
	
	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setSignedTime(String signedTime) {
		this.signedTime = signedTime;
	}

	public String getGrabTime() {
		return grabTime;
	}

	public void setGrabTime(String grabTime) {
		this.grabTime = grabTime;
	}

	public String getTimeName() {
		return timeName;
	}

	public void setTimeName(String timeName) {
		this.timeName = timeName;
	}
}
