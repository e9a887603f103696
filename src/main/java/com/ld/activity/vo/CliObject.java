/*
 * Mutable holder for one record: an id, a date, a hospital name, three fee amounts, a person name,
 * a family account, and result and msg strings. Every value, fees included, is kept as a String,
 * so nothing here parses, checks or sums the amounts.
 */
package com.ld.activity.vo;

public class CliObject {

	private String cliId;
	private String clidate;
	private String hosname;
	private String allfee;        //总金额
	private String factfee;       //报账金额
	/**
	 * Kept as text next to allfee and factfee; no relation between the three amounts is computed
	 * or enforced here.
	 */
	private String selffee;
	private String name;
	/**
	 * Spelled in lower case with the accessors getFamilyaccount and setFamilyaccount, unlike
	 * HosObject's familyAccount.
	 */
	private String familyaccount;
	private String result;
    private String  msg;
	
	
	
	
	public String getCliId() {
		return cliId;
	}
	public void setCliId(String cliId) {
		this.cliId = cliId;
	}
	public String getClidate() {
		return clidate;
	}
	public void setClidate(String clidate) {
		this.clidate = clidate;
	}
	public String getHosname() {
		return hosname;
	}
	public void setHosname(String hosname) {
		this.hosname = hosname;
	}
	public String getAllfee() {
		return allfee;
	}
	public void setAllfee(String allfee) {
		this.allfee = allfee;
	}
	public String getFactfee() {
		return factfee;
	}
	public void setFactfee(String factfee) {
		this.factfee = factfee;
	}
	public String getSelffee() {
		return selffee;
	}
	public void setSelffee(String selffee) {
		this.selffee = selffee;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getFamilyaccount() {
		return familyaccount;
	}
	public void setFamilyaccount(String familyaccount) {
		this.familyaccount = familyaccount;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}

	
}
