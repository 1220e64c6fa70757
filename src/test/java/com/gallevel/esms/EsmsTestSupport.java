package com.gallevel.esms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

/**
 * Shared by the tests: waits for HandlerHelp's work and clicks views.
 */
public class EsmsTestSupport {

	/**
	 * Waits until no HandlerHelp task runs, running the main thread's work after each.
	 */
	public static void waitForTasks() throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
		boolean running = true;
		while (running) {
			running = false;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if ("HandlerHelp".equals(thread.getName())) {
					thread.join(Math.max(1, deadline - System.currentTimeMillis()));
					running = true;
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("HandlerHelp tasks did not end");
			}
		}
	}

	public static void click(Activity activity, int id) throws InterruptedException {
		View view = activity.findViewById(id);
		view.performClick();
		waitForTasks();
	}
}
