/*
 * Shows a static screen that only sets its header title from a string resource. onCreate must set
 * the layout before initViews looks up the title view.
 */
package com.ld.activity.query;

import android.os.Bundle;
import android.widget.TextView;

import com.ld.activity.CommonActivity;
import com.ld.activity.R;

public class BusinessInsurance extends CommonActivity {
	
	private TextView mTitleView;		// 标题名称
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_insurance);
		
		initViews();			// 初始化页面元素
		initData();				// 初始化数据
	}
	
	/**
	 * 初始化页面元素
	 */
	private void initViews() {
		mTitleView	= (TextView)findViewById(R.id.header_title_name);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		mTitleView.setText(R.string.title_xnh_bi_info);
	}
	
}
