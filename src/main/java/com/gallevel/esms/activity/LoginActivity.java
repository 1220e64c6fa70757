/*
 * Login screen leading to MainActivity. initData prefills the phone number from shared preferences
 * and, when the saved remember flag is true, the password and the checkbox as well. doLogin
 * validates the input locally and checks the network before starting LoginHandler, which sends
 * request 7. On success, the handler writes the server's login data plus the remember choice into
 * shared preferences before opening the main screen. The register and find-password buttons open
 * other screens, and registration returns the new phone and a message through onActivityResult.
 */
package com.gallevel.esms.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gallevel.esms.R;
import com.gallevel.esms.base.AppContext;
import com.gallevel.esms.service.SmsService;
import com.gallevel.util.activiy.BaseActivity;
import com.gallevel.util.async.HandlerHelp;
import com.gallevel.util.base.InputCheck;
import com.gallevel.util.base.SharedPrefferenceUtil;
import com.gallevel.util.http.RResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private TextView loginbtn;     // 登录按钮
	private TextView registbtn;    // 注册
	private TextView findpwdbtn;   // 找回密码
	private CheckBox rememberMe;   // 记住登录
	private EditText loginname;    // 登录名也就是手机号
	private EditText loginpwd;     // 登录密码
	private TextView msg;          // 登录提示信息
	/**
	 * The same value is passed to startActivityForResult and checked in onActivityResult, so the
	 * registration reply can be told apart.
	 */
	public static final int REGIST_REQUEST_CODE = 23;// 注册请求码
	/**
	 * Created with the activity, so its delayed scroll posts run on the main thread.
	 */
	private Handler mHandler = new Handler();// 延迟滚动所使用的处理器
	private ScrollView scrollView; // 让界面可以滚动

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false, R.layout.login);
	}

	@Override
	protected void initComponent() {
		scrollView = (ScrollView) findViewById(R.id.scroll);

		loginname = $(R.id.loginname);
		loginpwd = $(R.id.loginpwd);
		msg = $(R.id.msg);
		rememberMe = $(R.id.remeberMe);
		loginbtn = $(R.id.loginbtn);
		registbtn = $(R.id.registbtn);
		findpwdbtn = $(R.id.findpwdbtn);
		loginbtn.setOnClickListener(this);
		registbtn.setOnClickListener(this);
		findpwdbtn.setOnClickListener(this);
		// Taps on the two input fields also call scroll, moving the form to its bottom.
		loginname.setOnClickListener(this);
		loginpwd.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// The phone number is always restored; the password is restored only when the remember
		// flag saved at the last login is true, and that flag defaults to false.
		String loginn = SharedPrefferenceUtil.getStringValue(this, "loginname");
		loginname.setText(loginn);
		if (SharedPrefferenceUtil.getBooleanValue(this, "remember", false)) {
			loginpwd.setText(SharedPrefferenceUtil.getStringValue(this, "password"));
			rememberMe.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginname:
			scroll();
			break;
		case R.id.loginpwd:
			scroll();
			break;
		case R.id.loginbtn:// 登录
			doLogin();
			break;
		case R.id.registbtn:
			Intent registIntent = new Intent();
			registIntent.setClass(this, RegistActivity.class);
			startActivityForResult(registIntent, REGIST_REQUEST_CODE);
			break;
		case R.id.findpwdbtn:
			Intent smsIntent = new Intent();
			// Passes request "1" to the password screen; MainActivity opens the same screen
			// without this extra.
			smsIntent.putExtra("request", "1");
			smsIntent.setClass(this, PwdServiceFirstActivity.class);
			startActivity(smsIntent);
			break;
		default:
			break;
		}
	}

	private void scroll() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs 100 ms after the tap rather than during it, then jumps the scroll view to
				// its bottom edge.
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		}, 100);
	}

	/**
	 * 登录
	 */
	private void doLogin() {
		String loginn = loginname.getText().toString().trim();
		String loginp = loginpwd.getText().toString().trim();
		// Checks run in order and stop at the first failure: empty phone, bad phone format, empty
		// password, then no network. Only when all of them pass is the message hidden and the
		// request started.
		if (TextUtils.isEmpty(loginn)) {
			showMsg("登录手机号不能为空");
		} else if (!InputCheck.isMobile(loginn)) {
			showMsg("登录手机号码格式不正确");
		} else if (TextUtils.isEmpty(loginp)) {
			showMsg("密码不能为空");
		} else {
			if (!AppContext.checkNetWorkStatus(this)) {
				showMsg("网络不可用，请检查您的网络连接");
			} else {
				hideMsg();
				// 登录
				new LoginHandler(this).execute("登录中");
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a reply with RESULT_OK from registration fills in the phone field and shows its
		// message; any other result is ignored.
		if (requestCode == REGIST_REQUEST_CODE && resultCode == RESULT_OK) {
			String phone = data.getStringExtra("phone");
			loginname.setText(phone);
			showMsg(data.getStringExtra("msg"));
		}

	}

	/**
	 * 登录Handler，登录过程中的逻辑处理
	 * 
	 */
	class LoginHandler extends HandlerHelp {
		RResult result;
		SmsService userService = new SmsService();//创建与短信相关的服务

		protected LoginHandler(Context context) {
			super(context);
		}

		@Override
		public void doMessage(Message message) {
			if (result != null) {
				if (result.isSuccess()) {
					Map<String, Object> resultMap = userService.resolveLoginResult(result);
					String oldLN = SharedPrefferenceUtil.getStringValue(LoginActivity.this, "loginname");
					// The checkbox state at login time is saved together with the server data, and
					// this is what initData later reads as the remember flag.
					resultMap.put("remember", rememberMe.isChecked());
					// If a different phone logs in, all saved preferences, including the tplid
					// that MainActivity checks, are wiped before the new values are stored, so
					// nothing from the previous user carries over.
					if (!resultMap.get("loginname").equals(oldLN)) {
						// 不同的用户登录时需要清除所有信息
						SharedPrefferenceUtil.clearData(LoginActivity.this);
					}
					SharedPrefferenceUtil.saveValues(LoginActivity.this, resultMap);
					// 跳转到主页面
					Intent intent = new Intent();
					intent.setClass(LoginActivity.this, MainActivity.class);
					startActivity(intent);
					// Finishing removes the login screen from the back stack, so pressing back on
					// the main screen does not return here.
					finish();
				} else if ("401".equals(result.getStatus())) {
					showMsg("用户不存在");
					loginname.setText("");
					loginpwd.setText("");
					loginname.requestFocus();
				} else if ("402".equals(result.getStatus())) {
					showMsg("密码不正确");
					loginpwd.setText("");
					loginpwd.requestFocus();
				} else {// 服务器异常，链接异常
					showMsg(result.getMsg());
				}
			}
		}

		@Override
		public void doTask(Message msg) throws Exception {
			Map<String, Object> params = new HashMap<String, Object>();
			// The fields are read again here, trimmed the same way as in doLogin.
			params.put("courier_phone", loginname.getText().toString().trim());
			params.put("password", loginpwd.getText().toString().trim());
			result = userService.request(7, params);
		}

	}
}
