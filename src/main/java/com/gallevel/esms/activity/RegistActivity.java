/*
 * Registers a new account on one screen from a phone, a verification code, a password entered
 * twice and a company picked in SelectCompanyActivity. Tapping the company field opens the picker
 * for a result, and its "company" extra fills the field. Code sending uses a countdown: sendCode
 * sets lastseconds to 59 and notifies waitLock, waitThread posts one message a second, and
 * mHandler counts the label down and re-enables the button at zero. After a successful
 * registration the phone and the server's message go back to the caller as the activity result.
 */
package com.gallevel.esms.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gallevel.esms.R;
import com.gallevel.esms.base.AppContext;
import com.gallevel.esms.service.SmsService;
import com.gallevel.util.activiy.ToolBarActivity;
import com.gallevel.util.async.HandlerHelp;
import com.gallevel.util.base.InputCheck;
import com.gallevel.util.base.ToastUtil;
import com.gallevel.util.http.RResult;

import java.util.HashMap;
import java.util.Map;

public class RegistActivity extends ToolBarActivity implements View.OnClickListener {
	/**
	 * Request code used to match the picker's reply in onActivityResult.
	 */
	public static final int SELECT_COMPANY_CODE = 2;
	private TextView getCode;
	private EditText loginmobile;
	private EditText validcode;
	private EditText loginpwd;
	private EditText repeatpwd;
	private EditText companyname;
	private TextView msg;
	private TextView registbtn;
	/**
	 * -1 means no countdown; sendCode sets 59 and mHandler lowers it by one on each tick.
	 */
	private int lastseconds = -1;
	private final Object waitLock = new Object();
	/**
	 * Blocks repeated sends until the countdown finishes or the attempt fails before the task
	 * starts.
	 */
	private boolean clicked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist, true);
	}

	@Override
	public String setTitle() {
		return "用户注册";
	}

	@Override
	protected void initComponent() {
		getCode = $(R.id.getCode);
		loginmobile = $(R.id.loginmobile);
		validcode = $(R.id.validcode);
		loginpwd = $(R.id.loginpwd);
		repeatpwd = $(R.id.repeatpwd);
		companyname = $(R.id.companyname);
		registbtn = $(R.id.registbtn);
		msg = $(R.id.msg);
		getCode.setOnClickListener(this);
		registbtn.setOnClickListener(this);
		companyname.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		TelephonyManager phoneMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// getLine1Number can be null or empty. Only a number starting with "+86" is used, with
		// those three characters cut off, so "+86" followed by eleven digits leaves the eleven
		// digits.
		String phone = phoneMgr.getLine1Number();
		if (!TextUtils.isEmpty(phone) && phone.startsWith("+86")) {
			loginmobile.setText(phone.substring(3));
		}
		// Started once; the thread blocks on waitLock until the first send.
		waitThread.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registbtn:
			doRegist();
			break;
		case R.id.getCode:
			sendCode();
			break;
		case R.id.companyname:
			Intent intent=new Intent();
			intent.setClass(this, SelectCompanyActivity.class);
			startActivityForResult(intent, SELECT_COMPANY_CODE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker or any other request code leaves the field unchanged.
		if (requestCode == SELECT_COMPANY_CODE && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			companyname.setText(bundle.getString("company"));
		}
	}

	private void sendCode() {
		if (!clicked) {
			clicked = true;
			String mobile = loginmobile.getText().toString().trim();
			if (TextUtils.isEmpty(mobile)) {
				showMsg("手机号不能为空");
				clicked = false;
			} else if (!InputCheck.isMobile(mobile)) {
				showMsg("手机号码格式不正确");
				clicked = false;
			} else {
				if (AppContext.checkNetWorkStatus(this)) {
					// The button is disabled before the task starts; mHandler re-enables it only
					// when the count reaches zero.
					lastseconds = 59;
					getCode.setClickable(false);
					synchronized (waitLock) {
						waitLock.notify();
					}
					// Clears an earlier error so it does not stay on screen during the new
					// request.
					hideMsg();
					new SendCode(this).executeNoProgress();
				} else {
					clicked = false;
					showMsg("请检查您的网络连接");
				}
			}
		}
	}

	private void showMsg(String errmsg) {
		msg.setVisibility(View.VISIBLE);
		msg.setText(errmsg);
	}

	private void hideMsg() {
		msg.setVisibility(View.GONE);
		msg.setText("");
	}

	class SendCode extends HandlerHelp {
		RResult result;

		protected SendCode(Context context) {
			super(context);
		}

		@Override
		public void doMessage(Message msg) {
			if (result != null) {
				// Two statuses get fixed texts; any other failure shows the server's message, and
				// success shows nothing.
				if ("900".equals(result.getStatus())) {
					showMsg("非法的用户请求");
				} else if ("301".equals(result.getStatus())) {
					showMsg("手机号码已被注册");
				} else if (!result.isSuccess()) {
					showMsg(result.getMsg());
				}
			}
		}

		@Override
		public void doTask(Message msg) throws Exception {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("courier_phone", text(loginmobile));
			// "1" is also the second argument to the token helper, which gets the same phone and
			// timestamp that are sent.
			params.put("reqtype", "1");
			params.put("timestamp", System.currentTimeMillis());
			params.put("token", InputCheck.encrypt(params.get("courier_phone").toString(), "1",
					params.get("timestamp").toString()));
			SmsService userService = new SmsService();
			result = userService.request(1, params);
		}
	}

	private void doRegist() {
		String code = validcode.getText().toString().trim();
		String phone = loginmobile.getText().toString().trim();
		String pwd = loginpwd.getText().toString().trim();
		String repwd = repeatpwd.getText().toString().trim();
		String cpany = text(companyname);
		if (TextUtils.isEmpty(phone)) {
			showMsg("手机号不能为空");
		} else if (!InputCheck.isMobile(phone)) {
			showMsg("手机号码格式不正确");
		} else if (TextUtils.isEmpty(code)) {
			showMsg("验证码不能为空");
		} else if (TextUtils.isEmpty(pwd)) {
			showMsg("密码不能为空");
		} else if (!pwd.equals(repwd)) {
			showMsg("两次密码不一致");
		} else if (TextUtils.isEmpty(cpany)) {
			showMsg("请选择快递公司");
		} else if (!AppContext.checkNetWorkStatus(this)) {
			showMsg("请检查您的网络连接");
		} else {
			hideMsg();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("courier_phone", phone);
			params.put("v_code", code);
			params.put("password", pwd);
			params.put("company_name", cpany);
			new RegistTask(this, params).execute("注册中，请稍后");
		}
	}

	private Handler mHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			// Trace: labels go from 59s down to 1s, then the call at 0 restores the button and
			// sets -1, which puts waitThread back to waiting.
			if (lastseconds == 0) {
				setGetCodeStatus(true, "获取验证码");
				lastseconds--;
				clicked = false;

			} else {
				getCode.setText("验证码已发送(" + lastseconds + "s)");
				lastseconds--;
			}
			return false;
		}
	});

	// 验证码倒计时，每秒通知一次界面，倒计时结束后等待下次发送，界面销毁时结束
	private Thread waitThread = new Thread(new Runnable() {
		public void run() {
			while (true) {
				synchronized (waitLock) {
					try {
						// Checked on every pass: once mHandler drops the count to -1, the next
						// pass waits for a new send.
						if (lastseconds <= -1) {
							waitLock.wait();
						}
						Message msg = new Message();
						mHandler.sendMessage(msg);
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// An interrupt from onDestroy ends the thread whether it is waiting or
						// sleeping.
						return;
					}
				}
			}
		}
	});

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown thread together with the screen.
		waitThread.interrupt();
	}

	private void setGetCodeStatus(boolean clickable, String text) {
		getCode.setClickable(clickable);
		getCode.setText(text);
	}

	class RegistTask extends HandlerHelp {
		private RResult result;
		private Map<String, Object> params;

		protected RegistTask(Context context) {
			super(context);
		}

		public RegistTask(Context context, Map<String, Object> params) {
			super(context);
			this.params = params;
		}

		@Override
		public void doMessage(Message msg) {
			if (result != null) {
				if (result.isSuccess()) {
					ToastUtil.showToast(RegistActivity.this, "注册成功，请登录");
					// Reuses the launching intent as the result data, so the caller gets the phone
					// and the server's message.
					Intent intent = getIntent();
					intent.putExtra("phone", params.get("courier_phone").toString());
					intent.putExtra("msg", result.getMsg());
					setResult(RESULT_OK, intent);
					finish();
				} else {
					showMsg(result.getMsg());
				}
			}
		}

		@Override
		public void doTask(Message msg) throws Exception {
			SmsService userService = new SmsService();
			// Sends the phone, code, password and company exactly as collected in doRegist.
			result = userService.request(2, params);
		}
	}
}
