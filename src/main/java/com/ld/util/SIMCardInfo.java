/*
 * Looks up the TelephonyManager once in the constructor and reads the SIM line number from it on
 * each call; the result may be empty or null.
 */
package com.ld.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM卡信息.
 */
public class SIMCardInfo {

	private TelephonyManager telephonyManager;

	public SIMCardInfo(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 本机号码: the SIM's line number, null where the SIM does not hold it.
	 */
	public String getNativePhoneNumber() {
		return telephonyManager.getLine1Number();
	}
}
