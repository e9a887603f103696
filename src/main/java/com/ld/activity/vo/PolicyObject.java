/*
 * Bean for one policy list row. PolicyPublicAdapter shows title, createman and createtime
 * verbatim, id is carried without being displayed, and createtime stays an unparsed String.
 */
package com.ld.activity.vo;

/**
 * One policy announcement of the policy list.
 */
public class PolicyObject {

	private String id;
	private String title;
	private String createman;
	private String createtime;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCreateman() {
		return createman;
	}
	public void setCreateman(String createman) {
		this.createman = createman;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
