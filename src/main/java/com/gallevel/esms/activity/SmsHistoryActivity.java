/*
 * Shows a search screen for past SMS records, where two spinners pick a status value and a day
 * value from fixed lists. A click on the search button runs a SearchTask only if the network check
 * passes. SearchTask.doTask builds the request from the logged-in user and the selected spinner
 * positions, and stores the service response in its result field. doMessage then reads that field
 * to show the rows or a message. initData creates the spinner adapters, the list adapter and the
 * service that the search uses.
 */
package com.gallevel.esms.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gallevel.esms.R;
import com.gallevel.esms.adapter.SmsHistoryAdapter;
import com.gallevel.esms.adapter.SmsStatusTimeAdapter;
import com.gallevel.esms.base.AppContext;
import com.gallevel.esms.bean.SmsSearchResult;
import com.gallevel.esms.bean.StatusTimeBean;
import com.gallevel.esms.bean.UserInfo;
import com.gallevel.esms.service.SmsService;
import com.gallevel.util.activiy.ToolBarActivity;
import com.gallevel.util.async.HandlerHelp;
import com.gallevel.util.http.RResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmsHistoryActivity extends ToolBarActivity{

	private Spinner smsstatus;
	private Spinner smstime;
	private TextView searchBtn;
	private ListView smslist;
	private TextView nodatamsg;
	
	private SmsStatusTimeAdapter statusAdapter;
	private SmsStatusTimeAdapter timesAdapter;
	private SmsService smsService;
	private SmsHistoryAdapter adapter;
	
	/**
	 * Status choices as label and value pairs, in spinner order; getSelectedValue maps the spinner
	 * position to the value sent as the status parameter.
	 */
	private static final List<StatusTimeBean> status = new ArrayList<StatusTimeBean>();
	static
	{
		status.add(new StatusTimeBean("已通知", "2"));
		status.add(new StatusTimeBean("已取件", "3"));
		status.add(new StatusTimeBean("通知失败", "1"));
	}
	
	/**
	 * Day choices in spinner order, with values "0" to "5" sent as the time parameter.
	 */
	private static final List<StatusTimeBean> times = new ArrayList<StatusTimeBean>();
	static
	{
		times.add(new StatusTimeBean("今天", "0"));
		times.add(new StatusTimeBean("昨天", "1"));
		times.add(new StatusTimeBean("前天", "2"));
		times.add(new StatusTimeBean("3天前", "3"));
		times.add(new StatusTimeBean("4天前", "4"));
		times.add(new StatusTimeBean("5天前", "5"));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.smshistory, true);
	}

	@Override
	protected void initComponent() {
		smsstatus = $(R.id.status);
		smstime = $(R.id.time);
		searchBtn = $(R.id.searchBtn);
		smslist = $(R.id.smslist);
		nodatamsg = $(R.id.nodatamsg);
		
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When offline, no request is sent and the list keeps whatever the last search
				// showed; only the message view changes.
				if(AppContext.checkNetWorkStatus(SmsHistoryActivity.this))
				{
					// Each click creates a fresh task, so one search never reads the result of
					// another.
					new SearchTask(SmsHistoryActivity.this).execute("查询中，请稍后...");
				}else{
					nodatamsg.setVisibility(View.VISIBLE);
					nodatamsg.setText("请检查您的网络连接！");
				}
			}
		});
	}
	
	/**
	 * Turns a spinner position into the value of the item at that index; an index at or past the
	 * end yields "", e.g. index 3 on the three-item status list.
	 */
	private String getSelectedValue(List<StatusTimeBean> datas,int index)
	{
		return index<datas.size()?datas.get(index).getValue():"";
	}
	
	@Override
	protected void initData() {
		statusAdapter = new SmsStatusTimeAdapter(this, status);
		timesAdapter = new SmsStatusTimeAdapter(this, times);
		
		smsstatus.setAdapter(statusAdapter);
		smstime.setAdapter(timesAdapter);
		
		smsService = new SmsService();
		// The adapter starts with no data; rows appear only after a search returns a non-empty
		// list.
		adapter = new SmsHistoryAdapter(this, null);
		smslist.setAdapter(adapter);
	}

	@Override
	public String setTitle() {
		return "短信历史记录";
	}
	
	class SearchTask extends HandlerHelp{
		
		/**
		 * Filled by doTask and read by doMessage; stays null if the request never assigns it.
		 */
		RResult result;
		
		protected SearchTask(Context context) {
			super(context);
		}

		@Override
		public void doMessage(Message msg) 
		{
			// A null result leaves the list and message views unchanged; a failed one hides the
			// rows of the previous search and shows the server's message.
			if(result!=null && result.isSuccess())
			{
				List<SmsSearchResult> datas = smsService.resolveSearchResult(result);
				if(datas!=null && datas.size()>0)
				{
					nodatamsg.setVisibility(View.GONE);
					smslist.setVisibility(View.VISIBLE);
					
					adapter.setDatas(datas);
					adapter.notifyDataSetChanged();
				}else{
					nodatamsg.setVisibility(View.VISIBLE);
					nodatamsg.setText("未查询到相应的记录！");
					smslist.setVisibility(View.GONE);
				}
			}else if(result!=null)
			{
				nodatamsg.setVisibility(View.VISIBLE);
				nodatamsg.setText(result.getMsg());
				smslist.setVisibility(View.GONE);
			}
		}

		@Override
		public void doTask(Message msg) throws Exception 
		{
			// The saved login name and password go with every search as the credentials.
			UserInfo userInfo = AppContext.getUserInfo();
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("courier_phone", userInfo.getLoginname());
			params.put("password", userInfo.getPassword());
			// For example, status spinner position 0 sends "2" and time spinner position 3 sends
			// "3".
			params.put("status", getSelectedValue(status, smsstatus.getSelectedItemPosition()));
			params.put("time", getSelectedValue(times, smstime.getSelectedItemPosition()));
			result = smsService.request(12, params);
		}
		
	}
	
	
	
}
