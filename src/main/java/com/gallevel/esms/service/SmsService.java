/*
 * Sends numbered requests to the server and turns JSON replies into beans. request strips the
 * password except for types 7, 2 and 10, stamps the call with a timestamp and a token derived from
 * the courier phone and that timestamp, then posts through HttpDao. The resolve methods each read
 * the reply's JSON content and map fixed keys onto a map, a bean list, an order result or a count.
 */
package com.gallevel.esms.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gallevel.esms.bean.ChargeListItemBean;
import com.gallevel.esms.bean.OrderResult;
import com.gallevel.esms.bean.SmsSearchResult;
import com.gallevel.util.base.InputCheck;
import com.gallevel.util.http.HttpDao;
import com.gallevel.util.http.RResult;
import com.gallevel.util.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmsService {

	/**
	 * One HttpDao per service instance, created in the constructor.
	 */
	private HttpDao httpDao;

	public SmsService() {
		super();
		httpDao = new HttpDao();
	}

	public RResult request(int requesttype, Map<String, Object> params) {
		// only request types 7, 2 and 10 send the password
		if (requesttype != 7
				&& requesttype != 2
				&& requesttype != 10) {
			params.remove("password");
		}
		// The caller's map is modified in place. The timestamp must be set first because the token
		// is computed from it, and the map must contain courier_phone, since a missing key throws
		// on toString.
		params.put("timestamp", System.currentTimeMillis());
		params.put("token", InputCheck.encrypt(
				params.get("courier_phone").toString(),
				params.get("timestamp").toString()));
		RequestParams request = new RequestParams(requesttype, params,
				RequestParams.RequestType.INNERREQUEST);
		return httpDao.doPost(request);
	}

	public Map<String, Object> resolveLoginResult(RResult result) {
		Map<String, Object> params = new HashMap<String, Object>();
		JSONObject object = result.getJsonContent();
		// Renames the server's courier_phone to the loginname key used for the stored user
		// details.
		params.put("loginname", object.getString("courier_phone"));
		params.put("password", object.getString("password"));
		params.put("company_id", object.getString("company_id"));
		params.put("company_name", object.getString("company_name"));
		return params;
	}

	public List<SmsSearchResult> resolveSearchResult(RResult result) {
		List<SmsSearchResult> datas = new ArrayList<SmsSearchResult>();
		// Each entry of the orders array becomes one bean, in the order received.
		JSONArray array = result.getJsonContent().getJSONArray("orders");
		JSONObject object;
		for (int i = 0; i < array.size(); i++) {
			object = array.getJSONObject(i);
			SmsSearchResult bean = new SmsSearchResult();
			bean.setId(object.getString("rec_id"));
			bean.setCode(object.getString("package_code"));
			bean.setPhone(object.getString("customer_phone"));
			bean.setTime(object.getString("op_date"));
			bean.setAreanum(object.getString("area_num"));
			bean.setStatus(object.getString("order_state"));
			datas.add(bean);
		}
		return datas;
	}

	public OrderResult resolveOrder(RResult result) {
		OrderResult orderResult = new OrderResult();
		JSONObject object = result.getJsonContent();
		orderResult.setOrderno(object.getString("orderno"));
		orderResult.setChargemoney(object.getDouble("chargemoney"));
		// getLongValue yields 0 when num is absent.
		orderResult.setOrdernum(object.getLongValue("num"));
		return orderResult;
	}

	/**
	 * 解析快递员最后一次短信充值享有的可发短信余额
	 */
	public Integer resolveLastNum(RResult result) {
		JSONObject object = result.getJsonContent();
		// Returns null when num is absent, so callers must handle a missing count.
		return object.getInteger("num");
	}

	public List<ChargeListItemBean> resolveChargeList(RResult result) {

		JSONObject object = result.getJsonContent();
		// The loop count comes from the size field rather than the array length, so the two must
		// agree.
		int size = object.getIntValue("size");
		JSONArray array = object.getJSONArray("datas");
		List<ChargeListItemBean> datas = new ArrayList<ChargeListItemBean>();
		for (int i = 0; i < size; i++) {
			ChargeListItemBean bean = new ChargeListItemBean();
			object = array.getJSONObject(i);
			bean.setOrdeno(object.getString("order_no"));
			// The amount is divided by 100 before formatting, e.g. 1250 becomes 12.5.
			bean.setAmount(InputCheck.moneyFormat(object
					.getDouble("charge_amount") / 100));
			// String concatenation turns a missing charge_num into "null".
			bean.setNum(object.getLong("charge_num") + "");
			bean.setStatus(object.getString("is_handled"));
			bean.setTime(object.getString("charge_date"));
			datas.add(bean);
		}

		return datas;

	}

}
