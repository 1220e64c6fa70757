/*
 * Turns each recharge record into a three-line row of order number, amount with message count and
 * status, and time, for TextRowAdapter to show.
 */
package com.gallevel.esms.adapter;

import android.content.Context;

import com.gallevel.esms.bean.ChargeListItemBean;

import java.util.List;

/**
 * The courier's recharges, one row each.
 */
public class ChargeHistoryAdapter extends TextRowAdapter<ChargeListItemBean> {

	public ChargeHistoryAdapter(Context context, List<ChargeListItemBean> datas) {
		super(context, datas);
	}

	@Override
	protected String rowText(ChargeListItemBean item) {
		// A status of exactly "1" shows 已到账; any other value, null included, shows 处理中.
		return "订单号:" + item.getOrdeno() + "\n金额:" + item.getAmount() + "元  短信:" + item.getNum() + "条  "
				+ ("1".equals(item.getStatus()) ? "已到账" : "处理中") + "\n时间:" + item.getTime();
	}
}
