/*
 * Edits the pickup-notice settings (begin and end time, pickup place and feedback phone) and
 * previews three SMS templates filled with them as radio buttons. initData fills the time spinners
 * from resource arrays, then initSetting restores saved values and re-checks the saved template.
 * preview checks the inputs and rebuilds the button texts with the current user's company name.
 * saveSetting checks the inputs and a chosen template, writes everything to shared preferences,
 * clears the user info held by AppContext and closes the screen. The button tags that saveSetting
 * reads as template ids are set only in initRadioGroup.
 */
package com.gallevel.esms.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.gallevel.esms.R;
import com.gallevel.esms.base.AppContext;
import com.gallevel.esms.base.TplDataItem;
import com.gallevel.esms.bean.UserInfo;
import com.gallevel.util.activiy.ToolBarActivity;
import com.gallevel.util.base.SharedPrefferenceUtil;
import com.gallevel.util.base.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TplSettingActivity extends ToolBarActivity implements View.OnClickListener{
	
	private Spinner begintime;
	private Spinner endtime;
	private EditText takeplace;
	private EditText telephone;
	private TextView previewbtn;
	private TextView savebtn;
	private ListView tpListView;
	
	private RadioGroup radioGroup;
	private RadioButton radioButton1;
	private RadioButton radioButton2;
	private RadioButton radioButton3;
	/**
	 * Template ids with texts containing #...# placeholders; index 0, 1 and 2 feed radioButton1,
	 * radioButton2 and radioButton3 in that order.
	 */
	private static final List<TplDataItem> datas = new ArrayList<TplDataItem>();
	static
	{
		datas.add(new TplDataItem("8702","【安迅通】#company#：请您于#timeAndLocate#取件，快递编号：#number#(有问题请致电：#phone#)"));
		datas.add(new TplDataItem("8569","【安迅通】#company#：请您于#timeAndLocate#取件，快递编号：#area#(有问题请致电：#phone#)"));
		datas.add(new TplDataItem("9470","【安迅通】#company#：请您于#timeAndLocate#领取快件。(如需帮助请致电：#phone#)"));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.tplsetting, true);
	}

	@Override
	protected void initComponent() {
		begintime = $(R.id.begintime);
		endtime = $(R.id.endtime);
		takeplace = $(R.id.takeplace);
		telephone = $(R.id.telephone);
		
		previewbtn = $(R.id.previewbtn);
		savebtn = $(R.id.savebtn);
		
		radioGroup = $(R.id.radiogroup);
		radioButton1 = $(R.id.tpl1);
		radioButton2 = $(R.id.tpl2);
		radioButton3 = $(R.id.tpl3);
		
		previewbtn.setOnClickListener(this);
		savebtn.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		ArrayAdapter<String> beginAdapter = new ArrayAdapter<String>(this, R.layout.myspinner, getResources().getStringArray(R.array.begintime)); 
		beginAdapter.setDropDownViewResource(R.layout.myspinner);
		begintime.setAdapter(beginAdapter);
		
		ArrayAdapter<String> endAdapter = new ArrayAdapter<String>(this, R.layout.myspinner, getResources().getStringArray(R.array.endtime)); 
		endtime.setAdapter(endAdapter);
		
		// Runs after both spinner adapters are set, because restoring a selection searches the
		// adapter items.
		initSetting();
	}

	
	private void initSetting()
	{
		// A non-empty tplid marks settings saved by saveSetting; without it nothing is restored
		// and the radio group is left untouched.
		String tplid = SharedPrefferenceUtil.getStringValue(this, "tplid");
		if(!TextUtils.isEmpty(tplid))
		{
			String company = SharedPrefferenceUtil.getStringValue(this, "company_name");
			String bgtime = SharedPrefferenceUtil.getStringValue(this, "begintime");
			String edtime = SharedPrefferenceUtil.getStringValue(this, "endtime");
			String tkplace = SharedPrefferenceUtil.getStringValue(this, "takeplace");
			String tlphone = SharedPrefferenceUtil.getStringValue(this, "telephone");
			
			setSelectedByValue(begintime, bgtime);
			setSelectedByValue(endtime, edtime);
			takeplace.setText(tkplace);
			telephone.setText(tlphone);
			initRadioGroup(company, bgtime, edtime, tkplace, tlphone,tplid);
		}
	}
	
	/**
	 * Scans the adapter items and selects the first whose string form equals value exactly; with
	 * no match the selection is unchanged, and value is dereferenced, so it must be non-null.
	 */
	private void setSelectedByValue(Spinner spinner,String value) {  
	    SpinnerAdapter apsAdapter = spinner.getAdapter();  
	    int k = apsAdapter.getCount();  
	    for (int i = 0; i < k; i++) {  
	        if (value.equals(apsAdapter.getItem(i).toString())) {  
	        	spinner.setSelection(i, true);// 默认选中项  
	            break;  
	        }  
	    }  
	}
	

	@Override
	public String setTitle() {
		return "模板设置";
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.savebtn:
			saveSetting();
			break;
		case R.id.previewbtn:
			preview();
			break;
		}
	}
	
	private void preview()
	{
		String bgtime = begintime.getSelectedItem().toString();
		String edtime = endtime.getSelectedItem().toString();
		String tkplace = text(takeplace);
		String tlphone = text(telephone);
		
		// Fields are checked in a fixed order, and only the first empty one is reported.
		if(TextUtils.isEmpty(bgtime))
		{
			ToastUtil.showToast(this, "取件开始时间不能为空");
		}else if(TextUtils.isEmpty(edtime))
			{
				ToastUtil.showToast(this, "取件开始时间不能为空");
			}else if(TextUtils.isEmpty(tkplace))
				{
					ToastUtil.showToast(this, "取件地点不能为空");
				}else if(TextUtils.isEmpty(tlphone))
					{
						ToastUtil.showToast(this, "反馈电话不能为空");
					}else
					{
						UserInfo userInfo = AppContext.getUserInfo();
						// A null tplid makes initRadioGroup check nothing, so a button the user
						// already checked stays checked while its text is refreshed.
						initRadioGroup(userInfo.getCompany_name(), bgtime, edtime, tkplace, tlphone,null);
					}
	}
	
	/**
	 * Shows the group and fills each button from its template; e.g. begin "8:00", end "18:00" and
	 * place "A" give a #timeAndLocate# of "8:00~18:00到A". #number# becomes "#*#" and #area#
	 * becomes "#*#区#*#".
	 */
	private void initRadioGroup(String company,String bgtime,String edtime,String tkplace,String tlphone,String tplid)
	{
		radioGroup.setVisibility(View.VISIBLE);
		// The three button texts differ only by template; all take the same literal substitutions.
		radioButton1.setText(datas.get(0).getContent().replace("#company#", company).replace("#timeAndLocate#", bgtime+"~"+edtime+"到"+tkplace).replace("#number#", "#*#").replace("#area#","#*#区#*#").replace("#phone#", tlphone));
		// The tag carries the template id that saveSetting stores and that is compared here
		// against a saved tplid.
		radioButton1.setTag(datas.get(0).getId());
		radioButton2.setText(datas.get(1).getContent().replace("#company#", company).replace("#timeAndLocate#", bgtime+"~"+edtime+"到"+tkplace).replace("#number#", "#*#").replace("#area#","#*#区#*#").replace("#phone#", tlphone));
		radioButton2.setTag(datas.get(1).getId());
		radioButton3.setText(datas.get(2).getContent().replace("#company#", company).replace("#timeAndLocate#", bgtime+"~"+edtime+"到"+tkplace).replace("#number#", "#*#").replace("#area#","#*#区#*#").replace("#phone#", tlphone));
		radioButton3.setTag(datas.get(2).getId());
		
		// Any non-empty id that matches neither of the first two tags checks the third button.
		if(!TextUtils.isEmpty(tplid))
		{
			if(tplid.equals(radioButton1.getTag().toString()))
			{
				radioButton1.setChecked(true);
			}else if(tplid.equals(radioButton2.getTag().toString()))
				{
					radioButton2.setChecked(true);
				}else{
					radioButton3.setChecked(true);
				}
		}
	}
	
	private void saveSetting()
	{
		String bgtime = begintime.getSelectedItem().toString();
		String edtime = endtime.getSelectedItem().toString();
		String tkplace = text(takeplace);
		String tlphone = text(telephone);
		// With no button checked, the id matches no case, tplid stays "" and the choose-template
		// toast is shown.
		int id = radioGroup.getCheckedRadioButtonId();
		String tplid = "";
		switch(id)
		{
		case R.id.tpl1:
			tplid = radioButton1.getTag().toString();
			break;
		case R.id.tpl2:
			tplid = radioButton2.getTag().toString();
			break;
		case R.id.tpl3:
			tplid = radioButton3.getTag().toString();
			break;
		}
		
		if(TextUtils.isEmpty(bgtime))
		{
			ToastUtil.showToast(this, "取件开始时间不能为空");
		}else if(TextUtils.isEmpty(edtime))
		{
			ToastUtil.showToast(this, "取件开始时间不能为空");
		}else if(TextUtils.isEmpty(tkplace))
		{
				ToastUtil.showToast(this, "取件地点不能为空");
		}else if(TextUtils.isEmpty(tlphone))
		{
				ToastUtil.showToast(this, "反馈电话不能为空");
		}else if(TextUtils.isEmpty(tplid))
		{
				ToastUtil.showToast(this, "请先选择模板");
		}else{
			
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("begintime", bgtime);
			params.put("endtime", edtime);
			params.put("takeplace", tkplace);
			params.put("telephone", tlphone);
			params.put("tplid", tplid);
			
			// Stores the same five keys that initSetting reads back on the next visit.
			SharedPrefferenceUtil.saveValues(this, params);
			// The AppContext user info is cleared only after the settings are written, and the
			// screen then closes.
			AppContext.setUserInfo(null);
			finish();
		}
	}
	
	
	
}
