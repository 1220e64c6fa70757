// Stand-in for the iFlytek speech SDK's RecognizerDialog (not served by any registry). It hears
// nothing by itself: the speech service's results are handed in through deliverResult.
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;

import java.util.HashMap;
import java.util.Map;

public class RecognizerDialog extends Dialog {
	private final Map<String, String> parameters = new HashMap<String, String>();
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, InitListener initListener) {
		super(context);
		setTitle("请说出手机号码");
		initListener.onInit(0);
	}

	/**
	 * Sets one parameter; "params" with a null value clears them all.
	 */
	public void setParameter(String key, String value) {
		if ("params".equals(key) && value == null) {
			parameters.clear();
		} else {
			parameters.put(key, value);
		}
	}

	public String getParameter(String key) {
		return parameters.get(key);
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * What the speech service does with each dictation result: hands it to the listener.
	 */
	public void deliverResult(String json, boolean isLast) {
		listener.onResult(new RecognizerResult(json), isLast);
		if (isLast) {
			dismiss();
		}
	}
}
