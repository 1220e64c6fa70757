package com.gallevel.util.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Runs doTask off the main thread, then doMessage on it with the same message.
 */
public abstract class HandlerHelp {
	private final Context context;
	private ProgressDialog progressDialog;

	protected HandlerHelp(Context context) {
		this.context = context;
	}

	/**
	 * Shows a progress dialog with the text until doMessage has run.
	 */
	public void execute(String progressText) {
		// The dialog is indeterminate and not cancelable, so the user cannot dismiss it; it stays
		// until the handler below runs.
		progressDialog = ProgressDialog.show(context, null, progressText, true, false);
		executeNoProgress();
	}

	public void executeNoProgress() {
		// Bound to the main looper, so doMessage runs on the UI thread whichever thread called
		// execute.
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// progressDialog stays null when only executeNoProgress was called.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				doMessage(msg);
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				// A failing doTask is only logged and the message is still sent, so doMessage
				// always runs and must cope with any field doTask left unset.
				try {
					doTask(msg);
				} catch (Exception e) {
					Log.e("HandlerHelp", "task failed", e);
				}
				handler.sendMessage(msg);
			}
		}, "HandlerHelp").start();
	}

	public abstract void doTask(Message msg) throws Exception;

	public abstract void doMessage(Message msg);
}
