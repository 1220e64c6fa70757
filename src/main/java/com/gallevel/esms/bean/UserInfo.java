/*
 * Holds the courier's login, company and template settings as strings behind getters and setters,
 * with no checks of its own, so every rule on these values lives in the code that fills or reads
 * them.
 */
package com.gallevel.esms.bean;

/**
 * The logged-in courier and the template settings, as kept in preferences.
 */
public class UserInfo {
	private String loginname;
	private String password;
	private String company_id;
	private String company_name;
	/**
	 * Begin and end times are kept exactly as given; nothing here checks their format or that the
	 * begin comes before the end.
	 */
	private String begintime;
	private String endtime;
	private String takeplace;
	private String telephone;
	/**
	 * The template id is kept as a string; nothing here ties it to a known template.
	 */
	private String tplid;

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public String getCompany_name() {
		return company_name;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public String getBegintime() {
		return begintime;
	}

	public void setBegintime(String begintime) {
		this.begintime = begintime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getTakeplace() {
		return takeplace;
	}

	public void setTakeplace(String takeplace) {
		this.takeplace = takeplace;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getTplid() {
		return tplid;
	}

	public void setTplid(String tplid) {
		this.tplid = tplid;
	}
}
