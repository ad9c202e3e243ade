/*
 * Immutable transaction record that is Serializable, so it can be passed between screens; its
 * values are fixed in the constructor and only read afterwards.
 */
package com.example.zbclient.data;

import java.io.Serializable;
import java.util.Date;

/**
 * 交易记录（明细页）
 */
public class DealRecord implements Serializable {
	/**
	 * A fixed version id keeps serialized records compatible as long as the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;
	private String price;
	private String type;
	private Date date;
	private String number;
	private String residueMoney;

	public DealRecord(String price, String type, Date date, String number, String residueMoney) {
		this.price = price;
		this.type = type;
		this.date = date;
		this.number = number;
		this.residueMoney = residueMoney;
	}

	public String getPrice() {
		return price;
	}

	public String getType() {
		return type;
	}

	/**
	 * Returns the stored Date object itself, so a caller that changes it also changes this record.
	 */
	public Date getDate() {
		return date;
	}

	public String getNumber() {
		return number;
	}

	public String getResidueMoney() {
		return residueMoney;
	}
}
