/*
 * Binds each CardInfo to an item_bankcard row by writing its bank, card type and card number into
 * three text views; list storage, row lookup and view reuse all come from CommonAdapter.
 */
package com.example.zbclient.adapter;

import android.content.Context;

import com.example.zbclient.R;
import com.example.zbclient.data.CardInfo;

import java.util.List;

/**
 * 银行卡列表：银行、卡类型、卡号
 */
public class BankCardAdapter extends CommonAdapter<CardInfo> {

	public BankCardAdapter(Context context, List<CardInfo> datas) {
		super(context, datas, R.layout.item_bankcard);
	}

	@Override
	public void convert(ViewHolder helper, CardInfo item) {
		helper.setText(R.id.back_item_backcard, item.getBank());
		helper.setText(R.id.type_item_backcard, item.getType());
		helper.setText(R.id.card_item_backcard, item.getCard());
	}
}
