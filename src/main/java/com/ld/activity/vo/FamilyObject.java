/*
 * Serializable holder of a person's phone, ID card, people and family codes, name, canton code and
 * name, and xnhId. MessageService takes one from an Intent extra and reads its tel, peoplecode and
 * cantoncode when it builds a request.
 */
package com.ld.activity.vo;

import java.io.Serializable;

public class FamilyObject implements Serializable{

	/**
	 * Fixed at 1L so the serialization runtime does not derive a version from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	private String tel;
	private String idcard;
	private String peoplecode;
	private String familycode;
	private  String name;
	/**
	 * Compared against the code column of CantonAPI's table.
	 */
	private String cantoncode;
	private String cantonname;
	private String xnhId;
	
	
	
	public String getXnhId() {
		return xnhId;
	}
	public void setXnhId(String xnhId) {
		this.xnhId = xnhId;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getIdcard() {
		return idcard;
	}
	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}
	public String getPeoplecode() {
		return peoplecode;
	}
	public void setPeoplecode(String peoplecode) {
		this.peoplecode = peoplecode;
	}
	public String getFamilycode() {
		return familycode;
	}
	public void setFamilycode(String familycode) {
		this.familycode = familycode;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCantoncode() {
		return cantoncode;
	}
	public void setCantoncode(String cantoncode) {
		this.cantoncode = cantoncode;
	}
	public String getCantonname() {
		return cantonname;
	}
	public void setCantonname(String cantonname) {
		this.cantonname = cantonname;
	}
	
	
	
	
	
}
