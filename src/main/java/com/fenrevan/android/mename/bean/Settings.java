/*
 * Holds connection and login values as serializable strings. Each field has a getter and setter
 * that read or write it directly, and toString lists all of them.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class Settings implements Serializable {

	/**
	 * All seven fields start as null, and no getter supplies a default.
	 */
	private String url;
	private String compnayCode;
	private String branchCode;
	private String sharedKey;
	private String employeeCode;
	private String password ;
	/**
	 * A String rather than a boolean, so it holds whatever text the caller stores.
	 */
	private String loginStates;

	public String getBranchCode() {
		return branchCode;
	}

	public String getCompnayCode() {
		return compnayCode;
	}

	public String getEmployeeCode() {
		return employeeCode;
	}

	public String getLoginStates() {
		return loginStates;
	}

	public String getPassword() {
		return password;
	}

	public String getSharedKey() {
		return sharedKey;
	}

	public String getUrl() {
		return url;
	}

	public void setBranchCode(String branchCode) {
		this.branchCode = branchCode;
	}

	public void setCompnayCode(String compnayCode) {
		this.compnayCode = compnayCode;
	}

	public void setEmployeeCode(String employeeCode) {
		this.employeeCode = employeeCode;
	}

	public void setLoginStates(String loginStates) {
		this.loginStates = loginStates;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSharedKey(String sharedKey) {
		this.sharedKey = sharedKey;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Renders every field as name='value' in declaration order; a null field prints inside the
	 * quotes, as in url='null'.
	 */
	@Override
	public String toString() {
		return "Settings{" +
				"url='" + url + '\'' +
				", compnayCode='" + compnayCode + '\'' +
				", branchCode='" + branchCode + '\'' +
				", sharedKey='" + sharedKey + '\'' +
				", employeeCode='" + employeeCode + '\'' +
				", password='" + password + '\'' +
				", loginStates='" + loginStates + '\'' +
				'}';
	}
}
