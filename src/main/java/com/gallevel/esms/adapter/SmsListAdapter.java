package com.gallevel.esms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.gallevel.esms.R;
import com.gallevel.esms.bean.SmsItem;

import java.util.List;

/**
 * List adapter over SMS items; the list passed in is held, not copied, so deleting a row also
 * removes it from the caller's list.
 */
public class SmsListAdapter extends BaseAdapter {
	private List<SmsItem> datas;
	private LayoutInflater inflater;

	public SmsListAdapter(Context context, List<SmsItem> datas) {
		this.datas = datas;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return datas != null ? datas.size() : 0;
	}

	public Object getItem(int position) {
		return datas != null ? datas.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Recycled rows keep their holder in the view tag, so the views are looked up only once per
	 * inflated row.
	 */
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
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		SmsItem item = (SmsItem) this.getItem(position);
		if (item != null) {
			viewHold.areaTextView.setText(item.getArea_num());
			viewHold.phoneTextView.setText(item.getCustomer_phone());
			// The code field only gets a hint; any text typed into it stays with the recycled
			// view, not with the item.
			viewHold.codeEditText.setHint("单号");
			// The listener is replaced on every bind so a recycled row deletes its current
			// position, not an earlier one.
			viewHold.deleTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					deleItem(position);
				}
			});
		}
		return convertView;
	}

	private void deleItem(int position) {
		// Guards against a stale position after an earlier delete shrank the list; a null list
		// here would throw.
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
	}

}
