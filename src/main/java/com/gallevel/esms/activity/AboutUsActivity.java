/*
 * Shows the about screen: it inflates the about layout with the toolbar and sets its title, with
 * no components or data to load.
 */
package com.gallevel.esms.activity;

import android.os.Bundle;

import com.gallevel.esms.R;
import com.gallevel.util.activiy.ToolBarActivity;

public class AboutUsActivity extends ToolBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about, true);
	}

	@Override
	protected void initComponent() {
	}

	@Override
	protected void initData() {
	}
	
	@Override
	public String setTitle() {
		return "关于我们";
	}
}
