package com.gallevel.util.activiy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

/**
 * Base screen: once the layout is set, initComponent looks up the views and initData fills them.
 */
public abstract class BaseActivity extends Activity {

	/**
	 * @param showTitle false hides the title bar
	 */
	protected void onCreate(Bundle savedInstanceState, boolean showTitle, int layout) {
		super.onCreate(savedInstanceState);
		if (!showTitle) {
			// This must run before setContentView in setLayout, because window features cannot be
			// requested once content is added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setLayout(layout);
	}

	protected void setLayout(int layout) {
		setContentView(layout);
		// Views exist only once the layout is set, so initComponent follows it and initData runs
		// last.
		initComponent();
		initData();
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T $(int id) {
		// The cast is unchecked: a wrong T fails at the caller with ClassCastException, and an
		// unknown id gives null.
		return (T) findViewById(id);
	}

	public String text(EditText editText) {
		// Surrounding whitespace is dropped, so a field holding only spaces reads as empty.
		return editText.getText().toString().trim();
	}

	protected abstract void initComponent();

	protected abstract void initData();
}
