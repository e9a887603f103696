/*
 * Base activity that the other screens extend, holding helpers for network checks, the shared
 * progress dialog and one private preferences file. It stores a picked person's login fields and
 * the webservice base URL in that file, and reads them back as a FamilyObject or as single values.
 * saveSharePreferences and getSharedPreferences() are a pair: strings written by the first come
 * back from the second, with "" for anything missing. isNeedNotify and putNotifyDate share one
 * day-stamp key, so a notice can be limited to once per calendar day.
 */
package com.ld.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.ld.activity.vo.FamilyObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 公用的Activity
 */
@SuppressLint("SimpleDateFormat")
public class CommonActivity extends Activity {
	/**
	 * Every key below lives in the one private preferences file named by this tag.
	 */
	protected final String SHARE_XNH_TAG = "LD_SHARE_XNH_TAG";
	/**
	 * Keys within the SHARE_XNH_TAG file, one per login field; getSharedPreferences() reads them
	 * back into a FamilyObject.
	 */
	protected String SHARE_XNH_PHONE="LD_XNH_PHONE";
	protected String SHARE_XNH_FAMILYCODE="LD_XNH_FAMILYCODE";
	protected String SHARE_XNH_PEOPLECODE="LD_XNH_PEOPLECODE";
	protected String SHARE_XNH_IDCARD="LD_XNH_IDCARD";
	protected String SHARE_XNH_NAME="LD_XNH_NAME";
	protected String SHARE_XNH_XNHID="LD_XNH_XNHID";
	protected String SHARE_XNH_CANTONCODE="LD_XNH_CANTONCODE";
	protected String SHARE_XNH_CANTONNAME="LD_XNH_CANTONNAME";
	protected String SHARE_XNH_STATUS="LD_XNH_STATUS";
	/**
	 * Holds the yyyy-MM-dd text of the last day stamped by isNeedNotify or putNotifyDate.
	 */
	protected String SHARE_XNH_NEW_DATE="LD_XNH_NEW_DATE";
	/**
	 * Key for the webservice base URL; FamilyList prefixes the value to both the SOAP endpoint and
	 * the SOAP action.
	 */
	protected static String SHARE_XNH_WEBSERICE_URL="LD_XNH_WEBSERICE_URL";
	
    /**
     * Assigned only inside checkNetworkState, so isNetworkAvailable needs that method to have run
     * first.
     */
    private ConnectivityManager manager; //网络状态管理
	/**
	 * Subclasses create it with ProgressDialog.show; it stays null until then, and proDialogClose
	 * allows for that.
	 */
	protected ProgressDialog proDialog;
	
