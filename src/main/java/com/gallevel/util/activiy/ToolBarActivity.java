package com.gallevel.util.activiy;

import android.app.ActionBar;
import android.view.MenuItem;

/**
 * Screen with an action bar titled by setTitle(); the back arrow finishes the screen.
 */
public abstract class ToolBarActivity extends BaseActivity {

	public void setContentView(int layout, boolean showBack) {
		// getActionBar is null when the theme has no action bar; then the title and back arrow are
		// skipped and only the layout is set.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			String title = setTitle();
			if (title != null) {
				actionBar.setTitle(title);
			}
			actionBar.setDisplayHomeAsUpEnabled(showBack);
		}
		setLayout(layout);
	}

	/**
	 * @return the action bar's title, or null to leave it
	 */
	public abstract String setTitle();

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// android.R.id.home is the back arrow enabled in setContentView.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
