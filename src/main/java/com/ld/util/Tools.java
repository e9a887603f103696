/*
 * String helpers that treat null as empty text, a percent formatter, and navigation choices keyed
 * on whether a canton code starts with "15". The two menu methods return parallel arrays, so entry
 * n's label and icon match.
 */
package com.ld.util;

import com.ld.activity.R;

import java.text.NumberFormat;

public class Tools {
	public static String isNull(Object object) {
		return object != null ? object.toString().trim() : "";
	}

	/**
	 * Gives the same result as isNull: trimmed text, or "" for null or blank input.
	 */
	public static String isNothing(Object object) {
		return object != null && !object.toString().trim().equals("") ? object
				.toString().trim() : "";
	}

	/**
	 * Gives a single space for null or blank input, for example "  " becomes " "; otherwise it
	 * gives the trimmed text.
	 */
	public static String isNullnotTrim(Object object) {
		return object != null ? object.toString().trim().equals("") ? " "
				: object.toString().trim() : " ";
	}

	public static String number2rate(Double db) {
		// Output follows the default locale; with two fraction digits, 0.1234 becomes "12.34%".
		NumberFormat pf = NumberFormat.getPercentInstance();
		pf.setMaximumFractionDigits(2);
		return pf.format(db);
	}

	/**
	 * 功能菜单
	 */
	public static String[] setNavigationList(String cantoncode) {
		String[] itemName = { "门诊查询", "住院查询", "疾病查询", "目录查询", "政策公示", "消息通知",
				"家庭账户", "建议反馈", "关于软件" };
		// For "15" codes, slot 6 becomes 使用帮助 in place of 家庭账户. Length and order stay the same, so
		// indexes still line up with the icon array. A null code throws.
		if (cantoncode.startsWith("15")) {
			itemName = new String[] { "门诊查询", "住院查询", "疾病查询", "目录查询", "政策公示",
					"消息通知", "使用帮助", "建议反馈", "关于软件" };
		}
		return itemName;
	}

	/**
	 * 功能图标
	 */
	public static int[] setNavigationImageList(String cantoncode) {
		int[] imageRes = { R.drawable.cli, R.drawable.hos,
				R.drawable.policy_disease, R.drawable.catalog, R.drawable.policy,
				R.drawable.msg, R.drawable.account, R.drawable.feedback,
				R.drawable.about };
		// Swaps the account icon for help at slot 6, in step with the label list.
		if (cantoncode.startsWith("15")) {
			imageRes = new int[] { R.drawable.cli, R.drawable.hos,
					R.drawable.policy_disease, R.drawable.catalog,
					R.drawable.policy, R.drawable.msg, R.drawable.help,
					R.drawable.feedback, R.drawable.about };
		}
		return imageRes;
	}

	/**
	 * 判断账号
	 */
	public static int getNavigationInt(String cantoncode) {
		int i = 0;
		// Gives 1 for "15" codes and 0 otherwise, the same split the two list methods use.
		if (cantoncode.startsWith("15")) {
			i = 1;
		}
		return i;
	}

	public static void main(String[] args) {
	}

}
