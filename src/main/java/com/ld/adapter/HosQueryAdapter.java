/*
 * Binds each HosObject's indate and hosname into hos_list_view_item on every bind;
 * ObjectListAdapter handles the count, inflation and row reuse.
 */
package com.ld.adapter;

import android.content.Context;
import android.view.View;

import com.ld.activity.R;
import com.ld.activity.vo.HosObject;

import java.util.List;

/**
 * 住院列表.
 */
public class HosQueryAdapter extends ObjectListAdapter<HosObject> {

	public HosQueryAdapter(Context context, List<HosObject> list) {
		super(context, list, R.layout.hos_list_view_item);
	}

	@Override
	protected void bindView(View v, HosObject vo) {
		setText(v, R.id.indate, vo.getIndate());
		setText(v, R.id.hosname, vo.getHosname());
	}
}
