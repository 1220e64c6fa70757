/*
 * Collects a phone number and a verification code for the password flow: it first asks the server
 * to send a code, then has the server check it before moving on. The "request" extra sets the
 * title and decides whether the phone field is pre-filled from the current user. It is passed on
 * unchanged to PwdServiceSecondActivity along with the checked phone. Sending a code sets
 * lastseconds to 59 and wakes waitThread, which posts one message a second to mHandler. mHandler
 * counts the button label down and, at zero, makes the button clickable again and clears clicked.
 */
package com.gallevel.esms.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.gallevel.util.http.RResult;

import java.util.HashMap;
import java.util.Map;

public class PwdServiceFirstActivity extends ToolBarActivity implements View.OnClickListener {

	private String title = "密码重置";
	private EditText loginmobile;
	private EditText validcode;
	private TextView msg;
	private TextView getCode;
	private TextView nextStepBtn;
	/**
	 * Countdown shared by waitThread and mHandler; -1 means idle, so waitThread blocks until
	 * sendCode sets it again.
	 */
	private int lastseconds = -1;
	/**
	 * Monitor that waitThread waits on while idle and that sendCode notifies to start a countdown.
	 */
	private final Object waitLock = new Object();
	String request = "";
	/**
	 * Set on a send attempt so repeated taps are ignored; cleared when the input check fails, when
	 * there is no network, or when the countdown reaches zero.
	 */
	private boolean clicked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the value "1" changes behaviour: a different title and no pre-filled phone.
		request = getIntent().getStringExtra("request");
		if ("1".equals(request)) {
			title = "找回密码";
		}
		super.setContentView(R.layout.pwdservice_first, true);
	}

	@Override
	protected void initComponent() {
		loginmobile = $(R.id.loginmobile);
		validcode = $(R.id.validcode);
		msg = $(R.id.msg);
		getCode = $(R.id.getCode);
		nextStepBtn = $(R.id.nextStepBtn);
		getCode.setOnClickListener(this);
		nextStepBtn.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Outside the "1" flow the phone field is filled from AppContext's current user info.
		if (!"1".equals(request)) {
			loginmobile.setText(AppContext.getUserInfo().getLoginname());
		}
		// Started once here; the thread blocks on waitLock until the first code request wakes it.
		waitThread.start();
	}

	@Override
	public String setTitle() {
		return title;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getCode:
			// 发送验证码
			sendCode();
			break;
		case R.id.nextStepBtn:
			// 下一步
			doNextStep();
			break;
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
				// The countdown starts only after the network check passes, so a failed check
				// leaves the button usable.
				if (AppContext.checkNetWorkStatus(this)) {
					lastseconds = 59;
					getCode.setClickable(false);
					// notify needs the monitor held; it wakes waitThread out of its wait so the
					// countdown starts at 59.
					synchronized (waitLock) {
						waitLock.notify();
					}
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

	class SendCode extends HandlerHelp {
		RResult result;

		protected SendCode(Context context) {
			super(context);
		}

		@Override
		public void doMessage(Message msg) {
			// A null result leaves the screen unchanged, and only three status values get a
			// message; any other outcome shows nothing while the countdown keeps running.
			if (result != null) {
				if ("400".equals(result.getStatus())) {
					showMsg("验证码发送失败，请重试");
				} else if ("302".equals(result.getStatus())) {
					showMsg("手机号码不存在");
				} else if ("900".equals(result.getStatus())) {
					showMsg("非法的用户请求");
				}
			}
		}

		@Override
		public void doTask(Message msg) throws Exception {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("courier_phone", text(loginmobile));
			// The token is built from the phone, this same reqtype and the same timestamp that are
			// sent in the request, so all its inputs match the request.
			params.put("reqtype", "2");
			params.put("timestamp", System.currentTimeMillis());
			params.put("token", InputCheck.encrypt(params.get("courier_phone").toString(), "2",
					params.get("timestamp").toString()));
			SmsService userService = new SmsService();
			result = userService.request(1, params);
		}
	}

	private void doNextStep() {
		String code = validcode.getText().toString().trim();
		String phone = loginmobile.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			showMsg("手机号不能为空");
		} else if (!InputCheck.isMobile(phone)) {
			showMsg("手机号码格式不正确");
		} else if (TextUtils.isEmpty(code)) {
			showMsg("验证码不能为空");
		} else if (!AppContext.checkNetWorkStatus(this)) {
			showMsg("请检查您的网络连接");
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("courier_phone", phone);
			params.put("v_code", code);
			// Only phone and code are sent here; the countdown is left as it is.
			new NextStepTask(this, params).execute("验证中，请稍后");
		}
	}

	class NextStepTask extends HandlerHelp {
		private RResult result;
		private Map<String, Object> params;

		protected NextStepTask(Context context) {
			super(context);
		}

		public NextStepTask(Context context, Map<String, Object> params) {
			super(context);
			this.params = params;
		}

		@Override
		public void doMessage(Message msg) {
			if (result != null) {
				if (result.isSuccess()) {
					Intent intent = new Intent();
					intent.setClass(PwdServiceFirstActivity.this, PwdServiceSecondActivity.class);
					// The flow flag and the checked phone are carried forward, so the next screen
					// knows which fields to show and which account to change.
					intent.putExtra("request", request);
					intent.putExtra("phone", params.get("courier_phone").toString());
					startActivity(intent);
					// finish removes this screen, so going back from the next step does not return
					// to the code entry.
					finish();
				} else {
					if ("400".equals(result.getStatus())) {
						showMsg("验证码不正确");
					} else if ("300".equals(result.getStatus())) {
						showMsg("验证码已过期");
					} else if ("500".equals(result.getStatus())) {
						showMsg("手机号不存在");
					}

				}
			}
		}

		@Override
		public void doTask(Message msg) throws Exception {
			SmsService userService = new SmsService();
			result = userService.request(11, params);

		}
	}

	private Handler mHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			// Trace after a send: labels read 59s, 58s … 1s. The 60th message sees 0, restores the
			// button and drops lastseconds to -1, so waitThread waits again.
			if (lastseconds == 0) {
				setGetCodeStatus(true, "获取验证码");
				lastseconds--;
				clicked = false;

			} else {
				getCode.setText("验证码已发送(" + lastseconds + "s)");
				lastseconds--;
			}
			// Returning false passes the message on to the Handler's own handleMessage, which this
			// Handler does not override.
			return false;
		}
	});

	// 验证码倒计时，每秒通知一次界面，倒计时结束后等待下次发送，界面销毁时结束
	private Thread waitThread = new Thread(new Runnable() {
		public void run() {
			while (true) {
				synchronized (waitLock) {
					try {
						// Waits only while idle. While the countdown runs, each pass posts one
						// tick and sleeps a second.
						if (lastseconds <= -1) {
							waitLock.wait();
						}
						Message msg = new Message();
						mHandler.sendMessage(msg);
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}
	});

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this the loop outlives the screen and can keep posting ticks to mHandler.
		waitThread.interrupt();
	}

	private void setGetCodeStatus(boolean clickable, String text) {
		getCode.setClickable(clickable);
		getCode.setText(text);
	}
}
