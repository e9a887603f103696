/*
 * Finds a county's service base URL by parsing the XML list with DOM and scanning every canton
 * element in document order.
 */
package com.ld.util;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 解析市县webservice地址列表: &lt;canton code="150802"&gt;http://host/xnh/&lt;/canton&gt; ...
 */
public class ParseXMLDoc {

	/**
	 * The web service base URL of the county with this code, "" when the list has none.
	 */
	public static String xmlElements(String xml, String cantoncode) throws Exception {
		// The text is encoded as UTF-8 bytes, so the parser reads those bytes.
		NodeList cantons = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("utf-8"))).getElementsByTagName("canton");
		for (int i = 0; i < cantons.getLength(); i++) {
			Element canton = (Element) cantons.item(i);
			// The first element whose code attribute equals the given code wins, and later
			// duplicates are ignored.
			if (canton.getAttribute("code").equals(cantoncode)) {
				return canton.getTextContent().trim();
			}
		}
		return "";
	}
}
