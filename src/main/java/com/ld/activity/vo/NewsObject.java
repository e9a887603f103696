/*
 * Plain bean for one news row. NewsPublicAdapter shows title, creator and the start and end dates;
 * id is carried but not displayed, and every value stays the server's String with no date parsing.
 */
package com.ld.activity.vo;

/**
 * One news item of the news list.
 */
public class NewsObject {

	private String id;
	private String title;
	private String createman;
	private String startdate;
	private String enddate;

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
	public String getStartdate() {
		return startdate;
	}
	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}
	public String getEnddate() {
		return enddate;
	}
	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}
}
