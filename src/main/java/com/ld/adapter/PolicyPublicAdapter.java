/*
 * Shows each PolicyObject's title, createman and createtime in a policy_public_item row; id is not
 * bound, so code that needs it reads the item through getItem.
 */
package com.ld.adapter;

import android.content.Context;
import android.view.View;

import com.ld.activity.R;
import com.ld.activity.vo.PolicyObject;

import java.util.List;

/**
 * 政策公示列表.
 */
public class PolicyPublicAdapter extends ObjectListAdapter<PolicyObject> {

	public PolicyPublicAdapter(Context context, List<PolicyObject> list) {
		super(context, list, R.layout.policy_public_item);
	}

	@Override
	protected void bindView(View v, PolicyObject vo) {
		setText(v, R.id.title, vo.getTitle());
		setText(v, R.id.createman, vo.getCreateman());
		setText(v, R.id.createtime, vo.getCreatetime());
	}
}
