/*
 * Robolectric tests that check the set operations of a_2, JSON value equality through zzp.zzf, and
 * the results of zzp.zzia and zzl.zzha.
 */
package com.google.android.gms.common.util;

import static org.junit.Assert.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GmsUtilTest {
	@Test
	public void arraySetAddsFindsRemovesAndMerges() {
		a_2<String> set = new a_2<String>(Arrays.asList("a", "b"));
		assertFalse(set.add("a"));
		assertTrue(set.contains("b"));
		assertTrue(set.remove("b"));
		assertFalse(set.remove("b"));
		// addAll returns true when at least one element is new, as "c" is, and false when every
		// element is already there.
		assertTrue(set.addAll(new a_2<String>(Arrays.asList("a", "c"))));
		assertFalse(set.addAll(new a_2<String>(Arrays.asList("c"))));
		assertEquals(2, set.size());
		assertTrue(set.contains("c"));
	}

	@Test
	public void jsonEqualityByValue() throws Exception {
		JSONObject a = new JSONObject("{\"k\":1,\"o\":{\"l\":[1,{\"x\":\"y\"}]}}");
		// Key order does not matter, nested arrays and objects are compared by value, and two
		// nulls count as equal while one null does not.
		assertTrue(zzp.zzf(a, new JSONObject("{\"o\":{\"l\":[1,{\"x\":\"y\"}]},\"k\":1}")));
		assertFalse(zzp.zzf(a, new JSONObject("{\"k\":1,\"o\":{\"l\":[1,{\"x\":\"z\"}]}}")));
		assertFalse(zzp.zzf(new JSONArray("[1,2]"), new JSONArray("[1]")));
		assertFalse(zzp.zzf(a, null));
		assertTrue(zzp.zzf(null, null));
	}

	@Test
	public void escapesAndConvertsTime() {
		// Backslash, quote, slash, newline, return, tab, backspace and form feed each become a
		// backslash escape, and text without them comes back unchanged.
		assertEquals("a\\\\b\\\"c\\/d\\n\\r\\t\\b\\f", zzp.zzia("a\\b\"c/d\n\r\t\b\f"));
		assertEquals("plain", zzp.zzia("plain"));
		assertEquals(2, zzl.zzha(2999));
	}
}
