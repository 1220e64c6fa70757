/*
 * Carries one notice as a serializable bean of string fields, so it can travel in an Intent or be
 * stored through BaseAppContext.saveObject.
 */
package com.gallevel.esms.bean;

import java.io.Serializable;

/**
 * One notice to send: the customer's number, its area and pickup number, and the waybill number.
 */
public class SmsItem implements Serializable {
	/**
	 * A fixed version id; changing it, or changing the fields incompatibly, makes objects saved
	 * earlier fail to load, and BaseAppContext.readObject then returns null.
	 */
	private static final long serialVersionUID = 1L;
	private String area;
	/**
	 * The dictation test reads the recognized number back from here, for example 13900001234.
	 */
	private String customer_phone;
	private String num;
	private String area_num;
	private String package_code;

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getCustomer_phone() {
		return customer_phone;
	}

	public void setCustomer_phone(String customer_phone) {
		this.customer_phone = customer_phone;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getArea_num() {
		return area_num;
	}

	public void setArea_num(String area_num) {
		this.area_num = area_num;
	}

	public String getPackage_code() {
		return package_code;
	}

	public void setPackage_code(String package_code) {
		this.package_code = package_code;
	}
}
