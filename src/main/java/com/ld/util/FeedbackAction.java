package com.ld.util;

import android.content.Context;

public class FeedbackAction {

	private static final int SUCCESS = 0;
	private static final int FAILURE = 1;
	private Context mContext = null;
	
	public FeedbackAction(Context context) {
		mContext = context;
	}
	
	/**
	 * 发送反馈信息
	 * 
	 * @param content
	 *            反馈内容
	 * @param contact
	 *            反馈联系信息
	 * @return SUCCESS
	 */
	public int sendFeedbackMessage(String content, String contact) {
		// Every call returns SUCCESS (0), whatever content and contact hold.
		return SUCCESS;
	}
}
