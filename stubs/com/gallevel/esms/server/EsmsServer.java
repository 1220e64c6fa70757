// Stand-in for the app's own ESMS server, which can't be had: a small working replacement. It
// answers HttpDao's requests at /ESMS/request from one JSON store file (couriers, companies,
// verification codes, sent messages, charges), read at start and written after each change. SMS
// (verification codes and notices) are "sent" by printing them. Charges enter only through the
// store file. Start: EsmsServer <port> <store file>.
package com.gallevel.esms.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.gallevel.util.base.InputCheck;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EsmsServer {
	private static final long CODE_LIFETIME = 5 * 60 * 1000;
	private final File storeFile;
	private final JSONObject store;
	private final HttpServer http;
	private final SecureRandom random = new SecureRandom();

	public static void main(String[] args) throws IOException {
		EsmsServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("ESMS server replacement at http://127.0.0.1:" + server.getPort() + "/ESMS/");
	}

	public static EsmsServer start(int port, File storeFile) throws IOException {
		return new EsmsServer(port, storeFile);
	}

	private EsmsServer(int port, File storeFile) throws IOException {
		this.storeFile = storeFile;
		store = storeFile.exists() ? JSON.parseObject(Files.readString(storeFile.toPath())) : new JSONObject();
		for (String table : new String[] { "couriers", "codes" }) {
			if (!store.containsKey(table)) {
				store.put(table, new JSONObject());
			}
		}
		for (String table : new String[] { "companies", "messages", "charges" }) {
			if (!store.containsKey(table)) {
				store.put(table, new JSONArray());
			}
		}
		save();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/ESMS/request", this::handle);
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		JSONObject request = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(),
				StandardCharsets.UTF_8));
		byte[] body = JSON.toJSONString(answer(request)).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private JSONObject answer(JSONObject request) throws IOException {
		String phone = request.getString("courier_phone");
		if (phone == null
				|| !InputCheck.encrypt(phone, request.getString("timestamp")).equals(request.getString("token"))) {
			return reply("900", "非法的用户请求");
		}
		int type = request.getIntValue("requesttype");
		JSONObject courier = store.getJSONObject("couriers").getJSONObject(phone);
		if (courier == null && type != 1 && type != 2 && type != 6 && type != 7 && type != 11) {
			return reply("401", "用户不存在");
		}
		switch (type) {
		case 1:
			return sendCode(phone, courier, request.getString("reqtype"));
		case 2:
			return register(phone, courier, request);
		case 7:
			return login(courier, phone, request.getString("password"));
		case 11:
			return checkCode(phone, courier, request.getString("v_code"));
		case 6:
			return resetPassword(phone, request.getString("newpass"));
		case 10:
			return changePassword(courier, request.getString("password"), request.getString("newpass"));
		case 3:
			return sendNotices(phone, request);
		case 8:
			return search(phone, request.getString("telephone"), request.getString("package_code"));
		case 9:
			return confirmPickup(phone, request.getString("rec_id"));
		case 12:
			return history(phone, request.getString("status"), request.getIntValue("time"));
		case 13:
			return charges(phone);
		case 14:
			return reply("200", "", new JSONObject().fluentPut("num", balance(phone)));
		default:
			return reply("400", "未知的请求类型");
		}
	}

	private JSONObject sendCode(String phone, JSONObject courier, String reqtype) throws IOException {
		if ("1".equals(reqtype) && courier != null) {
			return reply("301", "手机号码已被注册");
		}
		if ("2".equals(reqtype) && courier == null) {
			return reply("302", "手机号码不存在");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		store.getJSONObject("codes").put(phone, new JSONObject().fluentPut("code", code)
				.fluentPut("expires", System.currentTimeMillis() + CODE_LIFETIME).fluentPut("checked", false));
		save();
		printSms(phone, "您的验证码是" + code + "，5分钟内有效。");
		return reply("200", "验证码已发送");
	}

	/**
	 * @return null when the code sent to the phone is this one and still valid, else the failure
	 */
	private JSONObject codeFault(String phone, String code) {
		JSONObject sent = store.getJSONObject("codes").getJSONObject(phone);
		if (sent == null || !sent.getString("code").equals(code)) {
			return reply("400", "验证码不正确");
		}
		if (sent.getLongValue("expires") < System.currentTimeMillis()) {
			return reply("300", "验证码已过期");
		}
		return null;
	}

	private JSONObject register(String phone, JSONObject courier, JSONObject request) throws IOException {
		if (courier != null) {
			return reply("301", "手机号码已被注册");
		}
		JSONObject fault = codeFault(phone, request.getString("v_code"));
		if (fault != null) {
			return fault;
		}
		String company = request.getString("company_name");
		JSONArray companies = store.getJSONArray("companies");
		if (!companies.contains(company)) {
			companies.add(company);
		}
		store.getJSONObject("couriers").put(phone, new JSONObject()
				.fluentPut("password", request.getString("password"))
				.fluentPut("company_id", String.valueOf(companies.indexOf(company) + 1))
				.fluentPut("company_name", company));
		store.getJSONObject("codes").remove(phone);
		save();
		return reply("200", "注册成功，请登录");
	}

	private JSONObject login(JSONObject courier, String phone, String password) {
		if (courier == null) {
			return reply("401", "用户不存在");
		}
		if (!courier.getString("password").equals(password)) {
			return reply("402", "密码不正确");
		}
		return reply("200", "登录成功", new JSONObject().fluentPut("courier_phone", phone)
				.fluentPut("password", password).fluentPut("company_id", courier.getString("company_id"))
				.fluentPut("company_name", courier.getString("company_name")));
	}

	private JSONObject checkCode(String phone, JSONObject courier, String code) throws IOException {
		if (courier == null) {
			return reply("500", "手机号不存在");
		}
		JSONObject fault = codeFault(phone, code);
		if (fault != null) {
			return fault;
		}
		store.getJSONObject("codes").getJSONObject(phone).put("checked", true);
		save();
		return reply("200", "验证成功");
	}

	private JSONObject resetPassword(String phone, String newpass) throws IOException {
		JSONObject sent = store.getJSONObject("codes").getJSONObject(phone);
		if (sent == null || !sent.getBooleanValue("checked")) {
			return reply("400", "请先验证手机验证码");
		}
		store.getJSONObject("couriers").getJSONObject(phone).put("password", newpass);
		store.getJSONObject("codes").remove(phone);
		save();
		return reply("200", "密码重置成功");
	}

	private JSONObject changePassword(JSONObject courier, String password, String newpass) throws IOException {
		if (!courier.getString("password").equals(password)) {
			return reply("402", "原密码不正确");
		}
		courier.put("password", newpass);
		save();
		return reply("200", "密码修改成功");
	}

	private JSONObject sendNotices(String phone, JSONObject request) throws IOException {
		JSONArray orders = request.getJSONArray("orders");
		if (orders.size() > balance(phone)) {
			return reply("400", "短信余额不足");
		}
		JSONArray messages = store.getJSONArray("messages");
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		for (int i = 0; i < orders.size(); i++) {
			JSONObject order = orders.getJSONObject(i);
			JSONObject message = new JSONObject().fluentPut("rec_id", String.valueOf(messages.size() + 1))
					.fluentPut("courier_phone", phone).fluentPut("tpl_id", request.getString("tpl_id"))
					.fluentPut("order_state", "2").fluentPut("op_date", now);
			for (String field : new String[] { "area", "area_num", "customer_phone", "num", "package_code" }) {
				message.put(field, order.getString(field));
			}
			messages.add(message);
			printSms(order.getString("customer_phone"), request.getString("company") + "：请您于"
					+ request.getString("time") + "到" + request.getString("address") + "取件，编号："
					+ order.getString("area_num") + "（有问题请致电：" + request.getString("phone") + "）");
		}
		save();
		return reply("200", "发送成功");
	}

	private JSONObject search(String phone, String telephone, String packageCode) {
		JSONArray found = new JSONArray();
		for (JSONObject message : rowsOf("messages", phone)) {
			if ("2".equals(message.getString("order_state"))
					&& message.getString("customer_phone").contains(telephone == null ? "" : telephone)
					&& (packageCode == null || packageCode.isEmpty()
							|| packageCode.equals(message.getString("package_code")))) {
				found.add(message);
			}
		}
		return reply("200", "", new JSONObject().fluentPut("orders", found));
	}

	private JSONObject confirmPickup(String phone, String recId) throws IOException {
		for (JSONObject message : rowsOf("messages", phone)) {
			if (message.getString("rec_id").equals(recId)) {
				message.put("order_state", "3");
				save();
				return reply("200", "确认成功");
			}
		}
		return reply("400", "没有找到该短信记录");
	}

	private JSONObject history(String phone, String status, int daysAgo) {
		String day = new SimpleDateFormat("yyyy-MM-dd")
				.format(new Date(System.currentTimeMillis() - daysAgo * 24L * 3600 * 1000));
		JSONArray found = new JSONArray();
		for (JSONObject message : rowsOf("messages", phone)) {
			if (message.getString("order_state").equals(status) && message.getString("op_date").startsWith(day)) {
				found.add(message);
			}
		}
		return reply("200", "", new JSONObject().fluentPut("orders", found));
	}

	private JSONObject charges(String phone) {
		List<JSONObject> datas = rowsOf("charges", phone);
		return reply("200", "", new JSONObject().fluentPut("size", datas.size()).fluentPut("datas", datas));
	}

	/**
	 * @return the messages of the courier's handled charges, less the messages sent
	 */
	private long balance(String phone) {
		long num = -rowsOf("messages", phone).size();
		for (JSONObject charge : rowsOf("charges", phone)) {
			if ("1".equals(charge.getString("is_handled"))) {
				num += charge.getLongValue("charge_num");
			}
		}
		return num;
	}

	/**
	 * @return the rows of the table that belong to the courier
	 */
	private List<JSONObject> rowsOf(String table, String phone) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray all = store.getJSONArray(table);
		for (int i = 0; i < all.size(); i++) {
			if (phone.equals(all.getJSONObject(i).getString("courier_phone"))) {
				rows.add(all.getJSONObject(i));
			}
		}
		return rows;
	}

	private void printSms(String to, String text) {
		System.out.println("[SMS to " + to + "] " + text);
	}

	private void save() throws IOException {
		Files.writeString(storeFile.toPath(), JSON.toJSONString(store, SerializerFeature.PrettyFormat));
	}

	private static JSONObject reply(String status, String msg) {
		return reply(status, msg, null);
	}

	private static JSONObject reply(String status, String msg, JSONObject content) {
		return new JSONObject().fluentPut("status", status).fluentPut("msg", msg).fluentPut("content", content);
	}
}
