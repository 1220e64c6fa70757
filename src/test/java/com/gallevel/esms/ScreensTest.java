/*
 * Robolectric tests of screens that need no server answer: the login screen's input checks, the
 * pickup-template screen's preview, save and reload, where each main-menu entry leads, and a start
 * of every activity in the manifest. Before each test the user held by AppContext is cleared and
 * the esms.server system property is set to a loopback address. This keeps one test's login from
 * reaching the next.
 */
package com.gallevel.esms;

import static com.gallevel.esms.EsmsTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.gallevel.esms.activity.AboutUsActivity;
import com.gallevel.esms.activity.ChargeActivity;
import com.gallevel.esms.activity.LoginActivity;
import com.gallevel.esms.activity.MainActivity;
import com.gallevel.esms.activity.SendSmsActivity;
import com.gallevel.esms.activity.SmsConfirmActivity;
import com.gallevel.esms.activity.SmsHistoryActivity;
import com.gallevel.esms.activity.TplSettingActivity;
import com.gallevel.esms.base.AppContext;
import com.gallevel.util.base.SharedPrefferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs before every test, so no test depends on another test's user or on a server address set
	 * elsewhere in the same JVM.
	 */
	@Before
	public void forgetUser() {
		AppContext.setUserInfo(null);
		System.setProperty("esms.server", "http://127.0.0.1:9/ESMS/");
	}

	@Test
	public void startsAtLoginWithRememberedNameAndChecksInput() throws Exception {
		// Saves a phone under the key the login screen pre-fills from. The assertion on the name
		// field below checks that it was read back.
		SharedPrefferenceUtil.saveStringValue(app, "loginname", "13800138000");
		// The launch intent comes from the manifest, so this also checks that login is the entry
		// screen.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		EditText name = login.findViewById(R.id.loginname);
		TextView msg = login.findViewById(R.id.msg);
		assertEquals("13800138000", name.getText().toString());

		// Each click shows only the first failing check in msg. An empty phone fails first. Then a
		// ten-digit number fails the format check. With a valid eleven-digit number, the check
		// moves on to the empty password.
		name.setText("");
		click(login, R.id.loginbtn);
		assertEquals("登录手机号不能为空", msg.getText().toString());
		name.setText("1380013800");
		click(login, R.id.loginbtn);
		assertEquals("登录手机号码格式不正确", msg.getText().toString());
		name.setText("13800138000");
		click(login, R.id.loginbtn);
		assertEquals("密码不能为空", msg.getText().toString());
	}

	@Test
	public void templatePreviewSaveAndReopen() throws Exception {
		TplSettingActivity tpl = Robolectric.buildActivity(TplSettingActivity.class).setup().get();
		((Spinner) tpl.findViewById(R.id.begintime)).setSelection(1);
		((Spinner) tpl.findViewById(R.id.endtime)).setSelection(3);
		((EditText) tpl.findViewById(R.id.takeplace)).setText("东门");
		((EditText) tpl.findViewById(R.id.telephone)).setText("0571123");
		// Preview writes the three template texts into the radio buttons. Each text embeds the
		// spinner times as 9:00~18:00 (positions 1 and 3), the place and the phone, and each is
		// compared whole.
		click(tpl, R.id.previewbtn);
		assertEquals("【安迅通】：请您于9:00~18:00到东门取件，快递编号：#*#(有问题请致电：0571123)",
				((RadioButton) tpl.findViewById(R.id.tpl1)).getText().toString());
		assertEquals("【安迅通】：请您于9:00~18:00到东门取件，快递编号：#*#区#*#(有问题请致电：0571123)",
				((RadioButton) tpl.findViewById(R.id.tpl2)).getText().toString());
		assertEquals("【安迅通】：请您于9:00~18:00到东门领取快件。(如需帮助请致电：0571123)",
				((RadioButton) tpl.findViewById(R.id.tpl3)).getText().toString());

		// With no template checked, save only shows a toast and the screen stays open.
		click(tpl, R.id.savebtn);
		assertEquals("请先选择模板", ShadowToast.getTextOfLatestToast());
		assertFalse(tpl.isFinishing());

		((RadioGroup) tpl.findViewById(R.id.radiogroup)).check(R.id.tpl2);
		// Once a template is checked, save finishes the screen.
		click(tpl, R.id.savebtn);
		assertTrue(tpl.isFinishing());

		// A new instance shows the checked template, the place and the end time, so save stored
		// them beyond the activity's life.
		TplSettingActivity again = Robolectric.buildActivity(TplSettingActivity.class).setup().get();
		assertTrue(((RadioButton) again.findViewById(R.id.tpl2)).isChecked());
		assertEquals("东门", ((EditText) again.findViewById(R.id.takeplace)).getText().toString());
		// The spinner's items are strings, so the selected item compares equal to "18:00".
		assertEquals("18:00", ((Spinner) again.findViewById(R.id.endtime)).getSelectedItem());
	}

	@Test
	public void mainMenuOpensEachScreen() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no template id saved, the send entry opens template setup instead. Once a tplid
		// preference exists, the same entry opens the send screen.
		assertOpens(main, R.id.sendsms_ll, TplSettingActivity.class);
		SharedPrefferenceUtil.saveStringValue(app, "tplid", "8702");
		assertOpens(main, R.id.sendsms_ll, SendSmsActivity.class);
		assertOpens(main, R.id.smsconfirm, SmsConfirmActivity.class);
		assertOpens(main, R.id.smshis_ll, SmsHistoryActivity.class);
		assertOpens(main, R.id.tplsetting_ll, TplSettingActivity.class);
		assertOpens(main, R.id.charge_ll, ChargeActivity.class);
		assertOpens(main, R.id.selfinfo_ll, AboutUsActivity.class);
	}

	/**
	 * Clicks the view and takes the next intent Robolectric recorded for the activity. Each call
	 * consumes one recorded intent. A click that starts nothing leaves null here, and getComponent
	 * then throws.
	 */
	static void assertOpens(Activity from, int id, Class<? extends Activity> screen) throws Exception {
		click(from, id);
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
	}

	@Test
	public void everyScreenOfTheManifestOpens() throws Exception {
		ActivityInfo[] screens = app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// The count pins the manifest: adding or removing an activity means changing 16.
		assertEquals(16, screens.length);
		for (ActivityInfo screen : screens) {
			// setup() creates, starts and resumes each declared activity. An exception during
			// startup fails the test.
			Activity activity = Robolectric.buildActivity(Class.forName(screen.name).asSubclass(Activity.class))
					.setup().get();
			assertNotNull(screen.name, activity.getWindow().getDecorView());
			// Called after each screen so that work the screen began while starting is given time
			// before the next screen is built.
			EsmsTestSupport.waitForTasks();
		}
	}
}
