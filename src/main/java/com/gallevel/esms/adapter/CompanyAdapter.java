/*
 * Shows a list of strings through TextRowAdapter, each string unchanged as the text of its own
 * row.
 */
package com.gallevel.esms.adapter;

import android.content.Context;

import java.util.List;

/**
 * Courier company names, one row each.
 */
public class CompanyAdapter extends TextRowAdapter<String> {

	public CompanyAdapter(Context context, List<String> datas) {
		super(context, datas);
	}

	@Override
	protected String rowText(String item) {
		return item;
	}
}
