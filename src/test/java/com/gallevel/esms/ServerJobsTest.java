/*
 * End-to-end Robolectric tests that drive the app's screens, and a few raw HttpDao requests,
 * against a local ESMS server that EsmsTestSupport.startServer starts from a JSON seed. The flows
 * covered are login, registration with a code and a chosen company, password reset and change,
 * sending notices, confirming pickups, history, and balance and charges. Each test assigns the
 * server field itself, and stopServer stops it afterwards. Results are checked on screen and by
 * reading the server's store back with readStore. pickCompany and passCodeCheck walk multi-screen
 * steps; passCodeCheck is shared by the reset and change tests.
 */
package com.gallevel.esms;

import static com.gallevel.esms.EsmsTestSupport.COURIER;
import static com.gallevel.esms.EsmsTestSupport.SEED;
import static com.gallevel.esms.EsmsTestSupport.assertCountdownEndsOnLeaving;
import static com.gallevel.esms.EsmsTestSupport.click;
import static com.gallevel.esms.EsmsTestSupport.joinTasks;
import static com.gallevel.esms.EsmsTestSupport.login;
import static com.gallevel.esms.EsmsTestSupport.open;
import static com.gallevel.esms.EsmsTestSupport.readStore;
import static com.gallevel.esms.EsmsTestSupport.seedWithSent;
import static com.gallevel.esms.EsmsTestSupport.started;
import static com.gallevel.esms.EsmsTestSupport.text;
import static com.gallevel.esms.EsmsTestSupport.type;
import static com.gallevel.esms.EsmsTestSupport.waitForTasks;
import static com.gallevel.esms.EsmsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gallevel.esms.activity.ChargeActivity;
import com.gallevel.esms.activity.ChargeListActivity;
import com.gallevel.esms.activity.LoginActivity;
import com.gallevel.esms.activity.MainActivity;
import com.gallevel.esms.activity.PwdServiceFirstActivity;
import com.gallevel.esms.activity.PwdServiceSecondActivity;
import com.gallevel.esms.activity.RegistActivity;
import com.gallevel.esms.activity.SelectCompanyActivity;
import com.gallevel.esms.activity.SendSmsActivity;
import com.gallevel.esms.activity.SmsConfirmActivity;
import com.gallevel.esms.activity.SmsHistoryActivity;
import com.gallevel.esms.server.EsmsServer;
import com.gallevel.util.base.InputCheck;
import com.gallevel.util.base.SharedPrefferenceUtil;
import com.gallevel.util.http.HttpDao;
import com.gallevel.util.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private EsmsServer server;

	/**
	 * Runs after each test to stop whatever server that test started, so the next test can start
	 * its own.
	 */
	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void loginAnswersUnknownPhoneWrongPasswordAndSuccess() throws Exception {
		server = EsmsTestSupport.startServer(SEED);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.loginname, "13900000000");
		type(login, R.id.loginpwd, "secret");
		click(login, R.id.loginbtn);
		assertEquals("用户不存在", text(login, R.id.msg));
		// Joining both fields checks in one assertion that the unknown-phone answer clears the
		// name and the password.
		assertEquals("", text(login, R.id.loginname) + text(login, R.id.loginpwd));

		type(login, R.id.loginname, COURIER);
		type(login, R.id.loginpwd, "wrong");
		click(login, R.id.loginbtn);
		assertEquals("密码不正确", text(login, R.id.msg));
		// A wrong password clears only the password field; the phone stays.
		assertEquals("", text(login, R.id.loginpwd));

		type(login, R.id.loginpwd, "secret");
		((CheckBox) login.findViewById(R.id.remeberMe)).setChecked(true);
		// With remember-me checked, a successful login opens MainActivity, finishes the login
		// screen and saves the company name in preferences.
		click(login, R.id.loginbtn);
		assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals("顺丰快递", SharedPrefferenceUtil.getStringValue(app, "company_name"));
		// A new login screen pre-fills both the remembered phone and the password.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(COURIER + "secret", text(again, R.id.loginname) + text(again, R.id.loginpwd));
	}

	@Test
	public void registerWithCodeAndCompanyReturnsToLogin() throws Exception {
		server = EsmsTestSupport.startServer(SEED);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.registbtn);
		// Register is started for a result, so its intent is read from the for-result queue. The
		// same intent later carries the result back to login.
		Intent registIntent = shadowOf(login).getNextStartedActivityForResult().intent;
		// Two register screens are built from that intent. "taken" tries an already registered
		// phone; "regist" carries out the real registration.
		RegistActivity regist = open(RegistActivity.class, registIntent);
		ActivityController<RegistActivity> takenScreen = Robolectric.buildActivity(RegistActivity.class, registIntent).setup();
		final RegistActivity taken = takenScreen.get();
		type(taken, R.id.loginmobile, COURIER);
		click(taken, R.id.getCode);
		assertEquals("手机号码已被注册", text(taken, R.id.msg));
		waitUntil(() -> text(taken, R.id.getCode).startsWith("验证码已发送("));
		// The countdown starts even though the server refused the number. The pattern only accepts
		// a two-digit count beginning with 5, that is 50 to 59 seconds left.
		assertTrue(text(taken, R.id.getCode).matches("验证码已发送\\(5\\ds\\)"));
		// Checks that the code-button countdown ends once this screen is left, so it cannot keep
		// running into later screens.
		assertCountdownEndsOnLeaving(takenScreen);

		type(regist, R.id.loginmobile, "13900000001");
		click(regist, R.id.getCode);
		// Types the code the server stored for this phone, read from the store's codes table.
		type(regist, R.id.validcode, readStore().getJSONObject("codes").getJSONObject("13900000001").getString("code"));
		type(regist, R.id.loginpwd, "pw1");
		type(regist, R.id.repeatpwd, "pw1");
		// Clicking the company field starts the picker for a result. Robolectric does not deliver
		// that result by itself, so receiveResult hands it back to the register screen.
		click(regist, R.id.companyname);
		PickedCompany company = pickCompany(regist);
		// pickCompany typed the name with spaces around it; the returned name has them trimmed.
		assertEquals("韵达快递", company.data.getStringExtra("company"));
		shadowOf(regist).receiveResult(company.intent, company.code, company.data);
		click(regist, R.id.registbtn);

		// Register finishes with RESULT_OK. Handing its result intent to login fills the phone and
		// shows the success message there.
		assertEquals(Activity.RESULT_OK, shadowOf(regist).getResultCode());
		Intent result = shadowOf(regist).getResultIntent();
		shadowOf(login).receiveResult(registIntent, Activity.RESULT_OK, result);
		assertEquals("13900000001", text(login, R.id.loginname));
		assertEquals("注册成功，请登录", text(login, R.id.msg));
		// The new courier record in the store holds the picked company.
		assertEquals("韵达快递", readStore().getJSONObject("couriers").getJSONObject("13900000001")
				.getString("company_name"));
	}

	/** The screen's intent, result code and data handed back from SelectCompanyActivity. */
	static class PickedCompany {
		Intent intent;
		int code;
		Intent data;
	}

	/**
	 * Reads the picker intent started from the given screen and opens two pickers on it. In the
	 * first, tapping list position 1 must return the seeded company. In the second, saving an
	 * empty name only shows a toast, then a padded name is saved and finishes the screen. Only the
	 * second picker's result code and data are returned.
	 */
	private PickedCompany pickCompany(Activity from) {
		PickedCompany picked = new PickedCompany();
		picked.intent = shadowOf(from).getNextStartedActivityForResult().intent;
		SelectCompanyActivity fromList = open(SelectCompanyActivity.class, picked.intent);
		ListView list = fromList.findViewById(R.id.companylist);
		list.performItemClick(null, 1, 1);
		assertEquals("顺丰快递", shadowOf(fromList).getResultIntent().getStringExtra("company"));

		SelectCompanyActivity typed = open(SelectCompanyActivity.class, picked.intent);
		typed.findViewById(R.id.savebtn).performClick();
		assertEquals("快递公司名不能为空", ShadowToast.getTextOfLatestToast());
		type(typed, R.id.mycompany, " 韵达快递 ");
		typed.findViewById(R.id.savebtn).performClick();
		assertTrue(typed.isFinishing());
		picked.code = shadowOf(typed).getResultCode();
		picked.data = shadowOf(typed).getResultIntent();
		return picked;
	}

	@Test
	public void findPasswordChecksCodeAndSetsNewPassword() throws Exception {
		// String.replace puts a codes table in front of every "companies:" in SEED, so the seed
		// must contain that key. The courier's code expires at 1, long past, so typing the
		// matching code gives "expired" rather than "wrong".
		server = EsmsTestSupport.startServer(SEED.replace("companies:", "codes:{'" + COURIER
				+ "':{code:'111111',expires:1,checked:false}},companies:"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.findpwdbtn);
		Intent findIntent = started(login);
		// The find-password path carries request "1"; the main-menu change path below carries no
		// request extra.
		assertEquals("1", findIntent.getStringExtra("request"));
		ActivityController<PwdServiceFirstActivity> firstScreen = Robolectric
				.buildActivity(PwdServiceFirstActivity.class, findIntent).setup();
		PwdServiceFirstActivity first = firstScreen.get();
		type(first, R.id.loginmobile, COURIER);
		type(first, R.id.validcode, "111111");
		click(first, R.id.nextStepBtn);
		assertEquals("验证码已过期", text(first, R.id.msg));
		type(first, R.id.loginmobile, "13900000009");
		click(first, R.id.getCode);
		// An unknown phone asking for a code is refused with the phone-does-not-exist message.
		assertEquals("手机号码不存在", text(first, R.id.msg));
		assertCountdownEndsOnLeaving(firstScreen);

		// A new first screen is built from the same intent for the shared code check. The phone is
		// typed there because this path does not pre-fill it.
		PwdServiceSecondActivity second = passCodeCheck(open(PwdServiceFirstActivity.class, findIntent), true);
		type(second, R.id.newpwd, "newpass");
		type(second, R.id.repeatpwd, "other");
		click(second, R.id.confirmSave);
		// Different new and repeated passwords are refused before anything is sent.
		assertEquals("两次密码不一致", text(second, R.id.msg));
		type(second, R.id.repeatpwd, "newpass");
		click(second, R.id.confirmSave);
		assertEquals("密码重置成功，请登录", ShadowToast.getTextOfLatestToast());
		// Logging in with the new password checks that the reset reached the server.
		login(COURIER, "newpass");
	}

	/**
	 * Sends a code to the courier, refuses a wrong one, and goes on with the right one.
	 */
	private PwdServiceSecondActivity passCodeCheck(PwdServiceFirstActivity first, boolean typePhone)
			throws Exception {
		if (typePhone) {
			type(first, R.id.loginmobile, COURIER);
		}
		click(first, R.id.getCode);
		// Waits until the code button shows the sent label with its countdown, which means the
		// code request was answered.
		waitUntil(() -> text(first, R.id.getCode).startsWith("验证码已发送("));
		assertTrue(text(first, R.id.getCode).startsWith("验证码已发送("));
		type(first, R.id.validcode, "x");
		click(first, R.id.nextStepBtn);
		assertEquals("验证码不正确", text(first, R.id.msg));
		// The wrong code "x" is tried first. The right code is the one the server stored for the
		// courier.
		type(first, R.id.validcode, readStore().getJSONObject("codes").getJSONObject(COURIER).getString("code"));
		click(first, R.id.nextStepBtn);
		// Builds the second screen from the intent the first screen started, so passing the check
		// must have started PwdServiceSecondActivity.
		return open(PwdServiceSecondActivity.class, started(first));
	}

	@Test
	public void changePasswordFromTheMainMenuChecksTheOldOne() throws Exception {
		server = EsmsTestSupport.startServer(SEED);
		login(COURIER, "secret");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.changepwd_ll);
		Intent changeIntent = started(main);
		// Without the request extra, the first screen pre-fills the logged-in phone and the second
		// shows the old-password row, as the assertions below check.
		assertNull(changeIntent.getStringExtra("request"));
		open(PwdServiceFirstActivity.class, changeIntent); // an earlier screen, still open, must not take the countdown
		// The countdown must belong to this second instance, the one the test drives.
		PwdServiceFirstActivity first = open(PwdServiceFirstActivity.class, changeIntent);
		assertEquals(COURIER, text(first, R.id.loginmobile));
		// typePhone is false because the phone is already filled in from the logged-in user.
		PwdServiceSecondActivity second = passCodeCheck(first, false);
		assertEquals(View.VISIBLE, second.findViewById(R.id.oldpwd_ll).getVisibility());
		type(second, R.id.oldpwd, "wrong");
		type(second, R.id.newpwd, "changed");
		type(second, R.id.repeatpwd, "changed");
		click(second, R.id.confirmSave);
		assertEquals("原密码不正确", text(second, R.id.msg));
		type(second, R.id.oldpwd, "secret");
		click(second, R.id.confirmSave);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// A successful change also replaces the password saved in preferences.
		assertEquals("changed", SharedPrefferenceUtil.getStringValue(app, "password"));
		login(COURIER, "changed");
	}

	@Test
	public void sendNoticesNumbersPerAreaKeepsWaybillAndUnsentRows() throws Exception {
		server = EsmsTestSupport.startServer(SEED);
		login(COURIER, "secret");
		// A saved template id lets the send screen open. The same value 8569 comes back as tpl_id
		// of the stored message.
		SharedPrefferenceUtil.saveStringValue(app, "tplid", "8569");
		ActivityController<SendSmsActivity> controller = Robolectric.buildActivity(SendSmsActivity.class).setup();
		SendSmsActivity send = controller.get();
		enterArea(send, "A");
		// Each accepted phone adds a row numbered within the current area.
		type(send, R.id.phone, "13900000001");
		type(send, R.id.phone, "13900000002");
		type(send, R.id.phone, "12900000003");
		// 12900000003 is refused with the invalid-number toast and adds no row.
		assertEquals("不合法的手机号码", ShadowToast.getTextOfLatestToast());
		enterArea(send, "B");
		type(send, R.id.phone, "13900000004");
		ListView list = send.findViewById(R.id.smslist);
		// The three rows are A1, A2 and B1. num shows the next number in area B, which is 2.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("2", text(send, R.id.num));
		// Row 0 is the newest row, B1.
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("B区1号", ((android.widget.TextView) newest.findViewById(R.id.item_no)).getText().toString());
		((EditText) newest.findViewById(R.id.item_code)).setText("SF1001");
		View recycled = list.getAdapter().getView(1, newest, list);
		assertEquals("", ((EditText) recycled.findViewById(R.id.item_code)).getText().toString());
		// Deleting row 2, the oldest (A1), leaves two rows.
		list.getAdapter().getView(2, null, list).findViewById(R.id.item_dele).performClick();
		assertEquals(2, list.getAdapter().getCount());

		// Tearing the screen down and building it again keeps the two unsent rows.
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(SendSmsActivity.class).setup();
		send = controller.get();
		list = send.findViewById(R.id.smslist);
		assertEquals(2, list.getAdapter().getCount());
		click(send, R.id.sendBtn);
		assertEquals(0, list.getAdapter().getCount());
		// Messages are stored in list order: B1, with its waybill and template id, comes first and
		// A2 second.
		JSONObject sent = readStore().getJSONArray("messages").getJSONObject(0);
		assertEquals("13900000004 B区1号 SF1001 8569", sent.getString("customer_phone") + " "
				+ sent.getString("area_num") + " " + sent.getString("package_code") + " " + sent.getString("tpl_id"));
		assertEquals("A区2号", readStore().getJSONArray("messages").getJSONObject(1).getString("area_num"));
	}

	/**
	 * Sets the area text, then calls the focus listener directly as if the field lost focus, which
	 * is when the screen takes the new area. Numbering for a new area restarts at 1.
	 */
	private void enterArea(SendSmsActivity send, String area) {
		EditText areano = send.findViewById(R.id.areano);
		areano.setText(area);
		areano.getOnFocusChangeListener().onFocusChange(areano, false);
		assertEquals("1", text(send, R.id.num));
	}

	@Test
	public void confirmPickupSearchesByNumberOrCodeAndRemovesConfirmedRows() throws Exception {
		server = EsmsTestSupport.startServer(seedWithSent());
		login(COURIER, "secret");
		SmsConfirmActivity confirm = Robolectric.buildActivity(SmsConfirmActivity.class).setup().get();
		// With neither field filled in, the search asks for one of them.
		click(confirm, R.id.searchBtn);
		assertEquals("手机号和条码必须输入一种", text(confirm, R.id.nodatamsg));
		type(confirm, R.id.telephone, "139");
		click(confirm, R.id.searchBtn);
		// "139" is refused by the phone format check, while "1390000" below is accepted as part of
		// a number.
		assertEquals("号格式不正确!", text(confirm, R.id.nodatamsg));
		type(confirm, R.id.telephone, "");
		// Searching by package code alone finds the one matching message.
		type(confirm, R.id.packagecode, "SF2");
		click(confirm, R.id.searchBtn);
		ListView list = confirm.findViewById(R.id.smsresult_listview);
		assertEquals(1, list.getAdapter().getCount());

		type(confirm, R.id.packagecode, "");
		type(confirm, R.id.telephone, "1390000");
		click(confirm, R.id.searchBtn);
		assertEquals(2, list.getAdapter().getCount());
		// joinTasks between the two confirms lets the first confirmation finish before row 1 is
		// taken. After both, the list is empty and both stored messages have order_state 3, which
		// joined give "33".
		list.getAdapter().getView(0, null, list).findViewById(R.id.confirm).performClick();
		joinTasks();
		list.getAdapter().getView(1, null, list).findViewById(R.id.confirm).performClick();
		waitForTasks();
		assertEquals(0, list.getAdapter().getCount());
		JSONArray messages = readStore().getJSONArray("messages");
		assertEquals("33", messages.getJSONObject(0).getString("order_state") + messages.getJSONObject(1).getString("order_state"));

		// With the server stopped, a search shows the cannot-connect message in the no-data view.
		server.stop();
		click(confirm, R.id.searchBtn);
		assertEquals("无法连接服务器，请稍后重试", text(confirm, R.id.nodatamsg));
	}

	@Test
	public void historyQueriesEachStatusAndDay() throws Exception {
		server = EsmsTestSupport.startServer(seedWithSent());
		login(COURIER, "secret");
		SmsHistoryActivity history = Robolectric.buildActivity(SmsHistoryActivity.class).setup().get();
		Spinner status = history.findViewById(R.id.status);
		Spinner time = history.findViewById(R.id.time);
		ListView list = history.findViewById(R.id.smslist);
		click(history, R.id.searchBtn);
		// Default spinner positions return both seeded messages.
		assertEquals(2, list.getAdapter().getCount());
		status.setSelection(1);
		time.setSelection(1);
		click(history, R.id.searchBtn);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(1, list.getAdapter().getCount());
		// Status position 2 finds nothing, so the list is hidden and the no-record message shows.
		status.setSelection(2);
		click(history, R.id.searchBtn);
		assertEquals("未查询到相应的记录！", text(history, R.id.nodatamsg));
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void balanceAndChargesComeFromTheStore() throws Exception {
		// Puts an unhandled charge (is_handled '0') in front of the seeded charges. charge_amount
		// is in hundredths, so 1250 shows as 12.50 in row 0.
		server = EsmsTestSupport.startServer(seedWithSent().replace("charges:[", "charges:[{courier_phone:'"
				+ COURIER + "',order_no:'2',charge_amount:1250,charge_num:10,is_handled:'0',charge_date:'x'},"));
		login(COURIER, "secret");
		ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class).setup().get();
		// Waits for the balance request started when the screen opened, then reads the text it
		// set.
		EsmsTestSupport.waitForTasks();
		assertEquals("当前账户可用短信数: 97 条", text(charge, R.id.lastnum));
		click(charge, R.id.queryHisBtn);
		ChargeListActivity charges = open(ChargeListActivity.class, started(charge));
		EsmsTestSupport.waitForTasks();
		ListView list = charges.findViewById(R.id.chargeList);
		assertEquals(2, list.getAdapter().getCount());
		String row = ((android.widget.TextView) list.getAdapter().getView(0, null, list)).getText().toString();
		// Row 0 is the inserted charge, since it comes first in the store.
		assertTrue(row, row.contains("金额:12.50元"));

		server.stop();
		// Renaming the charges key leaves the seed with no charges for the courier, so the list
		// screen shows the no-charge message.
		server = EsmsTestSupport.startServer(SEED.replace("charges:[{", "other:[{"));
		// The new server needs a new login before its screens are used.
		login(COURIER, "secret");
		charges = Robolectric.buildActivity(ChargeListActivity.class).setup().get();
		EsmsTestSupport.waitForTasks();
		assertEquals("暂无充值记录！", text(charges, R.id.nodatamsg));
	}

	@Test
	public void replacementRefusesBadTokenUnknownCourierAndShortBalance() throws Exception {
		server = EsmsTestSupport.startServer(SEED);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("courier_phone", COURIER);
		params.put("timestamp", 1L);
		params.put("token", "forged");
		// A forged token is refused with status 900 whatever the request type.
		assertEquals("900", post(14, params).getStatus());
		// A token made by InputCheck.encrypt from the phone and "1", the text of timestamp 1L, is
		// accepted.
		params.put("token", InputCheck.encrypt(COURIER, "1"));
		// 101 orders are more than the seeded balance, so the send request is refused for short
		// balance.
		params.put("orders", new int[101]);
		assertEquals("短信余额不足", post(3, params).getMsg());
		params.put("v_code", "123456");
		// An unregistered phone with a valid token gets 500 from the code check (type 11) and 401
		// from the charges query (type 13).
		params.put("courier_phone", "13900000000");
		params.put("token", InputCheck.encrypt("13900000000", "1"));
		assertEquals("500", post(11, params).getStatus());
		assertEquals("401", post(13, params).getStatus());
	}

	/**
	 * Sends an inner request of the given type through HttpDao and returns its result directly,
	 * without any screen.
	 */
	private static com.gallevel.util.http.RResult post(int type, Map<String, Object> params) {
		return new HttpDao().doPost(new RequestParams(type, params, RequestParams.RequestType.INNERREQUEST));
	}
}
