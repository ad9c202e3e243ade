/*
 * Mutable holder for one message line. Every value, including the amount, is a string set by
 * callers and is neither checked nor converted, so all fields are null until set.
 */
package com.example.zbclient.data;

/**
 * 一条消息：时间、类型、状态、金额
 */
public class MessageInfo {

	private String time;
	private String type;
	private String state;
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

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
