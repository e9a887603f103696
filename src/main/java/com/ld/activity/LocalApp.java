/*
 * Keeps one flag on the Application object, false until setDownload changes it.
 */
package com.ld.activity;

import android.app.Application;

/**
 * 应用程序全局对象: remembers whether an update download was started.
 */
public class LocalApp extends Application {

	private boolean download = false;

	public void setDownload(boolean download) {
		this.download = download;
	}
}
