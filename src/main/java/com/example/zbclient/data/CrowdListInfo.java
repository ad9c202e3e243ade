/*
 * Immutable row of the crowd-sourcing order list, built in a single constructor call. A row is
 * either a day group header, which uses dayHeader and sum, or an order row, which uses the
 * remaining fields. The type field tells the list which kind it is and which fields to read.
 */
package com.example.zbclient.data;

/**
 * 众包列表的一行：type 1 为日期分组行（dayHeader、sum），其他为订单行
 */
public class CrowdListInfo {

	private int type;
	private String dayHeader;
	private int sum;
	private String name;
	private String expressage;
	private String number;
	private String date;
	private String orderFormType;

	/**
	 * The arguments follow the field order, with the header values first and then the order
	 * values.
	 */
	public CrowdListInfo(int type, String dayHeader, int sum, String name, String expressage, String number,
			String date, String orderFormType) {
		this.type = type;
		this.dayHeader = dayHeader;
		this.sum = sum;
		this.name = name;
		this.expressage = expressage;
		this.number = number;
		this.date = date;
		this.orderFormType = orderFormType;
	}

	public int getType() {
		return type;
	}

	public String getDayHeader() {
		return dayHeader;
	}

	public int getSum() {
		return sum;
	}

	public String getName() {
		return name;
	}

	public String getExpressage() {
		return expressage;
	}

	public String getNumber() {
		return number;
	}

	public String getDate() {
		return date;
	}

	public String getOrderFormType() {
		return orderFormType;
	}
}
