/*
 * Base for the list adapters: it holds one list, reports its size as the row count, and has each
 * subclass turn one item into the text of a TextView row.
 */
package com.gallevel.esms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallevel.esms.R;

import java.util.List;

/**
 * Shows each item of a list as the text of one myspinner row; a null list shows no rows.
 */
public abstract class TextRowAdapter<T> extends BaseAdapter {
	private List<T> datas;
	private LayoutInflater inflater;

	protected TextRowAdapter(Context context, List<T> datas) {
		this.datas = datas;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Swaps the list only; as with any BaseAdapter, a shown list redraws after
	 * notifyDataSetChanged.
	 */
	public void setDatas(List<T> datas) {
		this.datas = datas;
	}

	public int getCount() {
		// A null list, from the constructor or setDatas, gives zero rows, so the view asks for no
		// items.
		return datas != null ? datas.size() : 0;
	}

	public Object getItem(int position) {
		return datas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; a new one is inflated unattached, because the list view
		// adds it itself.
		TextView row = (TextView) (convertView != null ? convertView
				: inflater.inflate(R.layout.myspinner, parent, false));
		row.setText(rowText(datas.get(position)));
		return row;
	}

	/**
	 * Supplies the text for one item; it replaces whatever a recycled row showed.
	 */
	protected abstract String rowText(T item);
}
