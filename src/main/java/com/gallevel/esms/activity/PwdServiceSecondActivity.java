/*
 * Takes the new password, plus the old one outside the "1" flow, and submits the change for the
 * phone handed over by PwdServiceFirstActivity. The "request" extra decides the title, whether the
 * old-password rows are shown and sent, and which service request number is used. On success the
 * "1" flow closes with a prompt to log in. The other flow also stores the new password in shared
 * preferences and sets the cached user info to null.
 */
package com.gallevel.esms.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallevel.esms.R;
import com.gallevel.esms.base.AppContext;
import com.gallevel.esms.service.SmsService;
import com.gallevel.util.activiy.ToolBarActivity;
import com.gallevel.util.async.HandlerHelp;
import com.gallevel.util.base.SharedPrefferenceUtil;
import com.gallevel.util.base.ToastUtil;
import com.gallevel.util.http.RResult;

import java.util.HashMap;
import java.util.Map;

public class PwdServiceSecondActivity extends ToolBarActivity implements View.OnClickListener {
	private String title = "密码重置";
	private EditText oldpwd;
	private EditText newpwd;
	private EditText repeatpwd;
	private TextView msg;
	private TextView confirmSave;
	private LinearLayout oldpwd_ll;
	private LinearLayout first_ll;
	private String phone;
	/**
	 * Copied from the intent; "1" hides and skips the old password, while any other value,
	 * including null, requires it.
	 */
	private String request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		request = intent.getStringExtra("request");
		phone = intent.getStringExtra("phone");
		if ("1".equals(request)) {
			title = "找回密码";
		}
		super.setContentView(R.layout.pwdservice_second, true);
	}

	@Override
	protected void initComponent() {
		oldpwd_ll = $(R.id.oldpwd_ll);
		first_ll = $(R.id.first_ll);
		oldpwd = $(R.id.oldpwd);
		newpwd = $(R.id.newpwd);
		repeatpwd = $(R.id.repeatpwd);
		msg = $(R.id.msg);
		confirmSave = $(R.id.confirmSave);
		confirmSave.setOnClickListener(this);
		// Both rows are hidden together in the "1" flow, matching doConfirm skipping the
		// old-password check.
		if ("1".equals(request)) {
			oldpwd_ll.setVisibility(View.GONE);
			first_ll.setVisibility(View.GONE);
		} else {
			oldpwd_ll.setVisibility(View.VISIBLE);
			first_ll.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initData() {
	}

	@Override
	public String setTitle() {
		return title;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirmSave:
			// 保存修改
			doConfirm();
			break;
		}
	}

	private void showMsg(String errmsg) {
		msg.setVisibility(View.VISIBLE);
		msg.setText(errmsg);
	}

	private void doConfirm() {
		String oldp = text(oldpwd);
		String newp = text(newpwd);
		String repeatp = text(repeatpwd);
		// Checks run in order and stop at the first failure, so only one message shows at a time.
		if (!"1".equals(request) && TextUtils.isEmpty(oldp)) {
			showMsg("原始密码不能为空");
		} else if (TextUtils.isEmpty(newp)) {
			showMsg("新密码不能为空");
		} else if (TextUtils.isEmpty(repeatp)) {
			showMsg("确认密码不能为空");
		} else if (!newp.equals(repeatp)) {
			showMsg("两次密码不一致");
			// On a mismatch only the repeat field is cleared; the new password stays.
			repeatpwd.setText("");
		} else if (!AppContext.checkNetWorkStatus(this)) {
			showMsg("请检查您的网络连接");
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("courier_phone", phone);
			params.put("newpass", newp);
			// The old password is sent only in the flow that asked for it.
			if (!"1".equals(request)) {
				params.put("password", oldp);
			}
			new ConfirmSaveTask(this, params).execute("保存中，请稍后");
		}
	}

	class ConfirmSaveTask extends HandlerHelp {
		private RResult result;
		private Map<String, Object> params;

		protected ConfirmSaveTask(Context context) {
			super(context);
		}

		public ConfirmSaveTask(Context context, Map<String, Object> params) {
			super(context);
			this.params = params;
		}

		@Override
		public void doMessage(Message msg) {
			// Failures show the server's own message rather than texts mapped from status codes.
			if (result != null) {
				if ("1".equals(request)) {
					if (result.isSuccess()) {
						ToastUtil.showToast(PwdServiceSecondActivity.this, "密码重置成功，请登录");
						finish();
					} else {
						showMsg(result.getMsg());
					}
				} else {
					if (result.isSuccess()) {
						ToastUtil.showToast(PwdServiceSecondActivity.this, "密码修改成功");
						// Stores the field's text under the "password" key, then resets the cached
						// user to null before closing.
						SharedPrefferenceUtil.saveStringValue(PwdServiceSecondActivity.this, "password",
								text(newpwd));
						AppContext.setUserInfo(null);
						finish();
					} else {
						showMsg(result.getMsg());
					}
				}
			}
		}

		@Override
		public void doTask(Message msg) throws Exception {
			SmsService userService = new SmsService();
			// The request number follows the flow flag: 10 when the old password is included, 6
			// otherwise.
			if(!"1".equals(request)){
				result = userService.request(10, params);
			} else{
				result = userService.request(6, params);
			}
		}
	}
}
