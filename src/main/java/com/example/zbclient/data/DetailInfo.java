/*
 * Mutable holder for one detail line, filled through setters. All three values are display
 * strings, so nothing here parses the time or the money.
 */
package com.example.zbclient.data;

/**
 * 明细的一行：时间（"日期 时间"）、类型、金额
 */
public class DetailInfo {

	private String time;
	private String type;
	private String money;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
