/*
 * Plain holder for one bank card: an icon reference, the bank name, the card type and the card
 * number. All four are strings set one at a time and stay null until set.
 */
package com.example.zbclient.data;

/**
 * 银行卡：图标、银行名、卡类型、卡号
 */
public class CardInfo {
	private String pic;
	private String bank;
	private String type;
	private String card;

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCard() {
		return card;
	}

	public void setCard(String card) {
		this.card = card;
	}
}
