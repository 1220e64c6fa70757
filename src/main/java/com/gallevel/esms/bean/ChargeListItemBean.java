/*
 * Holds one recharge record as plain strings, filled through its setters and read by
 * ChargeHistoryAdapter to build a row.
 */
package com.gallevel.esms.bean;

/**
 * One recharge of the courier's account.
 */
public class ChargeListItemBean {
	private String ordeno;
	private String amount;
	private String num;
	/**
	 * ChargeHistoryAdapter compares this with "1"; any other value shows as still in progress.
	 */
	private String status;
	private String time;

	public String getOrdeno() {
		return ordeno;
	}

	public void setOrdeno(String ordeno) {
		this.ordeno = ordeno;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
