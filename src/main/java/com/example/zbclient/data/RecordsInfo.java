/*
 * Immutable bill line set once through the constructor. The amount is a long count of cents, so
 * 1234 means 12.34 in the main unit, and dividing by 100 is needed only for display.
 */
package com.example.zbclient.data;

/**
 * 账单记录的一行，金额单位为分
 */
public class RecordsInfo {
	private long detailId;
	private long optAmount;
	private int payType;
	private String createTime;

	public RecordsInfo(long detailId, long optAmount, int payType, String createTime) {
		this.detailId = detailId;
		this.optAmount = optAmount;
		this.payType = payType;
		this.createTime = createTime;
	}

	public long getDetailId() {
		return detailId;
	}

	public long getOptAmount() {
		return optAmount;
	}

	public int getPayType() {
		return payType;
	}

	public String getCreateTime() {
		return createTime;
	}
}
