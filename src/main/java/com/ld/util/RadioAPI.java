/*
 * Maps "药品" to "1", "诊疗" to "2" and any other name to ""; a null name throws NullPointerException.
 */
package com.ld.util;

/**
 * 根据输入类型获取输入值
 *
 */
public class RadioAPI {
	/**
	 * eg. input 药品，诊疗； output 1,2;
	 */
	public static String getItemType(String name) {
		String itemType = "";
		if (name.equals("药品")) {
			itemType = "1";
		} else if (name.equals("诊疗")) {
			itemType = "2";
		}
		return itemType;
	}

	public static void main(String[] args) {
	}
}
