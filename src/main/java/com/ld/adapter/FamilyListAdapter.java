/*
 * Fills a family_list_view_item row with six String fields of a FamilyObject, one TextView each.
 * Every bind sets all six, so a recycled row keeps nothing from its previous member, and a null
 * value shows as empty text.
 */
package com.ld.adapter;

import android.content.Context;
import android.view.View;

import com.ld.activity.R;
import com.ld.activity.vo.FamilyObject;

import java.util.List;

/**
 * 家庭成员列表.
 */
public class FamilyListAdapter extends ObjectListAdapter<FamilyObject> {

	public FamilyListAdapter(Context context, List<FamilyObject> list) {
		super(context, list, R.layout.family_list_view_item);
	}

	@Override
	protected void bindView(View v, FamilyObject vo) {
		setText(v, R.id.list_view_people_name, vo.getName());
		setText(v, R.id.list_view_people_peoplecode, vo.getPeoplecode());
		setText(v, R.id.list_view_people_xnhId, vo.getXnhId());
		setText(v, R.id.list_view_people_familycode, vo.getFamilycode());
		setText(v, R.id.list_view_people_idcard, vo.getIdcard());
		setText(v, R.id.list_view_people_cantoncode, vo.getCantoncode());
	}
}
