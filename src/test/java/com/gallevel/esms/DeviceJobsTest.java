/*
 * Robolectric tests of jobs that touch the device: dictating a phone number, scanning a waybill
 * barcode through CaptureActivity, paying a recharge through the payment screen, and logging an
 * uncaught error. Tests that need the server start the replacement through EsmsTestSupport, and
 * stopServer ends it after each test.
 */
package com.gallevel.esms;

import static com.gallevel.esms.EsmsTestSupport.COURIER;
import static com.gallevel.esms.EsmsTestSupport.SEED;
import static com.gallevel.esms.EsmsTestSupport.click;
import static com.gallevel.esms.EsmsTestSupport.login;
import static com.gallevel.esms.EsmsTestSupport.open;
import static com.gallevel.esms.EsmsTestSupport.text;
import static com.gallevel.esms.EsmsTestSupport.type;
import static com.gallevel.esms.EsmsTestSupport.waitForTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.gallevel.esms.activity.ChargeActivity;
import com.gallevel.esms.activity.SendSmsActivity;
import com.gallevel.esms.activity.SmsConfirmActivity;
import com.gallevel.esms.server.EsmsServer;
import com.gallevel.util.barcode.activity.CaptureActivity;
import com.gallevel.util.base.SharedPrefferenceUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.pingplusplus.libone.PayActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private EsmsServer server;

	/**
	 * Tests that start no server leave the field null, so this skips them.
	 */
	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void spokenNumberIsAddedLikeATypedOne() throws Exception {
		SendSmsActivity send = Robolectric.buildActivity(SendSmsActivity.class).setup().get();
		click(send, R.id.speakPhone);
		RecognizerDialog dialog = (RecognizerDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("json", dialog.getParameter("result_type"));
		// Dictation arrives in pieces; the partial results 139 and 0000 and the final 1234 are
		// expected to join into 13900001234.
		dialog.deliverResult("{\"sn\":1,\"ls\":false,\"ws\":[{\"cw\":[{\"w\":\"139\"}]},{\"cw\":[{\"w\":\"0000\"}]}]}", false);
		// ls true marks the final piece, after which the number should be checked and added as one
		// row.
		dialog.deliverResult("{\"sn\":2,\"ls\":true,\"ws\":[{\"cw\":[{\"w\":\"1234\"}]}]}", true);
		ListView list = send.findViewById(R.id.smslist);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("13900001234", ((com.gallevel.esms.bean.SmsItem) list.getAdapter().getItem(0)).getCustomer_phone());

		click(send, R.id.speakPhone);
		// Chinese numerals fail the mobile check, so a toast appears and the list stays at one
		// row.
		dialog.deliverResult("{\"sn\":1,\"ls\":true,\"ws\":[{\"cw\":[{\"w\":\"一二三\"}]}]}", true);
		assertEquals("不合法的手机号码", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void scannedWaybillNumberIsSearched() throws Exception {
		// The seed includes notice SF2 with area number A区2号, sent today.
		server = EsmsTestSupport.startServer(EsmsTestSupport.seedWithSent());
		login(COURIER, "secret");
		SmsConfirmActivity confirm = Robolectric.buildActivity(SmsConfirmActivity.class).setup().get();
		click(confirm, R.id.packagecode);
		Intent scan = shadowOf(confirm).getNextStartedActivityForResult().intent;
		CaptureActivity capture = open(CaptureActivity.class, scan);
		// The camera is read by reflection because CaptureActivity opens it privately in onResume.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A Code 128 barcode of SF2 fills the top half of the frame, full width by height/2.
		BitMatrix bars = new Code128Writer().encode("SF2", BarcodeFormat.CODE_128, size.width, size.height / 2);
		// NV21 size: width*height luminance bytes plus half as many chroma bytes, so 640x480 gives
		// 460800; only the Y plane is drawn and chroma stays zero.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Bar pixels become 0 and all others 255, so rows below the barcode are white.
				frame[y * size.width + x] = (byte) (y < bars.getHeight() && bars.get(x, y) ? 0 : 255);
			}
		}
		// Sends the frame to onPreviewFrame, which should decode SF2 and finish with RESULT_OK.
		shadowOf(camera).invokePreviewCallback(frame);
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		// Hands the scan result back to the confirm screen as the system would.
		shadowOf(confirm).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		// The search runs on a HandlerHelp thread; this waits for it and for its main-thread
		// reply.
		waitForTasks();
		assertEquals("SF2", text(confirm, R.id.packagecode));
		ListView list = confirm.findViewById(R.id.smsresult_listview);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("A区2号", ((com.gallevel.esms.bean.SmsSearchResult) list.getAdapter().getItem(0)).getAreanum());
	}

	@Test
	public void rechargeIsUnpaidUnlessTheTestPays() throws Exception {
		server = EsmsTestSupport.startServer(SEED);
		login(COURIER, "secret");
		ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class).setup().get();
		waitForTasks();
		click(charge, R.id.submitBtn);
		assertEquals("充值金额不能为空", text(charge, R.id.msg));
		EditText money = charge.findViewById(R.id.money);
		// Keys go through MoneyInputFilter one at a time: a is refused, the second point would
		// make 12.5. and is refused, and a third decimal 1 is refused, leaving 12.50.
		for (String key : new String[] { "1", "2", "a", ".", "5", ".", "0", "1" }) {
			money.getText().append(key);
		}
		assertEquals("12.50", money.getText().toString());

		// The payment screen answers unpaid by default, so the first attempt fails.
		assertEquals("充值失败！", pay(charge));
		PayActivity.answerPaidForTest(true);
		try {
			assertEquals("充值成功！账户数据稍后将自动更新！", pay(charge));
		} finally {
			// Reset in finally so that a failed assertion does not leave later tests paid.
			PayActivity.answerPaidForTest(false);
		}
	}

	private String pay(ChargeActivity charge) throws Exception {
		click(charge, R.id.submitBtn);
		org.robolectric.shadows.ShadowActivity.IntentForResult call = shadowOf(charge)
				.getNextStartedActivityForResult();
		assertEquals(100, call.requestCode);
		JSONObject bill = JSONObject.parseObject(call.intent.getStringExtra("bill"));
		// Order numbers are 20 and twelve more digits, like the seed's 20261201120000, followed by
		// the courier's phone.
		assertTrue(bill.getString("order_no"), bill.getString("order_no").matches("20\\d{12}" + COURIER));
		// The amount is in hundredths: 12.50 gives 1250.
		assertEquals(1250, bill.getIntValue("amount"));
		PayActivity payment = open(PayActivity.class, call.intent);
		// Returns the payment screen's result to ChargeActivity as the system would.
		shadowOf(charge).receiveResult(call.intent, shadowOf(payment).getResultCode(),
				shadowOf(payment).getResultIntent());
		return text(charge, R.id.msg);
	}

	@Test
	public void uncaughtErrorIsLoggedWhereItWasThrownAndHandedOn() throws Exception {
		// Keeps the JVM-wide handler and installs a recorder, so app.onCreate chains onto the
		// recorder and the test can see the error was handed on.
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		final Throwable[] handedOn = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn[0] = error);
		try {
			app.onCreate();
			IllegalStateException error = failInACourierJob();
			// Calls the chained handler directly instead of throwing, so the test thread keeps
			// running.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), error);
			assertSame(error, handedOn[0]);
			String log = Files.readString(new File(app.getFilesDir(), "exception.log").toPath());
			assertTrue(log, log.startsWith("error message:java.lang.IllegalStateException: boom"));
			// The log must name the method where the throwable was created, taken from its stack
			// trace.
			assertTrue(log, log.contains("method name:failInACourierJob"));
		} finally {
			// Restores the handler so later tests do not record into this array.
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}

	/**
	 * The exception is created here so that the top frame of its stack trace carries this method's
	 * name.
	 */
	private static IllegalStateException failInACourierJob() {
		return new IllegalStateException("boom");
	}
}
