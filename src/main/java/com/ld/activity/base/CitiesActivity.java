/*
 * Shows the county names of the R.array.county resource in a plain list and hands the tapped one
 * back through setResult. The caller must start it for a result to receive RESULT_OK with the name
 * under "intent_county"; leaving with back returns no such extra.
 */
package com.ld.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ld.activity.CommonActivity;
import com.ld.activity.R;
import com.ld.util.ActivityManager;

/**
 * 市县选择: lists the counties; a tap returns RESULT_OK with the county name in "intent_county".
 */
public class CitiesActivity extends CommonActivity {
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.citys);
		mListView = (ListView) findViewById(R.id.id_area);
		final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.county, android.R.layout.simple_list_item_1);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The adapter keeps the array items in order, so position maps straight to the
				// name; toString turns a resource CharSequence into plain text.
				intent.putExtra("intent_county", adapter.getItem(position).toString());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		ActivityManager.getInstance().addActivity(this);
	}
}
