/*
 * Holds one sent notice from the history search as strings; SmsHistoryAdapter shows its phone,
 * area number and time.
 */
package com.gallevel.esms.bean;

/**
 * A sent notice as the server lists it.
 */
public class SmsSearchResult {
	private String id;
	private String code;
	private String phone;
	private String time;
	/**
	 * Area and pickup number, shown under 编号; the scan test expects A区2号 for waybill SF2.
	 */
	private String areanum;
	private String status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAreanum() {
		return areanum;
	}

	public void setAreanum(String areanum) {
		this.areanum = areanum;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
