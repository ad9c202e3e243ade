/*
 * Immutable withdrawal record that is Serializable. Every value is a display string fixed in the
 * constructor and only read through getters.
 */
package com.example.zbclient.data;

import java.io.Serializable;

/**
 * 提现明细：提现账户、时间、金额、状态、单号
 */
public class WithdrawDepositDetail implements Serializable {
	/**
	 * A fixed version id keeps serialized records compatible as long as the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;
	private String payName;
	private String time;
	private String money;
	private String state;
	private String number;

	public WithdrawDepositDetail(String payName, String time, String money, String state, String number) {
		this.payName = payName;
		this.time = time;
		this.money = money;
		this.state = state;
		this.number = number;
	}

	public String getPayName() {
		return payName;
	}

	public String getTime() {
		return time;
	}

	public String getMoney() {
		return money;
	}

	public String getState() {
		return state;
	}

	public String getNumber() {
		return number;
	}
}
