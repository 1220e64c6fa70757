/*
 * Shows the user's charge history. initData attaches an adapter with no data to the list and
 * starts QueryHistoryTask, which sends request 13 with the phone and password held in AppContext.
 * When the reply arrives, the task either fills the adapter and shows the list, or hides the list
 * and shows a message instead. That message is an empty-history notice when the server returns no
 * items, or the server's own text on failure.
 */
package com.gallevel.esms.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gallevel.esms.R;
import com.gallevel.esms.adapter.ChargeHistoryAdapter;
import com.gallevel.esms.base.AppContext;
import com.gallevel.esms.bean.ChargeListItemBean;
import com.gallevel.esms.bean.UserInfo;
import com.gallevel.esms.service.SmsService;
import com.gallevel.util.activiy.ToolBarActivity;
import com.gallevel.util.async.HandlerHelp;
import com.gallevel.util.http.RResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值记录Activity
 * 
 */
public class ChargeListActivity extends ToolBarActivity {
	private TextView nodatamsg; // 显示提示信息的TextView
	private ListView chargeList; // 显示数据的ListView
	private ChargeHistoryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chargehistory, true);
	}

	@Override
	protected void initComponent() {
		nodatamsg = $(R.id.nodatamsg);
		chargeList = $(R.id.chargeList);
	}

	@Override
	protected void initData() {
		// The adapter starts with no data and receives its items only through setDatas once the
		// query succeeds.
		adapter = new ChargeHistoryAdapter(this, null);
		chargeList.setAdapter(adapter); // 设置适配器
		new QueryHistoryTask(this).execute("查询中，请稍后");
	}

	@Override
	public String setTitle() {
		return "充值历史记录";
	}

	// 查询充值历史
	class QueryHistoryTask extends HandlerHelp {
		RResult result;
		SmsService smsService = new SmsService();

		protected QueryHistoryTask(Context context) {
			super(context);
		}

		@Override
		public void doMessage(Message msg) {
			// A null result leaves the screen as it was, with neither the list nor the message
			// changed.
			if (result != null) {
				if (result.isSuccess()) {
					List<ChargeListItemBean> datas = smsService.resolveChargeList(result);
					if (datas.size() > 0) {
						chargeList.setVisibility(View.VISIBLE);
						nodatamsg.setVisibility(View.GONE);
						// Replacing the items must be followed by notifyDataSetChanged for the
						// ListView to redraw.
						adapter.setDatas(datas);
						adapter.notifyDataSetChanged();
					} else {
						chargeList.setVisibility(View.GONE);
						nodatamsg.setVisibility(View.VISIBLE);
						nodatamsg.setText("暂无充值记录！");
					}
				} else {
					nodatamsg.setVisibility(View.VISIBLE);
					nodatamsg.setText(result.getMsg());
					chargeList.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void doTask(Message msg) throws Exception {
			Map<String, Object> params = new HashMap<String, Object>();
			UserInfo userInfo = AppContext.getUserInfo();
			params.put("courier_phone", userInfo.getLoginname());
			params.put("password", userInfo.getPassword());
			result = smsService.request(13, params);
		}
	}
}
