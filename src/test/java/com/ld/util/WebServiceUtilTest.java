/*
 * Calls WebServiceUtil against the server held by AppTest and checks the parsed replies, the fee
 * sums, a refused query and the result when no server is listening.
 */
package com.ld.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ld.activity.AppTest;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class WebServiceUtilTest extends AppTest {

	private String call(String method, String json) {
		// The arguments are the JSON, the service endpoint, the namespace, the method, and a SOAP
		// action made of the base URL plus the method.
		return new WebServiceUtil().call(json, server.baseUrl() + "services/XnhService", "http://webservice.xnh.ld.com/",
				method, server.baseUrl() + method);
	}

	@Test
	public void familyListComesBackThroughTheSoapStandIn() {
		List<?> family = JsonUtil.jsonToList(call("ws_family_list", "{\"uid\":\"13900000002\",\"cantoncode\":\"230803\"}"));
		assertEquals(3, family.size());
		assertEquals("李四", ((Map<?, ?>) family.get(0)).get("name"));
	}

	@Test
	public void feeSumsAreComputedFromTheFeeLines() {
		String visit = call("ws_cli_query", "{\"uid\":\"C1001\",\"tel\":\"13900000002\",\"peoplecode\":\"P2308030011\",\"cantoncode\":\"230803\"}");
		// 12.5*2 + 25 = 50; insured 25*0.6 + 25*0.5 = 27.5; family account 20; self 2.5
		assertTrue(visit, visit.contains("\"allfee\":\"50.00\"") && visit.contains("\"factfee\":\"27.50\"")
				&& visit.contains("\"selffee\":\"2.50\"") && visit.contains("\"familyaccount\":\"20.00\""));
	}

	@Test
	public void aListQueryForAnotherFamilyIsNotAList() {
		String reply = call("ws_cli_list", "{\"tel\":\"13900000001\",\"peoplecode\":\"P2308030011\",\"cantoncode\":\"230803\"}");
		// The test passes only if jsonToList throws IllegalStateException; the AssertionError
		// raised on success is not caught by that catch, so it fails the test.
		try {
			JsonUtil.jsonToList(reply);
			throw new AssertionError("a list: " + reply);
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void noServerGivesNull() {
		// Nothing listens on port 1 of the loopback address, so the call is expected to return
		// null rather than throw.
		assertNull(new WebServiceUtil().call("{}", "http://127.0.0.1:1/xnh/services/XnhService", "ns", "ws_news_list", "a"));
	}
}
