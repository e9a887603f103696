/*
 * Mutable holder for one record that mirrors CliObject: an admission date instead of a visit date,
 * plus an extra bfbz string. All amounts stay text and are not parsed or checked.
 */
package com.ld.activity.vo;

public class HosObject {

	private String hosId;
	private String indate;
	private String hosname;
	private String allfee;        //总金额
	private String factfee;       //报账金额
	private String selffee;
	private String name;
	/**
	 * Camel-cased here, giving getFamilyAccount; CliObject's field gives getFamilyaccount, so code
	 * that maps by property name must use each class's own case.
	 */
	private String familyAccount;
	private String result;
    private String  msg;
    /**
     * Plain string with no checks or defaults; it stays null until set.
     */
    private String bfbz;
	
	
	
	
	public String getHosId() {
		return hosId;
	}
	public void setHosId(String hosId) {
		this.hosId = hosId;
	}
	public String getIndate() {
		return indate;
	}
	public void setIndate(String indate) {
		this.indate = indate;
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
	public String getFamilyAccount() {
		return familyAccount;
	}
	public void setFamilyAccount(String familyAccount) {
		this.familyAccount = familyAccount;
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
	public String getBfbz() {
		return bfbz;
	}
	public void setBfbz(String bfbz) {
		this.bfbz = bfbz;
	}

	
}
