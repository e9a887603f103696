/*
 * Binds each CliObject's clidate and hosname into the matching TextViews of cli_list_view_item;
 * ObjectListAdapter supplies the count, inflation and row reuse.
 */
package com.ld.adapter;

import android.content.Context;
import android.view.View;

import com.ld.activity.R;
import com.ld.activity.vo.CliObject;

import java.util.List;

/**
 * 门诊就诊列表.
 */
public class CliQueryAdapter extends ObjectListAdapter<CliObject> {

	public CliQueryAdapter(Context context, List<CliObject> list) {
		super(context, list, R.layout.cli_list_view_item);
	}

	@Override
	protected void bindView(View v, CliObject vo) {
		setText(v, R.id.clidate, vo.getClidate());
		setText(v, R.id.hosname, vo.getHosname());
	}
}
