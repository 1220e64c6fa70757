package com.gallevel.esms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gallevel.esms.activity.LoginActivity;
import com.gallevel.esms.activity.MainActivity;
import com.gallevel.esms.base.AppContext;
import com.gallevel.esms.server.EsmsServer;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Shared by the tests: starts the server replacement, waits for HandlerHelp's work, clicks views.
 */
public class EsmsTestSupport {
	/**
	 * Every seed and query in the tests uses this phone as the logged-in courier.
	 */
	public static final String COURIER = "13800138000";
	/** A courier of 顺丰快递 with password "secret", 100 messages bought and none sent. */
	public static final String SEED = "{couriers:{'" + COURIER + "':{password:'secret',company_id:'1',"
			+ "company_name:'顺丰快递'}},companies:['顺丰快递'],charges:[{courier_phone:'" + COURIER
			+ "',order_no:'20261201120000" + COURIER + "',charge_amount:1000,charge_num:100,is_handled:'1',"
			+ "charge_date:'2026-12-01 12:00:00'}]}";
	private static File storeFile;

	/**
	 * %1$s takes today's day and %2$s yesterday's. The text ends in "companies:" so that putting
	 * it in place of that key in SEED keeps the key.
	 */
	private static final String SENT = "messages:[{rec_id:'1',courier_phone:'" + COURIER + "',customer_phone:"
			+ "'13900001111',area_num:'A区1号',package_code:'SF1',order_state:'2',op_date:'%1$s 09:00:00'},"
			+ "{rec_id:'2',courier_phone:'" + COURIER + "',customer_phone:'13900002222',area_num:'A区2号',"
			+ "package_code:'SF2',order_state:'2',op_date:'%1$s 09:00:00'},{rec_id:'3',courier_phone:'"
			+ COURIER + "',customer_phone:'13900003333',area_num:'B区1号',package_code:'',order_state:'3',"
			+ "op_date:'%2$s 10:00:00'}],companies:";

	/**
	 * SEED with notices A区1号 (SF1) and A区2号 (SF2) sent today and B区1号 picked up yesterday.
	 */
	public static String seedWithSent() {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// Yesterday is now less 24 hours, so both days follow the clock at the time the test runs.
		return SEED.replace("companies:", String.format(SENT, day.format(new Date()),
				day.format(new Date(System.currentTimeMillis() - 24L * 3600 * 1000))));
	}

	/**
	 * Starts the replacement on a free port with this store, and points the app at it.
	 */
	public static EsmsServer startServer(String store) throws Exception {
		// Clears any login left by an earlier test, so each test logs in for itself.
		AppContext.setUserInfo(null);
		storeFile = File.createTempFile("esms-store", ".json");
		storeFile.deleteOnExit();
		// The seed is written in fastjson's loose form (unquoted keys, single quotes). It is
		// parsed and written back as plain JSON, so a malformed seed fails here.
		Files.writeString(storeFile.toPath(), JSON.parseObject(store).toJSONString());
		// Port 0 lets the system choose a free port, so tests never fight over a fixed one.
		EsmsServer server = EsmsServer.start(0, storeFile);
		System.setProperty("esms.server", "http://127.0.0.1:" + server.getPort() + "/ESMS/");
		return server;
	}

	public static JSONObject readStore() throws Exception {
		return JSON.parseObject(Files.readString(storeFile.toPath()));
	}

	/**
	 * Waits until no HandlerHelp task runs, running the main thread's work after each.
	 */
	public static void waitForTasks() throws InterruptedException {
		boolean running = true;
		// A result run on the main thread can start another task, so this stops only after a pass
		// finds no HandlerHelp thread.
		while (running) {
			running = joinTasks();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Waits for the HandlerHelp tasks running now and leaves their results queued; true if any ran.
	 */
	public static boolean joinTasks() throws InterruptedException {
		boolean running = false;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if ("HandlerHelp".equals(thread.getName())) {
				// Each thread gets at most 20 s. A thread still alive after that counts as
				// running, and the loop tries again.
				thread.join(20000);
				running = true;
			}
		}
		return running;
	}

	/**
	 * Leaves the screen and checks that its code countdown thread ends with it.
	 */
	public static void assertCountdownEndsOnLeaving(ActivityController<?> screen) throws InterruptedException {
		// Read by reflection, so renaming the screen's waitThread field breaks this at run time.
		Thread countdown = ReflectionHelpers.getField(screen.get(), "waitThread");
		screen.pause().stop().destroy();
		countdown.join(5000);
		assertFalse(countdown.isAlive());
	}

	/**
	 * Runs the main thread's work until the condition holds, for five seconds at most.
	 */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// 100 rounds of 50 ms make the five seconds. The loop gives up silently, so callers assert
		// the condition afterwards.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static void click(Activity activity, int id) throws InterruptedException {
		activity.findViewById(id).performClick();
		waitForTasks();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Logs in through the login screen and checks that the main menu opens.
	 */
	public static void login(String phone, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.loginname, phone);
		type(login, R.id.loginpwd, password);
		click(login, R.id.loginbtn);
		// started() takes the next started intent, so a second call would not see this one.
		assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
	}

	public static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
