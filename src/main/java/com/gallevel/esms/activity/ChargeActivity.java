/*
 * Lets the logged-in user top up their SMS balance. On start it asks the server for the remaining
 * message count through QueryLastInfoTask, using the phone and password held in AppContext.
 * Submitting builds a JSON bill once, passes it to the payment library's PayActivity, and reads
 * the outcome in onActivityResult. The hasSubmit flag blocks a second submission until a payment
 * result or the balance query comes back. The bill and its order number are kept between attempts
 * and cleared only after a successful payment, and the history button opens ChargeListActivity.
 */
package com.gallevel.esms.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gallevel.esms.R;
import com.gallevel.esms.base.AppContext;
import com.gallevel.esms.bean.UserInfo;
import com.gallevel.esms.service.SmsService;
import com.gallevel.util.activiy.ToolBarActivity;
import com.gallevel.util.async.HandlerHelp;
import com.gallevel.util.base.MoneyInputFilter;
import com.gallevel.util.http.RResult;
import com.pingplusplus.android.PingppLog;
import com.pingplusplus.libone.PayActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargeActivity extends ToolBarActivity implements View.OnClickListener {
	/**
	 * Pending payment request, reused across cancelled attempts so the order number stays the
	 * same, and set back to null after a successful charge so the next one gets a fresh number.
	 */
	private JSONObject bill;
	private EditText money;
	private TextView submitBtn;
	private TextView nodataMsg;
	private TextView lastNum;
	private TextView queryHistBtn;
	// 是否已经提交给服务器了，
	private boolean hasSubmit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge, true);
	}

	@Override
	protected void initComponent() {
		money = $(R.id.money);
		submitBtn = $(R.id.submitBtn);
		nodataMsg = $(R.id.msg);
		lastNum = $(R.id.lastnum);
		queryHistBtn = $(R.id.queryHisBtn);
		submitBtn.setOnClickListener(this);
		queryHistBtn.setOnClickListener(this);
		// 设置输入框只能输入金额
		InputFilter[] filter = { new MoneyInputFilter() };
		money.setFilters(filter);
	}

	@Override
	protected void initData() {
		// Sets static flags on the payment library before any payment starts: it shows the Alipay
		// channel and turns on the library's debug logging.
		PayActivity.SHOW_CHANNEL_ALIPAY = true;
		PingppLog.DEBUG = true;
		new QueryLastInfoTask(this).execute("努力加载中...");// 查询剩余短信数量
	}

	private void showMsg(String errmsg) {
		nodataMsg.setVisibility(View.VISIBLE);
		nodataMsg.setText(errmsg);
	}

	@Override
	public String setTitle() {
		return "短信充值";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submitBtn:
			String chargeMoney = text(money);
			// An empty amount only shows a message and breaks out before hasSubmit is touched, so
			// the user can retry at once.
			if (TextUtils.isEmpty(chargeMoney)) {
				showMsg("充值金额不能为空");
				break;
			}

			// Guards against double taps: while a payment is pending, further clicks do nothing
			// until onActivityResult or QueryLastInfoTask resets the flag.
			if (!hasSubmit) {
				hasSubmit = true;
				// An order number is generated on every submit, but it is only stored when a new
				// bill is created; on retries the earlier number in bill is kept.
				String orderNo = AppContext.generateOrderNo();// 生成充值订单号
				if (bill == null) {
					bill = new JSONObject(); // 保存一次订单号，在取消时不重新生成。
					JSONArray billList = new JSONArray();
					billList.put("短信充值");
					JSONObject displayItem = new JSONObject();

					try {
						displayItem.put("name", "商品名");
						displayItem.put("contents", billList);

						JSONArray display = new JSONArray();
						display.put(displayItem);

						bill.put("order_no", orderNo);
						// 金额以分为单位
						bill.put("amount", Double.valueOf(chargeMoney) * 100);
						bill.put("display", display);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						// Only the amount is replaced on a retry, converted to cents the same way
						// as for a new bill: an input of 12.5 becomes 1250.0.
						bill.put("amount", Double.valueOf(chargeMoney) * 100);// 设置充值金额
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Starts the payment screen with the serialized bill; the outcome is handled in
				// onActivityResult, which only reacts to request code 100.
				PayActivity.CallPayActivity(this, bill.toString(),
						"http://203.0.113.10:8080/ESMS/preCharge/"); // 调用支付接口

			}
			break;

		case R.id.queryHisBtn:
			Intent intent = new Intent();
			intent.setClass(this, ChargeListActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100) {
			// Any reply for request 100 re-enables submission, even when the result code is not
			// 101 and nothing is shown.
			hasSubmit = false;
			if (resultCode == 101) {
				// An extra code of 1 counts as success: the bill is dropped so the next charge
				// gets a new order number, and the amount field is emptied.
				if (data.getExtras().getInt("code") == 1) {
					bill = null;
					showMsg("充值成功！账户数据稍后将自动更新！");
					money.setText("");
				} else {
					showMsg("充值失败！");
				}
			}
		}
	}

	/**
	 * Background query for the remaining SMS count: doTask sends request 14 with the stored phone
	 * and password and keeps the reply in result, which doMessage then displays.
	 */
	class QueryLastInfoTask extends HandlerHelp {
		RResult result;
		SmsService smsService = new SmsService();

		protected QueryLastInfoTask(Context context) {
			super(context);
		}

		@Override
		public void doMessage(Message msg) {
			// This also resets hasSubmit, so finishing the balance query re-enables the submit
			// button.
			hasSubmit = false;
			if (result != null) {
				if (result.isSuccess()) {
					Integer lastNum = smsService.resolveLastNum(result);
					ChargeActivity.this.lastNum.setText("当前账户可用短信数: " + lastNum + " 条");
				} else {
					showMsg(result.getMsg());
				}
			}
		}

		@Override
		public void doTask(Message msg) throws Exception {
			Map<String, Object> params = new HashMap<String, Object>();
			UserInfo userInfo = AppContext.getUserInfo();
			params.put("courier_phone", userInfo.getLoginname());
			params.put("password", userInfo.getPassword());
			result = smsService.request(14, params);
		}
	}
}
