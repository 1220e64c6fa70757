/*
 * Holds one recharge order's outcome, filled by SmsService.resolveOrder from the reply's orderno,
 * chargemoney and num fields.
 */
package com.gallevel.esms.bean;

public class OrderResult {
	// 这次充值的余额
	private Double chargemoney;
	// 这次充值的订单号
	private String orderno;
	// 这次充值到账的号码
	private long ordernum;

	public String getOrderno() {
		return orderno;
	}

	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}

	public Double getChargemoney() {
		return chargemoney;
	}

	public void setChargemoney(Double chargemoney) {
		this.chargemoney = chargemoney;
	}

	public long getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(long ordernum) {
		this.ordernum = ordernum;
	}

}
