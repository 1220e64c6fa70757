/*
 * Main menu shown after login. Each tile opens one screen. The send-SMS tile first checks shared
 * preferences for a saved template id and opens the template picker instead when none is set.
 * Destroying the activity clears the user info in AppContext that the other screens read for their
 * requests. The back key is taken over so that two presses within two seconds are needed before
 * the app exits.
 */
package com.gallevel.esms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.gallevel.esms.R;
import com.gallevel.esms.base.AppContext;
import com.gallevel.util.activiy.ToolBarActivity;
import com.gallevel.util.base.SharedPrefferenceUtil;
import com.gallevel.util.base.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *主界面
 */
public class MainActivity extends ToolBarActivity implements View.OnClickListener {
	private LinearLayout sendsmsll;//发送短信LinearLayout
	private LinearLayout smsconfirm;//短信确认LinearLayout
	private LinearLayout smshisll;//短信查询LinearLayout
	private LinearLayout tplsettingll;//短信模板选择LinearLayout
	private LinearLayout charge_ll;//短信充值LinearLayout
	private LinearLayout selfinfo_ll;//关于我们LinearLayout
	private LinearLayout changepwd_ll;//修改密码LinearLayout
	/**
	 * Time of the last back press; because it starts at 0, the first press always shows the toast.
	 */
	private long exitTime = 0;//退出程序的时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main, false);
	}

	@Override
	protected void initComponent() {
		sendsmsll = $(R.id.sendsms_ll);
		smsconfirm = $(R.id.smsconfirm);
		smshisll = $(R.id.smshis_ll);
		tplsettingll = $(R.id.tplsetting_ll);
		charge_ll = $(R.id.charge_ll);
		selfinfo_ll = $(R.id.selfinfo_ll);
		changepwd_ll = $(R.id.changepwd_ll);
		sendsmsll.setOnClickListener(this);
		smsconfirm.setOnClickListener(this);
		smshisll.setOnClickListener(this);
		tplsettingll.setOnClickListener(this);
		charge_ll.setOnClickListener(this);
		selfinfo_ll.setOnClickListener(this);
		changepwd_ll.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the user info that screens such as ChargeActivity and ChargeListActivity read for
		// their phone and password.
		AppContext.setUserInfo(null);//清空当前的登录信息
	}

	@Override
	protected void initData() {
	}

	@Override
	public String setTitle() {
		return getResources().getString(R.string.app_name);
	}

	@Override
	public void onClick(View v) {
		// One Intent is built for each click, and only its target class changes between the cases.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.sendsms_ll://点击发送短信Item
			String tplid = SharedPrefferenceUtil.getStringValue(this, "tplid");//获取缓存中的模板id
			if (TextUtils.isEmpty(tplid)) {//为空就跳转到选择模板界面
				intent.setClass(this, TplSettingActivity.class);
			} else {
				intent.setClass(this, SendSmsActivity.class);//跳转到发送短信界面
			}
			startActivity(intent);
			break;
		case R.id.smsconfirm://点击短信确认Item,跳转到短信确认界面
			intent.setClass(this, SmsConfirmActivity.class);
			startActivity(intent);
			break;
		case R.id.smshis_ll://点击短信查询Item（短息发送查询），跳转到短信查询界面
			intent.setClass(this, SmsHistoryActivity.class);
			startActivity(intent);
			break;
		case R.id.tplsetting_ll://点击短信模板选择Item,跳转到模板选择页面
			List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
			Map<String, String> one = new HashMap<String, String>();
			one.put("id", "8702");
			one.put("content", "【安迅通】#company#：请您于#timeAndLocate#取件，快递编号：#number#(有问题请致电：#phone#)");

			datas.add(one);
			Map<String, String> two = new HashMap<String, String>();
			two.put("id", "8569");
			two.put("content", "【安迅通】#company#：请您于#timeAndLocate#取件，快递编号：#area#（有问题请致电：#phone#）");
			datas.add(two);
			System.out.println(JSON.toJSONString(datas));

			// Opens the template picker with no extras.
			intent.setClass(this, TplSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.charge_ll://点击短信充值Item,跳转到短信充值页面
			intent.setClass(this, ChargeActivity.class);
			startActivity(intent);
			break;
		case R.id.selfinfo_ll://点击关于我们Item，跳转到关于我们页面
			intent.setClass(this, AboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.changepwd_ll://点击修改密码Item，跳转到修改密码页面
			// Opens the same password screen as LoginActivity's find-password button, but without
			// the request extra.
			intent.setClass(this, PwdServiceFirstActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key goes to exit() instead of the default handling, and false is returned for
		// it; all other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {//点击返回时调用该处理代码
			exit();
		} else
			flag = super.onKeyDown(keyCode, event);// 返回系统处理
		return flag;
	}

	/**
	 * 点击返回时调用该处理代码
	 */
	public void exit() {
		// Example: a press at time t shows the toast and stores t; a second press at t+1500 ms
		// finishes and ends the process, while one at t+2500 ms only shows the toast again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			ToastUtil.showToast(this, "再按一次退出程序");
			exitTime = System.currentTimeMillis();
		} else {
			finish();
			// System.exit(0) ends the whole process after finish(), not just this activity.
			System.exit(0);
		}
	}
}
