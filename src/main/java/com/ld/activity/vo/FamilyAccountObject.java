/*
 * Read-only holder for the family account reply: private String fields with getters and no
 * setters, shaped for reflective filling such as JsonUtil's Gson.
 */
package com.ld.activity.vo;

/**
 * The family account reply. result is set only when the query failed.
 */
public class FamilyAccountObject {

	private String result;
	private String familyaccount;
	private String pay;
	private String balance;
	private String historyBalance;

	public String getResult() {
		return result;
	}
	public String getFamilyaccount() {
		return familyaccount;
	}
	public String getPay() {
		return pay;
	}
	public String getBalance() {
		return balance;
	}
	public String getHistoryBalance() {
		return historyBalance;
	}
}
