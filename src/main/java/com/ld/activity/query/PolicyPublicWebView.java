/*
 * Reuses the news detail screen, swapping in the policy URL prefix and the policy title.
 */
package com.ld.activity.query;

import com.ld.activity.R;

/**
 * 政策详细页面: the page policyUrl + the "uid" extra.
 */
public class PolicyPublicWebView extends NewsPublicWebView {

	@Override
	protected int getUrlRes() {
		return R.string.policyUrl;
	}

	@Override
	protected int getTitleRes() {
		return R.string.title_xnh_policy;
	}
}
