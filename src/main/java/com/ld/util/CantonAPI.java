/*
 * Static lookups between canton names and six-digit codes, all read from one shared table of name
 * and code pairs. Name-to-code rebuilds a HashMap on every call; code-to-position scans the table.
 * setStr swaps the table for every later lookup.
 */
package com.ld.util;

import java.util.HashMap;
import java.util.Map;

public class CantonAPI {

	/**
	 * Shared by all instances and overwritten by each getCantoncode call.
	 */
	private static Map<String, String> m;
	// 地区名称与编码
	private static String cantonTable[][] = { { "临河区", "150802" },
			{ "五原县", "150821" }, { "磴口县", "150822" }, { "乌拉特前旗", "150823" },
			{ "乌拉特中旗", "150824" }, { "乌拉特后旗", "150825" },
			{ "杭锦后旗", "150826" }, { "巴彦淖尔市", "150800" },
			{ "红山区", "150402" }, { "元宝山区", "150403" }, { "松山区", "150404" },
			{ "阿鲁科尔沁旗", "150421" }, { "巴林左旗", "150422" },
			{ "巴林右旗", "150423" }, { "林西县", "150424" },
			{ "克什克腾旗", "150425" }, { "翁牛特旗", "150426" },
			{ "喀喇沁旗", "150428" }, { "宁城县", "150429" },
			{ "敖汉旗", "150430" }, { "赤峰市", "150400" },
			{ "二连浩特市", "152501" }, { "锡林浩特市", "152502" },
			{ "阿巴嘎旗", "152522" }, { "苏尼特左旗", "152523" },
			{ "苏尼特右旗", "152524" }, { "东乌珠穆沁旗", "152525" },
			{ "西乌珠穆沁旗", "152526" }, { "太仆寺旗", "152527" },
			{ "镶黄旗", "152528" }, { "正镶白旗", "152529" }, { "正蓝旗", "152530" },
			{ "多伦县", "152531" }, { "乌拉盖管理区", "152532" }, { "锡林郭勒盟", "152500" },
			{ "集宁区", "150902" }, { "察哈尔工业园区开发区", "150903" },
			{ "卓资县", "150921" }, { "化德县", "150922" }, { "商都县", "150923" },
			{ "兴和县", "150924" }, { "凉城县", "150925" },
			{ "察哈尔右翼前旗", "150926" }, { "察哈尔右翼中旗", "150927" },
			{ "察哈尔右翼后旗", "150928" }, { "四子王旗", "150929" },
			{ "丰镇市", "150981" }, { "海拉尔区", "150702" }, { "阿荣旗", "150721" },
			{ "莫力达瓦达斡尔族自治旗", "150722" }, { "鄂伦春自治旗", "150723" },
			{ "鄂温克族自治旗", "150724" }, { "陈巴尔虎旗", "150725" },
			{ "新巴尔虎左旗", "150726" }, { "新巴尔虎右旗", "150727" },
			{ "满洲里市", "150781" }, { "牙克石市", "150782" },
			{ "扎兰屯市", "150783" }, { "额尔古纳市", "150784" },
			{ "根河市", "150785" }, { "新城区", "150102" }, { "回民区", "150103" },
			{ "玉泉区", "150104" }, { "赛罕区", "150105" }, { "土默特左旗", "150121" },
			{ "托克托县", "150122" }, { "和林格尔县", "150123" },
			{ "清水河县", "150124" }, { "武川县", "150125" }, { "永红区", "230802" },
			{ "向阳区", "230803" }, { "前进区", "230804" }, { "东风区", "230805" },
			{ "郊区", "230811" }, { "桦南县", "230822" }, { "桦川县", "230826" },
			{ "汤原县", "230828" }, { "抚远县", "230833" }, { "同江市", "230881" },
			{ "富锦市", "230882" } };

	/**
	 * Reads rows through getStr so a table set by setStr is used; when a name repeats, the later
	 * row's code wins.
	 */
	private static Map<String, String> cantonMap() {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < getStr().length; i++) {
			m.put(getStr()[i][0], getStr()[i][1]);
		}
		return m;
	}
	/**
	 * input:cantonname  eg. "海拉尔区"    <br/> 
	 * ouput:cantonCode  eg. "150702"    <br/>
	 * return get value by key
	 */
	public static String getCantoncode(String cantonname) {
		// For example, "海拉尔区" gives "150702", and a name not in the table gives null.
		m = cantonMap();
		return m.get(cantonname);
	}

	/**
	 * input:cantoncode   eg:"150702"  <br/> 
	 * output:cantoncodeIndex  <br/> 
	 * return get index by value
	 */
	private static int getCantoncodeIndex(String cantonname) {
		// Returned when no row matches, which is the same as the index of the first row
		// ("150802").
		int index = 0;
		for (int i = 0; i < getStr().length; i++) {
			// Compares against the code column; a null argument throws NullPointerException. For
			// example, "150702" matches row 47.
			if (cantonname.equals(getStr()[i][1])){
				return i;
			}
		}
		return index;
	}

	/**
	 * input:cantoncode eg:"150702"  <br/> 
	 * return getCantoncodeIndex ;  <br/> 
	 */
	public static int getItem(String cantonname) {
		// Despite the parameter name, this expects a code, not a name.
		return getCantoncodeIndex(cantonname);
	}
	
	/**
	 * Instance accessor for the static map; it stays null until getCantoncode has run.
	 */
	public Map<String, String> getM() {
		return m;
	}
	public void setM(Map<String, String> m) {
		CantonAPI.m = m;
	}
	public static String[][] getStr() {
		return cantonTable;
	}
	/**
	 * Replaces the table for every caller; rows must stay {name, code} pairs.
	 */
	public static void setStr(String str[][]) {
		cantonTable = str;
	}
	
}
