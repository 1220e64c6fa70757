/*
 * Collects a batch of customer phone numbers, each tagged with an area and a running sequence
 * number, and sends them to the server in one request. Numbers come in through the phone field,
 * either typed or filled in by the speech recognizer dialog. Once the field holds 11 characters,
 * the watcher validates the number, adds an item at the front of the list and advances the
 * sequence. The area, the counter and the unsent list are written to the app cache in onDestroy
 * and read back once in initData.
 */
package com.gallevel.esms.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gallevel.esms.R;
import com.gallevel.esms.adapter.SmsListAdapter;
import com.gallevel.esms.base.AppContext;
import com.gallevel.esms.bean.SmsItem;
import com.gallevel.esms.bean.UserInfo;
import com.gallevel.esms.service.SmsService;
import com.gallevel.util.activiy.ToolBarActivity;
import com.gallevel.util.async.HandlerHelp;
import com.gallevel.util.base.InputCheck;
import com.gallevel.util.base.JsonParser;
import com.gallevel.util.base.ToastUtil;
import com.gallevel.util.http.RResult;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendSmsActivity extends ToolBarActivity implements View.OnClickListener {
	private TextView repeatPhone;
	private EditText phone;
	private LinearLayout repeat_ll;
	private SmsListAdapter adapter = null;
	private ArrayList<SmsItem> datas = new ArrayList<SmsItem>();
	private EditText num;
	private ListView smsListView;
	private TextView sendbtn;
	private EditText areano;
	/**
	 * Sequence number for the next item. It restarts at 1 whenever the area text changes.
	 */
	private Integer startNumber = 1;
	/**
	 * Cap on the pending list. At 100 or more items, both typed and spoken input are refused until
	 * a successful send clears the list.
	 */
	private static final int max_size = 100;
	private String startArea = "";
	private LinearLayout speakPhone;
	private RecognizerDialog mIatDialog;

	// 用HashMap存储听写结果
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

	/**
	 * 初始化监听器。
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			// Only a nonzero initialisation code is reported to the user.
			if (code != 0) {
				ToastUtil.showToast(SendSmsActivity.this, "初始化失败，错误码："
						+ code);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendsms, true);
		mIatDialog = new RecognizerDialog(this, mInitListener);
		// 设置引擎
		mIatDialog.setParameter("domain", "iat");
		// 设置语言
		mIatDialog.setParameter("language", "zh_cn");
		// 设置语言区域
		mIatDialog.setParameter("accent", "mandarin ");

	}

	/**
	 * 听写UI监听器
	 */
	private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
		public void onResult(RecognizerResult results, boolean isLast) {
			SendSmsActivity.this.printResult(results, isLast);
		}

		/**
		 * 识别回调错误.
		 */
		public void onError(SpeechError error) {
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a non-empty list is cached. Leaving with nothing pending stores nothing, so
		// initData then starts from sequence 1 and an empty area.
		if (datas != null && datas.size() > 0) {
			AppContext.getInstance().saveObject(startNumber, "startNumber");
			AppContext.getInstance().saveObject(startArea, "startArea");
			AppContext.getInstance().saveObject(datas, "datas");
		}
	}

	@Override
	protected void initComponent() {
		final SpannableStringBuilder style = new SpannableStringBuilder();
		final ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		final ForegroundColorSpan blueSpan = new ForegroundColorSpan(
				Color.BLUE);
		final ForegroundColorSpan yellowSpan = new ForegroundColorSpan(
				Color.YELLOW);
		areano = $(R.id.areano);
		sendbtn = $(R.id.sendBtn);
		repeatPhone = $(R.id.repeatPhone);
		phone = $(R.id.phone);
		num = $(R.id.num);
		smsListView = $(R.id.smslist);
		repeat_ll = $(R.id.repeat_ll);
		speakPhone = $(R.id.speakPhone);
		sendbtn.setOnClickListener(this);
		speakPhone.setOnClickListener(this);
		areano.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When the area field loses focus, a changed area restarts numbering. For example,
				// switching areas while the counter shows 7 resets the counter and the number
				// field to 1.
				if (!hasFocus) {
					if (!startArea.equals(SendSmsActivity.this.text(areano))) {
						startArea = SendSmsActivity.this.text(areano);
						startNumber = 1;
						num.setText("" + startNumber);
					}
				}
			}
		});
		phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 0) {
					repeat_ll.setVisibility(View.GONE);
					repeatPhone.setText("");
					return;
				} else {
					repeat_ll.setVisibility(View.VISIBLE);
				}
				String tempInput = s.toString();
				// At 11 characters the number is taken as complete. The field is cleared for the
				// next entry, and the number must pass the size cap and the mobile check before it
				// is added.
				if (s.length() == 11) {
					phone.setText("");
					repeatPhone.setText("");
					if (datas.size() >= max_size) {
						ToastUtil.showToast(SendSmsActivity.this, "建议先发送已添加的数据！");
						return;
					}
					if (!InputCheck.isMobile(tempInput)) {
						ToastUtil
								.showToast(SendSmsActivity.this, "不合法的手机号码");
						return;
					}
					// The item takes the value in the sequence field, or 1 if that field is blank,
					// and the field then shows the next value. For example, a field holding 5
					// gives item 5 and the field becomes 6.
					startNumber = Integer.valueOf(num.getText() != null
							&& !"".equalsIgnoreCase(num.getText().toString()) ? SendSmsActivity.this
							.text(num) : "1");
					SendSmsActivity.this.addItem(tempInput, startNumber
							.toString());
					num.setText("" + ++startNumber);
				}
				// 按 3-4-4 分组显示号码，每组不同颜色
				style.clear();
				// A space goes in after indices 2 and 6, so 13812345678 becomes "138 1234 5678".
				// The span offsets below allow for these inserted spaces.
				for (int i = 0; i < tempInput.length(); i++) {
					style.append(tempInput.charAt(i));
					if (i == 2 || i == 6) {
						style.append(" ");
					}
				}
				// Fewer than 4 digits are all red. Up to 7 digits, red covers 0-3 and blue runs
				// from 4 to length+1, skipping one space. From 8 digits on, yellow is added from 9
				// to length+2, which for 11 digits is 9-13, the last group.
				if (tempInput.length() < 4) {
					style.setSpan(redSpan, 0, tempInput.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if (tempInput.length() < 8) {
					style.setSpan(redSpan, 0, 3,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					style.setSpan(blueSpan, 4, tempInput.length() + 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					style.setSpan(redSpan, 0, 3,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					style.setSpan(blueSpan, 4, 8,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					style.setSpan(yellowSpan, 9, tempInput.length() + 2,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				repeatPhone.setText(style);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}

		});
	}

	@Override
	protected void initData() {
		// Restores the state cached by onDestroy and deletes it at once, so it is restored only a
		// single time.
		if (AppContext.getInstance().isExistDataCache("datas")) {
			datas = (ArrayList<SmsItem>) AppContext.getInstance().readObject(
					"datas");
			startNumber = (Integer) AppContext.getInstance().readObject("startNumber");
			startArea = (String) AppContext.getInstance().readObject("startArea");
			AppContext.getInstance().deleteCache("datas");
			AppContext.getInstance().deleteCache("startNumber");
			AppContext.getInstance().deleteCache("startArea");
		}
		adapter = new SmsListAdapter(this, datas);
		smsListView.setAdapter(adapter);
		num.setText("" + startNumber);
		areano.setText(startArea);
	}

	@Override
	public String setTitle() {
		return "短信发送";
	}

	/**
	 * Clears and reapplies every recognizer setting before each dialog is shown: cloud engine,
	 * JSON results, silence timeouts of 4000 before speech and 1000 after it, no punctuation, and
	 * only final results.
	 */
	public void setParam() {
		// 清空参数
		mIatDialog.setParameter("params", null);
		// 设置听写引擎
		mIatDialog.setParameter("engine_type", "cloud");
		// 设置返回结果格式
		mIatDialog.setParameter("result_type", "json");

		// 设置语言
		mIatDialog.setParameter("language", "zh_cn");
		// 设置语言区域
		mIatDialog.setParameter("accent", "mandarin");

		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIatDialog.setParameter("vad_bos", "4000");

		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
		// 自动停止录音
		mIatDialog.setParameter("vad_eos", "1000");

		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIatDialog.setParameter("asr_ptt", "0");

		// 设置音频保存格式和路径
		mIatDialog.setParameter("audio_format", "wav");
		mIatDialog.setParameter("asr_audio_path", Environment
				.getExternalStorageDirectory() + "/msc/iat.wav");

		// 设置听写结果是否结果动态修正，为“1”则在听写过程中动态递增地返回结果，否则只在听写结束之后返回最终结果
		mIatDialog.setParameter("asr_dwa", "0");
	}

	private void addItem(String phone, String num) {
		SmsItem item = new SmsItem();
		item.setArea(areano.getText().toString());
		item.setCustomer_phone(phone);
		item.setNum(num);
		// The label includes the area only when one is entered. Area A with number 5 gives "A区5号";
		// no area gives "5号".
		if (TextUtils.isEmpty(this.text(areano)))
			item.setArea_num(item.getNum() + "号");
		else
			item.setArea_num(item.getArea() + "区" + item.getNum() + "号");
		item.setPackage_code("");
		// Inserted at index 0 so the newest entry is listed first.
		datas.add(0, item);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendBtn:
			// Nothing is sent while the list is empty or the network check fails.
			if (datas.size() == 0)
				ToastUtil.showToast(this, "请先添加要发送的数据");
			else {
				if (AppContext.checkNetWorkStatus(this)) {
					new SendSms(this).execute("发送中，请稍后");
				} else
					ToastUtil.showToast(this, "请检查您的网络连接");
			}
			break;
		case R.id.speakPhone:
			if (datas.size() >= max_size) {
				ToastUtil.showToast(this, "请先发送已添加的数据");
				return;
			}
			// Applies the same area-change reset as the focus listener, because the area field may
			// still have focus when the microphone is tapped.
			if (!startArea.equals(this.text(areano))) {
				startArea = this.text(areano);
				startNumber = 1;
				num.setText("" + startNumber);
			}
			phone.setText(null);// 清空显示内容
			// Parameters are reset and earlier partial results are dropped, so each dialog session
			// starts from an empty transcript.
			this.setParam();
			// 显示听写对话框
			mIatResults.clear();
			mIatDialog.setListener(mRecognizerDialogListener);
			mIatDialog.show();
			break;
		default:
			break;
		}

	}

	/**
	 * 听写结果回调：完整的识别内容是多次结果的累加；
	 * isLast等于true时会话结束。
	 * 
	 * @param results
	 * @param isLast
	 */
	private void printResult(RecognizerResult results, boolean isLast) {
		String text = JsonParser.parseIatResult(results.getResultString());

		String sn = null;
		// 读取json结果中的sn字段
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Each partial result is stored under its sn field, and the LinkedHashMap keeps arrival
		// order, so joining the values gives the full transcript. If the JSON cannot be parsed, sn
		// stays null and the text is stored under the null key.
		mIatResults.put(sn, text);

		StringBuffer resultBuffer = new StringBuffer();
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}
		// Only the final result is checked. A valid mobile number is written into the phone field,
		// where the text watcher adds it to the list just like a typed one.
		if (isLast) {
			if (!InputCheck.isMobile(resultBuffer.toString()))
				ToastUtil.showToast(this, "不合法的手机号码");
			else
				phone.setText(resultBuffer.toString());
		}
	}

	/**
	 * Sends the whole pending list along with the logged-in user's details. doTask stores the
	 * response in result, and doMessage applies it.
	 */
	class SendSms extends HandlerHelp {
		RResult result;

		protected SendSms(Context context) {
			super(context);
		}

		@Override
		public void doMessage(Message msg) {
			// On success the list is emptied and the sequence field is set to startNumber, which
			// already holds the next unused number, so numbering carries on across batches. A null
			// or failed result leaves the list in place for another try.
			if (result != null && result.isSuccess()) {
				num.setText("" + startNumber);
				datas.clear();
				adapter.notifyDataSetChanged();
			}
		}
		@Override
		public void doTask(Message msg) throws Exception {
			UserInfo userInfo = AppContext.getUserInfo();
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("courier_phone", userInfo.getLoginname());
			param.put("password", userInfo.getPassword());
			param.put("tpl_id", userInfo.getTplid());
			param.put("company", userInfo.getCompany_name());
			param.put("time", userInfo.getBegintime() + "~" + userInfo.getEndtime());
			param.put("address", userInfo.getTakeplace());
			param.put("phone", userInfo.getTelephone());
			// The list object itself is passed as the orders value.
			param.put("orders", datas);

			result = new SmsService().request(3, param);
		}
	}

}
