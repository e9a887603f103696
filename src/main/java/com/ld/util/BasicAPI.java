/*
 * Declares one String-returning operation for implementers to supply.
 */
package com.ld.util;

public interface BasicAPI {
		
		// 登陆验证
		public   String ws_login_check();
	   
}
