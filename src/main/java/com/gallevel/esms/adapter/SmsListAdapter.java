/*
 * Backs a list of outgoing message rows, each showing an area number, a customer phone, an
 * editable waybill code and a delete control. Inflated rows are recycled through a holder kept as
 * the view tag. The holder's text listener writes each edit back into whichever item the row
 * currently shows, so the caller's list ends up holding the typed codes. Delete removes the entry
 * from that same list and refreshes the view.
 */
package com.gallevel.esms.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.gallevel.esms.R;
import com.gallevel.esms.bean.SmsItem;

import java.util.List;

public class SmsListAdapter extends BaseAdapter {
	/**
	 * The caller's list, held by reference; deleting a row and editing a code both change it in
	 * place.
	 */
	private List<SmsItem> datas;
	private LayoutInflater inflater;

	public SmsListAdapter(Context context, List<SmsItem> datas) {
		this.datas = datas;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// A null list yields zero rows.
		return datas != null ? datas.size() : 0;
	}

	public Object getItem(int position) {
		return datas != null ? datas.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold viewHold;
		if (convertView == null) {
			viewHold = new ViewHold();
			convertView = inflater.inflate(R.layout.sendsms_item, null);
			viewHold.areaTextView = (TextView) convertView
					.findViewById(R.id.item_no);
			viewHold.phoneTextView = (TextView) convertView
					.findViewById(R.id.item_mobile);
			viewHold.codeEditText = (EditText) convertView
					.findViewById(R.id.item_code);
			viewHold.deleTextView = (TextView) convertView
					.findViewById(R.id.item_dele);
			// Final copy so the anonymous listener can reach the holder; the listener is attached
			// once per inflated row, not on each bind.
			final ViewHold hold = viewHold;
			viewHold.codeEditText.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void afterTextChanged(Editable s) {
					if (hold.item != null) {
						hold.item.setPackage_code(s.toString().trim());
					}
				}
			});
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		SmsItem item = (SmsItem) this.getItem(position);
		if (item != null) {
			viewHold.areaTextView.setText(item.getArea_num());
			viewHold.phoneTextView.setText(item.getCustomer_phone());
			// The code field shows the item's waybill number, and what is typed into it is kept in
			// the item the row shows now.
			viewHold.item = item;
			// Must follow the item assignment, because setText fires afterTextChanged; in the
			// other order the previous item would receive this item's code.
			viewHold.codeEditText.setText(item.getPackage_code());
			viewHold.codeEditText.setHint("单号");
			// Set again on every bind so the captured position is the row's current one.
			viewHold.deleTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					deleItem(position);
				}
			});
		}
		return convertView;
	}

	/**
	 * Positions at or past the end are ignored. For example, with three items, deleting position 1
	 * shifts the old position 2 to 1; the refresh rebinds rows so their listeners capture the new
	 * positions.
	 */
	private void deleItem(int position) {
		if (position < datas.size()) {
			datas.remove(position);
			this.notifyDataSetChanged();
		}
	}

	private static class ViewHold {
		public TextView areaTextView;
		public TextView phoneTextView;
		public TextView deleTextView;
		public EditText codeEditText;
		public SmsItem item;
	}

}
