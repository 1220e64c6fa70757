/*
 * Lists search results, showing phone, number and time, each with a confirm control. A click
 * builds a ConfirmTask holding the record id and the clicked item. Its doTask sends request 9
 * through SmsService with the courier's login name and the record id, and stores the reply.
 * doMessage acts on that stored reply: on success it removes the item and refreshes the list's
 * adapter, and on failure it shows the server message in the hint view.
 */
package com.gallevel.esms.adapter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallevel.esms.R;
import com.gallevel.esms.base.AppContext;
import com.gallevel.esms.bean.SmsSearchResult;
import com.gallevel.esms.bean.UserInfo;
import com.gallevel.esms.service.SmsService;
import com.gallevel.util.async.HandlerHelp;
import com.gallevel.util.http.RResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmsSearchResultAdapter extends BaseAdapter {

	private List<SmsSearchResult> datas;
	private LayoutInflater inflater;
	private SmsService smsService;
	private Context context;
	/**
	 * Hidden by default in use; made visible with the server's message when a confirmation fails.
	 */
	private TextView nodatamsg;
	/**
	 * Used to reach the adapter that must be refreshed after a successful confirmation.
	 */
	private ListView listView;

	public SmsSearchResultAdapter(Context context,
			List<SmsSearchResult> datas, TextView msg, ListView listView) {
		this.datas = datas;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		smsService = new SmsService();
		this.listView = listView;
		this.nodatamsg = msg;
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.searchsms_item, null);
			viewHolder.phone = (TextView) convertView.findViewById(R.id.phone);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.areanum = (TextView) convertView
					.findViewById(R.id.areanum);
			viewHolder.confirm = (TextView) convertView
					.findViewById(R.id.confirm);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final SmsSearchResult result = (SmsSearchResult) this.getItem(position);
		viewHolder.phone.setText("电话:" + result.getPhone());
		viewHolder.areanum.setText("编号:" + result.getAreanum());
		viewHolder.time.setText("时间:" + result.getTime());
		// Reset on each bind so the listener captures this row's position and record id.
		viewHolder.confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirmReceive(position, result.getId());
			}
		});
		return convertView;
	}

	public List<SmsSearchResult> getDatas() {
		return datas;
	}

	public void setDatas(List<SmsSearchResult> datas) {
		this.datas = datas;
	}

	private class ViewHolder {
		TextView phone, time, areanum, confirm;
	}

	private void confirmReceive(int position, String recid) {
		ConfirmTask task = new ConfirmTask(this.context, recid, position);
		task.execute("确认中，请稍后");
	}

	private class ConfirmTask extends HandlerHelp {
		String rec_id;
		SmsSearchResult item;
		/**
		 * The user info is read when the task is created, so its credentials are the ones current
		 * at click time.
		 */
		UserInfo userInfo = AppContext.getUserInfo();
		RResult result;

		protected ConfirmTask(Context context, String rec_id, int position) {
			super(context);
			this.rec_id = rec_id;
			// Looked up now, while the position still matches the list the user saw.
			this.item = datas.get(position);
		}

		public void doMessage(Message msg) {
			// With no stored reply nothing changes on screen.
			if (result != null) {
				if (result.isSuccess()) {
					// Removes the row clicked, wherever earlier confirmations have shifted it.
					datas.remove(item);
					// The adapter is fetched from the list view and given the same list before it
					// is told to redraw.
					SmsSearchResultAdapter adapter = (SmsSearchResultAdapter) listView
							.getAdapter();
					adapter.setDatas(datas);
					adapter.notifyDataSetChanged();
				} else {
					nodatamsg.setVisibility(View.VISIBLE);
					nodatamsg.setText(result.getMsg());
				}
			}
		}

		@Override
		public void doTask(Message msg) throws Exception {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("courier_phone", userInfo.getLoginname());
			// The password is put here, but SmsService.request drops it because type 9 is not
			// among 7, 2 and 10; request also adds the timestamp and token.
			params.put("password", userInfo.getPassword());
			params.put("rec_id", rec_id);
			// 9: confirm receipt request
			result = smsService.request(9, params);
		}

	}

}
