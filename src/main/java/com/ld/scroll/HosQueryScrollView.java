/*
 * Keeps the horizontal scroll views of a HosDetailQuery screen in step: the last view touched is
 * stored in the activity's shared mTouchView, and only it forwards its scroll offsets.
 */
package com.ld.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.ld.activity.query.HosDetailQuery;

/**
 * 同步滚动的HorizontalScrollView of HosDetailQuery: a touch makes it the activity's mTouchView, and a
 * scroll of the touched view moves every other registered view through the activity.
 */
public class HosQueryScrollView extends HorizontalScrollView {

	private HosDetailQuery activity;

	public HosQueryScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The cast ties this view to HosDetailQuery; inflating it in another activity throws
		// ClassCastException.
		activity = (HosDetailQuery) context;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		activity.mTouchView = this;
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Views that the activity moves also fire onScrollChanged; this identity check stops them
		// forwarding again.
		if (activity.mTouchView == this) {
			activity.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
