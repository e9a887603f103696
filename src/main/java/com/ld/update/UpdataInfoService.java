/*
 * Opens the URL held in a string resource with 5 s connect and read timeouts and parses the body
 * with DOM. It then copies the trimmed text of the first version, url and description elements
 * into an UpdataInfo. The connection is disconnected in finally, whether parsing succeeds or
 * throws.
 */
package com.ld.update;

import android.content.Context;

import com.ld.activity.vo.UpdataInfo;

import org.w3c.dom.Document;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 获取服务器的更新信息: &lt;info&gt;&lt;version/&gt;&lt;url/&gt;&lt;description/&gt;&lt;/info&gt;
 */
public class UpdataInfoService {

	private Context context;

	public UpdataInfoService(Context context) {
		this.context = context;
	}

	/**
	 * Fetches the update XML at the URL that the string resource holds. Any failure throws.
	 */
	public UpdataInfo getUpdataInfo(int urlResId) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(context.getString(urlResId)).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(conn.getInputStream());
			UpdataInfo info = new UpdataInfo();
			info.setVersion(text(doc, "version"));
			info.setUrl(text(doc, "url"));
			info.setDescription(text(doc, "description"));
			return info;
		} finally {
			conn.disconnect();
		}
	}

	private static String text(Document doc, String tag) {
		// item(0) is null when the tag is absent, so a missing element reaches the caller as a
		// NullPointerException.
		return doc.getElementsByTagName(tag).item(0).getTextContent().trim();
	}
}
