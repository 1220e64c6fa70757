package com.gallevel.esms.adapter;

import android.content.Context;

import com.gallevel.esms.bean.SmsSearchResult;

import java.util.List;

/**
 * Sent notices found by the history search, one row each.
 */
public class SmsHistoryAdapter extends TextRowAdapter<SmsSearchResult> {

	public SmsHistoryAdapter(Context context, List<SmsSearchResult> datas) {
		super(context, datas);
	}

	@Override
	protected String rowText(SmsSearchResult item) {
		// Three lines per row: phone, area number and send time; id, code and status are not
		// shown.
		return "电话:" + item.getPhone() + "\n编号:" + item.getAreanum() + "\n时间:" + item.getTime();
	}
}
