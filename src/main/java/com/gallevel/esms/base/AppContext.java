/*
 * Application class that starts the speech SDK on creation and keeps the logged-in courier's
 * details for the whole process. Those details are loaded lazily from shared preferences under the
 * key constants declared here, and setUserInfo can replace them. Order numbers combine the current
 * time with the login name. A static helper reports whether the active network is available.
 */
package com.gallevel.esms.base;

import android.content.Context;
import android.net.ConnectivityManager;

import com.gallevel.esms.bean.UserInfo;
import com.gallevel.util.base.BaseAppContext;
import com.gallevel.util.base.SharedPrefferenceUtil;
import com.iflytek.cloud.SpeechUtility;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppContext extends BaseAppContext {

	/**
	 * Cached once built; setUserInfo(null) makes the next getUserInfo reload it from preferences.
	 */
	private static UserInfo userInfo;
	/**
	 * Preference keys, one for each stored user field.
	 */
	public final static String login_name = "loginname";
	public final static String pwd = "password";
	public final static String company_id = "company_id";
	public final static String company_name = "company_name";
	public final static String begintime = "begintime";
	public final static String endtime = "endtime";
	public final static String takeplace = "takeplace";
	public final static String telephone = "telephone";
	public final static String REMEMBERME = "remember";
	public static final String tplid = "tplid";

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化语音
		initSpeech();
	}

	/**
	 * Intentionally empty: nothing is done on this callback.
	 */
	@Override
	protected void restart(Thread thread, Throwable ex) {

	}

	/**
	 * 生成订单号
	 * 
	 * @return
	 */
	public static String generateOrderNo() {
		// 24-hour time to the second, e.g. 2:05:07 PM gives "...140507".
		String orderno = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		// Gives 14 time digits followed by the login name, e.g. login "abc" gives 14 digits then
		// "abc"; two calls within the same second give the same number.
		UserInfo user = AppContext.getUserInfo();
		return orderno + user.getLoginname();
	}

	private void initSpeech() {
		// Registers the speech SDK using the app id passed in the parameter string.
		SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");
	}

	public static UserInfo getUserInfo() {
		// Built only on first use, so later preference writes are not seen until setUserInfo
		// replaces or clears the cached object.
		if (userInfo == null) {
			userInfo = new UserInfo();
			userInfo.setLoginname(SharedPrefferenceUtil.getStringValue(
					appContext, login_name));
			userInfo.setPassword(SharedPrefferenceUtil.getStringValue(
					appContext, pwd));
			userInfo.setCompany_id(SharedPrefferenceUtil.getStringValue(
					appContext, company_id));
			userInfo.setCompany_name(SharedPrefferenceUtil.getStringValue(
					appContext, company_name));
			userInfo.setBegintime(SharedPrefferenceUtil.getStringValue(
					appContext, begintime));
			userInfo.setEndtime(SharedPrefferenceUtil.getStringValue(appContext,
					endtime));
			userInfo.setTakeplace(SharedPrefferenceUtil.getStringValue(
					appContext, takeplace));
			userInfo.setTelephone(SharedPrefferenceUtil.getStringValue(
					appContext, telephone));
			userInfo.setTplid(SharedPrefferenceUtil.getStringValue(appContext,
					tplid));
		}
		return userInfo;
	}

	public static void setUserInfo(UserInfo userInfo) {
		AppContext.userInfo = userInfo;
	}

	public static boolean checkNetWorkStatus(Context context) {
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the result stays false; otherwise it depends only on isAvailable.
		if (cm.getActiveNetworkInfo() != null) {
			// 网络是否连接
			cm.getActiveNetworkInfo().isConnected();
			// 网络是否可用
			result = cm.getActiveNetworkInfo().isAvailable();
		}
		return result;
	}

}
