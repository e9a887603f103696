/*
 * Shows each PolicyDiseaseObject's name and type in policy_disease_list_view_item, one row per
 * disease in list order; inflation and row reuse are left to ObjectListAdapter.
 */
package com.ld.adapter;

import android.content.Context;
import android.view.View;

import com.ld.activity.R;
import com.ld.activity.vo.PolicyDiseaseObject;

import java.util.List;

/**
 * 疾病列表.
 */
public class PolicyDiseaseAdapter extends ObjectListAdapter<PolicyDiseaseObject> {

	public PolicyDiseaseAdapter(Context context, List<PolicyDiseaseObject> list) {
		super(context, list, R.layout.policy_disease_list_view_item);
	}

	@Override
	protected void bindView(View v, PolicyDiseaseObject vo) {
		setText(v, R.id.policy_disease_name, vo.getName());
		setText(v, R.id.policy_disease_type, vo.getType());
	}
}
