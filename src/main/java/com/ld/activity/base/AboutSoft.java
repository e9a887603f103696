/*
 * Shows the static about screen with its title text and a back button that finishes the activity.
 * It also registers itself with ActivityManager.
 */
package com.ld.activity.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ld.activity.CommonActivity;
import com.ld.activity.R;
import com.ld.util.ActivityManager;

/**
 * 关于我们
 */
public class AboutSoft extends CommonActivity {
	private TextView mTitleView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.about_soft);
        findViews();
        // Registered only after the layout and the listener are set up.
        ActivityManager.getInstance().addActivity(this);
	}

	/*
	 * 查找控件*/
	private void findViews() {
		View view = getWindow().getDecorView();
		mTitleView = (TextView) findViewById(R.id.header_title_name);
		mTitleView.setText(R.string.title_about_soft);
		ImageButton backBtn = (ImageButton) view.findViewById(R.id.title_imgbtn_left);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutSoft.this.finish();
			}
		});
	}
	
}
