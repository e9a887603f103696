/*
 * Expects 230882 to be the last index of getStr() and 150802 to be index 0, and 富锦市 to map back to
 * 230882.
 */
package com.ld.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CantonAPITest {

	@Test
	public void findsEveryCountyByCodeAndName() {
		assertEquals(CantonAPI.getStr().length - 1, CantonAPI.getItem("230882"));
		assertEquals(0, CantonAPI.getItem("150802"));
		assertEquals("230882", CantonAPI.getCantoncode("富锦市"));
	}
}
