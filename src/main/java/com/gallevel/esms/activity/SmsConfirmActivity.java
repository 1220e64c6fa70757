/*
 * Looks up sent messages by customer phone number or package barcode and shows the matches in a
 * list, or a message when there are none or the query fails. The barcode can be typed or scanned:
 * tapping the barcode field opens the scanner, and its result fills the field and starts the same
 * search. search validates the input and launches SearchSms, whose doTask queries the server and
 * whose doMessage updates the view.
 */
package com.gallevel.esms.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallevel.esms.R;
import com.gallevel.esms.adapter.SmsSearchResultAdapter;
import com.gallevel.esms.base.AppContext;
import com.gallevel.esms.bean.SmsSearchResult;
import com.gallevel.esms.bean.UserInfo;
import com.gallevel.esms.service.SmsService;
import com.gallevel.util.activiy.ToolBarActivity;
import com.gallevel.util.async.HandlerHelp;
import com.gallevel.util.barcode.activity.CaptureActivity;
import com.gallevel.util.http.RResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmsConfirmActivity extends ToolBarActivity implements
		View.OnClickListener {
	private EditText telephone;
	private EditText packagecode;
	private TextView searchBtn;
	private ListView smsListView;
	private SmsSearchResultAdapter adapter = null;
	private SmsService smsService;
	private TextView nodatamsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirmsms, true);
	}

	@Override
	protected void initComponent() {
		telephone = $(R.id.telephone);
		packagecode = $(R.id.packagecode);
		searchBtn = $(R.id.searchBtn);
		smsListView = $(R.id.smsresult_listview);
		nodatamsg = $(R.id.nodatamsg);
		searchBtn.setOnClickListener(this);
		packagecode.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// The adapter starts with no data and is given the empty-state text and the list view.
		// Rows arrive later through setDatas.
		adapter = new SmsSearchResultAdapter(this,null,nodatamsg,smsListView);
		smsListView.setAdapter(adapter);
		smsService=new SmsService();
	}

	@Override
	public String setTitle() {
		return "派件确认";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.packagecode:
			Intent intent = new Intent();
			intent.setClass(SmsConfirmActivity.this, CaptureActivity.class);
			startActivityForResult(intent, 200);
			break;
		case R.id.searchBtn:
			search();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 200 matches the scanner launch in onClick. A cancelled scan is ignored.
		if (requestCode==200&&resultCode==RESULT_OK) {
			String result=data.getExtras().getString("result");
			packagecode.setText(result);
			search();
		}
	};
	private void showMsg(String errmsg) {
		this.nodatamsg.setVisibility(View.VISIBLE);
		this.nodatamsg.setText(errmsg);
	}

	private void search() {
		String tlphone = text(telephone);
		String pkcode = text(packagecode);
		// At least one of the two fields is required. A phone, when given, must be 4 to 11
		// characters, so "123" is rejected and "1234" is accepted. Errors appear in the
		// empty-state text rather than as a toast.
		if (TextUtils.isEmpty(tlphone) && TextUtils.isEmpty(pkcode)) {
			showMsg("手机号和条码必须输入一种");
			return;
		} else if (!TextUtils.isEmpty(tlphone)
				&& (tlphone.length() < 4 || tlphone.length() > 11)) {
			showMsg("号格式不正确!");
			return;
		}
		// The logged-in user's credentials go along with both search fields.
		Map<String, Object> params = new HashMap<String, Object>();
		UserInfo info = AppContext.getUserInfo();
		params.put("courier_phone", info.getLoginname());
		params.put("password", info.getPassword());
		params.put("telephone", tlphone);
		params.put("package_code", pkcode);
		new SearchSms(this, params).execute("查询中，请稍后...");
	}

	class SearchSms extends HandlerHelp {
		RResult result;
		private Map<String, Object> params;

		protected SearchSms(Context context, Map<String, Object> params) {
			super(context);
			this.params = params;
		}

		@Override
		public void doMessage(Message msg) {
			// A missing result changes nothing on screen; a failed one shows the server's message.
			if (result != null) {
				if (result.isSuccess()) {
					List<SmsSearchResult> dataList = smsService
							.resolveSearchResult(result);
					// A successful but empty result hides the list and shows a not-found message
					// instead.
					if(dataList.size()>0){
						nodatamsg.setVisibility(View.GONE);
						smsListView.setVisibility(View.VISIBLE);
						adapter.setDatas(dataList);
						adapter.notifyDataSetChanged();
					}else{
						smsListView.setVisibility(View.GONE);
						nodatamsg.setVisibility(View.VISIBLE);
						nodatamsg.setText("没有找到相关的记录");
					}
				} else{
					smsListView.setVisibility(View.GONE);
					nodatamsg.setVisibility(View.VISIBLE);
					nodatamsg.setText(result.getMsg());
				}
			}
		}

		@Override
		public void doTask(Message msg) throws Exception {
			result = smsService.request(8,params);
		}
	}
}
