/*
 * Mutable pair of a purchase time and an amount, both strings and both null until their setters
 * are called.
 */
package com.example.zbclient.data;

/**
 * 购买记录：时间与金额
 */
public class PurchaseRecordsInfo {
	private String time;
	private String money;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
