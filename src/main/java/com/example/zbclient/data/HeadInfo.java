/*
 * Mutable header for one group of messages. The date and the total money are display strings, and
 * nothing here computes the total.
 */
package com.example.zbclient.data;

/**
 * 消息分组的表头：日期和当日金额合计
 */
public class HeadInfo {

	private String date;
	private String money;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
