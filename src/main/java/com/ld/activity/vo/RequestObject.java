/*
 * Request body built field by field with setters and serialized to JSON, so each field name is a
 * key the service reads; only uid and cantoncode have getters. Fields left unset stay null, and
 * Gson by default leaves null fields out of its output, so a request carries only the keys its
 * caller set.
 */
package com.ld.activity.vo;

/**
 * One request to the web service, sent as the "json" property. Field names are the JSON
 * protocol, and every value is a String.
 */
public class RequestObject {

	/**
	 * Every field is a String, numbers and codes included, so the JSON carries them quoted.
	 */
	private String uid;
	private String cantoncode;
	private String idcard;
	private String password;
	private String xnhId;
	private String tel;
	private String peoplecode;
	private String feedbackinfo;
	private String contact;
	private String name;
	private String familycode;
	private String verificationCode;
	private String itemType;

	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getCantoncode() {
		return cantoncode;
	}
	public void setCantoncode(String cantoncode) {
		this.cantoncode = cantoncode;
	}
	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setXnhId(String xnhId) {
		this.xnhId = xnhId;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public void setPeoplecode(String peoplecode) {
		this.peoplecode = peoplecode;
	}
	public void setFeedbackinfo(String feedbackinfo) {
		this.feedbackinfo = feedbackinfo;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setFamilycode(String familycode) {
		this.familycode = familycode;
	}
	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}
	public void setItemType(String itemType) {
		this.itemType = itemType;
	}
}
