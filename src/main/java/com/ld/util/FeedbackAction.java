package com.ld.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ld.activity.R;
import com.ld.activity.vo.JsonInfo;
import com.ld.activity.vo.RequestObject;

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
	 * @return SUCCESS or FAILURE
	 */
	public int sendFeedbackMessage(String content, String contact) {
		// Sends the feedback for the stored phone, person and county with ws_feedback, as the
		// Feedback screen does: SUCCESS (0) when the service accepts it (result "1"), FAILURE (1)
		// when it refuses or cannot be reached.
		SharedPreferences preferences = mContext.getSharedPreferences("LD_SHARE_XNH_TAG", Activity.MODE_PRIVATE);
		String webserviceUrl = preferences.getString("LD_XNH_WEBSERICE_URL", "");
		String methodName = mContext.getString(R.string.ws_feedback);
		RequestObject ro = new RequestObject();
		ro.setTel(preferences.getString("LD_XNH_PHONE", ""));
		ro.setPeoplecode(preferences.getString("LD_XNH_PEOPLECODE", ""));
		ro.setFeedbackinfo(content);
		ro.setContact(contact);
		ro.setCantoncode(preferences.getString("LD_XNH_CANTONCODE", ""));
		String result = new WebServiceUtil().call(JsonUtil.objectToJson(ro), webserviceUrl + mContext.getString(R.string.serverUrl),
				mContext.getString(R.string.nameSpace), methodName, webserviceUrl + methodName);
		if (result != null && "1".equals(((JsonInfo) JsonUtil.jsonToBean(result, JsonInfo.class)).getResult())) {
			return SUCCESS;
		}
		return FAILURE;
	}
}
