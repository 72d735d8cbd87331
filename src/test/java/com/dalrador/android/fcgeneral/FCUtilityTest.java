/*
 * Checks FCUtility's XOR cipher, both a round trip and its failure on bad input, and checks that
 * durations are formatted through string resources.
 */
package com.dalrador.android.fcgeneral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FCUtilityTest {
	@Test
	public void xorEncryptRoundTripsThroughBase64() {
		// The text mixes JSON punctuation, a non-ASCII character and 80 x's. That makes the Base64
		// output long enough that a line-wrapping encoder would add newlines, which the next
		// asserts rule out.
		String text = "{\"actions\":[1,2,3],\"level\":7} caf\u00e9 " + new String(new char[80]).replace('\0', 'x');
		String encrypted = FCUtility.xorEncrypt(text, "key");
		assertNotEquals(text, encrypted);
		assertFalse(encrypted.contains("\n"));
		assertEquals(text, FCUtility.xorDecrypt(encrypted, "key"));
	}

	/**
	 * Malformed Base64 must surface as FCException rather than as a lower-level exception.
	 */
	@Test(expected = FCException.class)
	public void badBase64GivesFCException() {
		FCUtility.xorDecrypt("not*base64!", "key");
	}

	@Test
	public void millisecondsToStringUsesStringResources() {
		Context c = RuntimeEnvironment.getApplication();
		// 5500 ms is 5.5 s. 125500 ms is 120000 + 5500, which is 2 minutes and 5.5 s.
		assertEquals("5.5s", FCUtility.millisecondsToString(c, 5500));
		assertEquals("2m 5.5s", FCUtility.millisecondsToString(c, 125500));
	}
}
