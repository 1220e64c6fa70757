/*
 * Shows StatusTimeBean choices through TextRowAdapter, one row per choice labelled only with its
 * name, while its value stays hidden.
 */
package com.gallevel.esms.adapter;

import android.content.Context;

import com.gallevel.esms.bean.StatusTimeBean;

import java.util.List;

/**
 * Spinner choices, each row showing the choice's name.
 */
public class SmsStatusTimeAdapter extends TextRowAdapter<StatusTimeBean> {

	public SmsStatusTimeAdapter(Context context, List<StatusTimeBean> datas) {
		super(context, datas);
	}

	@Override
	protected String rowText(StatusTimeBean item) {
		return item.getName();
	}
}
