package com.example.zbclient.data;

/**
 * 消息分组的表头：日期和当日金额合计
 */
public class HeadInfo {

	private String data;
	private String money;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
