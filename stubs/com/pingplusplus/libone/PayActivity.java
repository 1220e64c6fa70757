// Stand-in for the Ping++ payment SDK's PayActivity (a billing service, not rebuilt). It calls no
// address and takes no payment: it answers result code 101 with "code" 0, unpaid, unless a test
// has called answerPaidForTest.
package com.pingplusplus.libone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
	public static boolean SHOW_CHANNEL_ALIPAY = false;
	private static int answerCode = 0;

	/**
	 * url is ignored here; Ping++ requests the charge from it.
	 */
	public static void CallPayActivity(Activity activity, String bill, String url) {
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra("bill", bill);
		activity.startActivityForResult(intent, 100);
	}

	/**
	 * For tests only: paid true makes the next answers say "code" 1, paid.
	 */
	public static void answerPaidForTest(boolean paid) {
		answerCode = paid ? 1 : 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(101, new Intent().putExtra("code", answerCode));
		finish();
	}
}
