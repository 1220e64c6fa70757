/*
 * Lets the user pick a courier company name, either by tapping a fixed list or by typing one and
 * pressing save, and returns it to the calling activity. Both paths end in the private
 * setResult(String), which stores the name under the "company" extra, reports RESULT_OK and
 * finishes.
 */
package com.gallevel.esms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallevel.esms.R;
import com.gallevel.esms.adapter.CompanyAdapter;
import com.gallevel.util.activiy.ToolBarActivity;
import com.gallevel.util.base.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectCompanyActivity extends ToolBarActivity {
	private ListView companyList;
	private CompanyAdapter adapter;
	private EditText mycompany;
	/**
	 * Static, so it is filled once per class load and shared by every instance. initData gives
	 * this same list to the adapter, which is why a row position indexes it directly.
	 */
	private static final List<String> datas = new ArrayList<String>();
	static {
		datas.add("EMS");
		datas.add("顺丰快递");
		datas.add("中通快递");
		datas.add("申通快递");
		datas.add("圆通快递");
		datas.add("韵达快递");
		datas.add("百事汇通");
		datas.add("天天快递");
		datas.add("宅急送");
		datas.add("全峰快递");
		datas.add("优速快递");
		datas.add("三大快递服务中心");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.selectcompany, true);
	}

	@Override
	protected void initComponent() {
		companyList = $(R.id.companylist);
		mycompany = $(R.id.mycompany);
		saveBtn = $(R.id.savebtn);
		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String mcompanyN = SelectCompanyActivity.this
						.text(mycompany);
				// An empty typed name is rejected with a toast and the activity stays open.
				if (TextUtils.isEmpty(mcompanyN))
					ToastUtil.showToast(SelectCompanyActivity.this, "快递公司名不能为空");
				else {
					SelectCompanyActivity.this.setResult(mcompanyN);
				}

			}
		});
		companyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String name = datas.get(position);
				SelectCompanyActivity.this.setResult(name);
			}
		});
	}

	/**
	 * Puts the name into the intent that started this activity and hands that intent back, so the
	 * caller reads the choice from the "company" extra.
	 */
	private void setResult(String name) {
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		bundle.putString("company", name);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	private TextView saveBtn;

	@Override
	protected void initData() {
		adapter = new CompanyAdapter(this, datas);
		companyList.setAdapter(adapter);
	}

	@Override
	public String setTitle() {
		return "所属快递公司";
	}
}
