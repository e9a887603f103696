/*
 * Base adapter for the app's lists. getView reuses the row the ListView offers or inflates the
 * layout, then the subclass's bindView writes one object into it. The list is held, not copied, so
 * the caller's later changes show once notifyDataSetChanged is called.
 */
package com.ld.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 列表适配器: one row of the item layout per object of the list that the screen fills.
 */
public abstract class ObjectListAdapter<T> extends BaseAdapter {

	private LayoutInflater inflater;
	private List<T> list;
	private int layout;

	public ObjectListAdapter(Context context, List<T> list, int layout) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.layout = layout;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflating against the parent with attachToRoot false applies the layout's LayoutParams
		// without adding the row, which the ListView does itself.
		View v = convertView != null ? convertView : inflater.inflate(layout, parent, false);
		bindView(v, list.get(position));
		return v;
	}

	/** 显示一行的内容 */
	protected abstract void bindView(View v, T vo);

	protected static void setText(View row, int id, String text) {
		((TextView) row.findViewById(id)).setText(text);
	}
}
