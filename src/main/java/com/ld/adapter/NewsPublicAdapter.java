/*
 * Shows one NewsObject per new_public_item row, with title, creator and both dates as raw strings;
 * the id is not shown, and rows are reused through ObjectListAdapter.
 */
package com.ld.adapter;

import android.content.Context;
import android.view.View;

import com.ld.activity.R;
import com.ld.activity.vo.NewsObject;

import java.util.List;

/**
 * 新闻公告列表.
 */
public class NewsPublicAdapter extends ObjectListAdapter<NewsObject> {

	public NewsPublicAdapter(Context context, List<NewsObject> list) {
		super(context, list, R.layout.new_public_item);
	}

	@Override
	protected void bindView(View v, NewsObject vo) {
		setText(v, R.id.new_title, vo.getTitle());
		setText(v, R.id.new_createman, vo.getCreateman());
		setText(v, R.id.new_starttime, vo.getStartdate());
		setText(v, R.id.new_endtime, vo.getEnddate());
	}
}
