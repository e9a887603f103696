/*
 * Carries a service reply; the constructor sets only result and msg and leaves the six person
 * fields null, while a parsed reply can fill all eight Strings by field name.
 */
package com.ld.activity.vo;

import java.io.Serializable;

/**
 * Reply of the service: result code and message, and for a login or binding the person it names.
 */
public class JsonInfo implements Serializable {

	/**
	 * Fixed, so adding or reordering members does not change the stream identity of serialized
	 * copies, for example ones passed in an Intent extra.
	 */
	private static final long serialVersionUID = 1L;
	private String result;
	private String msg;
	private String tel;
	private String peoplecode;
	private String idcard;
	private String xnhId;
	private String name;
	private String cantoncode;

	public JsonInfo(String result, String msg) {
		this.result = result;
		this.msg = msg;
	}

	public String getResult() {
		return result;
	}
	public String getMsg() {
		return msg;
	}
	public String getTel() {
		return tel;
	}
	public String getPeoplecode() {
		return peoplecode;
	}
	public String getIdcard() {
		return idcard;
	}
	public String getXnhId() {
		return xnhId;
	}
	public String getName() {
		return name;
	}
	public String getCantoncode() {
		return cantoncode;
	}
}