	/**
	 * Returns true only when there is an active network that reports itself available; on false it
	 * also shows the notPhoneNet toast, so callers show nothing themselves.
	 */
	public boolean checkNetworkState(){
		boolean flag = false;
		//得到网络连接信息
		manager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);//生成一个ConnectivityManager 对象
		// getActiveNetworkInfo returns null when no network is active, and this guard keeps the
		// next line from dereferencing it.
		if(manager.getActiveNetworkInfo()!=null){
			flag = manager.getActiveNetworkInfo().isAvailable(); //判断网络连接是否可用
		}else{
			flag=false;
		}
		if(!flag){
			setNetwork();
		}
		return flag;
	}
	
	public void setNetwork(){
		Toast.makeText(this, getResources().getString(R.string.notPhoneNet), Toast.LENGTH_SHORT).show();
	}
	
	/* 检测网络是否连接
	 * */
	private void isNetworkAvailable() {
		// Uses the manager field, which is set only by checkNetworkState.
		NetworkInfo.State gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		NetworkInfo.State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		// 判断为true的情况
		if (gprs == NetworkInfo.State.CONNECTED || gprs == NetworkInfo.State.CONNECTING) {
			// 判断gprs是否打开
				Toast.makeText(this, "wifi is open! " + "gprs", Toast.LENGTH_SHORT).show();
		}
		// The mobile and wifi checks are independent, so both toasts can appear together.
		if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
			// 判断wifi是否打开
				Toast.makeText(this, "wifi is open! " + "wifi", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 通用关闭proDialog的方法
	 */
	protected void proDialogClose() {
		if(proDialog!=null){
			proDialog.dismiss(); //关闭连接对话框
		}
	}
	
	 /**
	  * 将登录信息保存到sharePreferences
	  * @param phone
	  */
	protected void saveSharePreferences(String phone,String peoplecode,String idcard,String xnhId,String familycode,String name,String cantoncode,String loginStatus){
		// Every argument follows the same rule: a real value is stored, null or "" clears the key
		// to "", and the literal "n" leaves the stored value as it is. For example, ("123", "p1",
		// "n", "n", "n", "n", "n", "n") changes only phone and peoplecode.
		SharedPreferences share = getSharedPreferences(SHARE_XNH_TAG, Context.MODE_PRIVATE);
		if(phone!=null&&!phone.equals("")&&!phone.equals("n")) {
			// Each field commits its own edit, so a call makes up to eight separate synchronous
			// writes.
			share.edit().putString(SHARE_XNH_PHONE, phone).commit();
		} else if(phone==null||phone.equals("")) {
			share.edit().putString(SHARE_XNH_PHONE, "").commit();
		}
		if(peoplecode!=null&&!peoplecode.equals("")&&!peoplecode.equals("n")) {
			share.edit().putString(SHARE_XNH_PEOPLECODE, peoplecode).commit();
		} else if(peoplecode==null||peoplecode.equals("")) {
			share.edit().putString(SHARE_XNH_PEOPLECODE, "").commit();
		}
		if(idcard!=null&&!idcard.equals("")&&!idcard.equals("n")) {
			share.edit().putString(SHARE_XNH_IDCARD, idcard).commit();
		} else if(idcard==null||idcard.equals("")) {
			share.edit().putString(SHARE_XNH_IDCARD, "").commit();
		}
		if(xnhId!=null&&!xnhId.equals("")&&!xnhId.equals("n")) {
			share.edit().putString(SHARE_XNH_XNHID, xnhId).commit();
		} else if(xnhId==null||xnhId.equals("")) {
			share.edit().putString(SHARE_XNH_XNHID, "").commit();
		}
		if(familycode!=null&&!familycode.equals("")&&!familycode.equals("n")) {
			share.edit().putString(SHARE_XNH_FAMILYCODE, familycode).commit();
		} else if(familycode==null||familycode.equals("")) {
			share.edit().putString(SHARE_XNH_FAMILYCODE, "").commit();
		}
		if(name!=null&&!name.equals("")&&!name.equals("n")) {
			share.edit().putString(SHARE_XNH_NAME, name).commit();
		} else if(name==null||name.equals("")) {
			share.edit().putString(SHARE_XNH_NAME, "").commit();
		}
		if(cantoncode!=null&&!cantoncode.equals("")&&!cantoncode.equals("n")) {
			share.edit().putString(SHARE_XNH_CANTONCODE, cantoncode).commit();
		} else if(cantoncode==null||cantoncode.equals("")) {
			share.edit().putString(SHARE_XNH_CANTONCODE, "").commit();
		}
		// The status key is not copied into the FamilyObject by getSharedPreferences(); read it
		// with the single-key overload.
		if(loginStatus!=null&&!loginStatus.equals("")&&!loginStatus.equals("n")) {
			share.edit().putString(SHARE_XNH_STATUS, loginStatus).commit();
		} else if(loginStatus==null||loginStatus.equals("")) {
			share.edit().putString(SHARE_XNH_STATUS, "").commit();
		}
	}
	
	 /**
	  * 将指定的值保存到sharePreferences
	  * @param share_name
	  * @param webserviceUrl
	  */
	protected void saveSharePreferences(String share_name,String webserviceUrl){
		SharedPreferences share = getSharedPreferences(SHARE_XNH_TAG, Context.MODE_PRIVATE);
		// Writes any key in the same file; FamilyList reads the webservice URL back with the
		// single-key getter.
		share.edit().putString(share_name, webserviceUrl).commit();
	}
	
	/**
	  * 从sharePreferences读取登录信息
	  */
	protected FamilyObject getSharedPreferences(){
		
		// Absent keys read as "", so before any save every field of the returned object is an
		// empty string.
		SharedPreferences share = getSharedPreferences(SHARE_XNH_TAG, Context.MODE_PRIVATE);
		FamilyObject vo = new FamilyObject();
		vo.setName(share.getString(SHARE_XNH_NAME, ""));
		vo.setXnhId(share.getString(SHARE_XNH_XNHID, ""));
		vo.setIdcard(share.getString(SHARE_XNH_IDCARD, ""));
		vo.setPeoplecode(share.getString(SHARE_XNH_PEOPLECODE, ""));
		vo.setFamilycode(share.getString(SHARE_XNH_FAMILYCODE, ""));
		vo.setTel(share.getString(SHARE_XNH_PHONE, ""));
		vo.setCantoncode(share.getString(SHARE_XNH_CANTONCODE, ""));
		// saveSharePreferences does not write this key, so it is "" unless the single-key overload
		// stored it.
		vo.setCantonname(share.getString(SHARE_XNH_CANTONNAME, ""));
		return vo;
	}
	
	/**
	  * 从sharePreferences读取指定的值
	  * @param share_name
	  */
	protected String getSharedPreferences(String share_name){
		
		SharedPreferences share = getSharedPreferences(SHARE_XNH_TAG, Context.MODE_PRIVATE);
		// Returns "" when the key is absent. For a missing webservice URL, FamilyList's endpoint
		// then becomes just the serverUrl text.
		String result = share.getString(share_name, "");
		return result;
	}
	
	/**
	 * True at most once per day. The first call on a new day finds a different or empty stamp,
	 * stores today and returns true; later calls that day compare equal and return false.
	 */
	protected boolean isNeedNotify() {
		boolean flag = false;
		SharedPreferences share = getSharedPreferences(SHARE_XNH_TAG, Context.MODE_PRIVATE);
		String notifyDate = share.getString(SHARE_XNH_NEW_DATE,"");
		// Dates are compared as formatted text in the device's default time zone; a new formatter
		// is built on each call.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String dateStr = df.format(new Date());
		if(!dateStr.equals(notifyDate)){
			share.edit().putString(SHARE_XNH_NEW_DATE, dateStr).commit();
			flag = true;
		}
	   return flag;
	}
	
	/**
	 * Stamps today without checking, so a later isNeedNotify call on the same day returns false.
	 */
	protected void putNotifyDate() {
		SharedPreferences share = getSharedPreferences(SHARE_XNH_TAG, Context.MODE_PRIVATE);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String dateStr = df.format(new Date());
		share.edit().putString(SHARE_XNH_NEW_DATE, dateStr).commit();
	}
	
}
