/*
 * Toolbar screen that only inflates the speechphone layout; its setup hooks are empty and its
 * title is null.
 */
package com.gallevel.esms.activity;

import android.os.Bundle;

import com.gallevel.esms.R;
import com.gallevel.util.activiy.ToolBarActivity;

public class SpeechPhoneActivity extends ToolBarActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speechphone,true);
	}

	@Override
	protected void initComponent() {
	}

	@Override
	protected void initData() {
		
	}
	
	@Override
	public String setTitle() {
		return null;
	}
}
