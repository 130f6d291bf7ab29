/*
 * Round-trips text through KAesUtil with an explicit 16-character key and with the built-in key,
 * and checks that a wrong key, data not produced by encrypt, or a 5-byte key is rejected.
 */
package com.welmerex.gaea.client.util;

import static org.junit.Assert.*;

import java.security.InvalidKeyException;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
public class KAesUtilTest {

	@Test
	public void decryptGivesBackWhatEncryptWasGiven() throws Exception {
		String plain = "<register><account>alice</account><name>张三 &amp; co</name></register>";
		String key = "0123456789abcdef";
		String cipher = KAesUtil.encrypt(plain, key);
		assertNotEquals(plain, cipher);
		assertEquals(plain, KAesUtil.decrypt(cipher, key));
		// The client's own key (register.xml).
		assertEquals(plain, KAesUtil.decrypt(KAesUtil.encrypt(plain)));
	}

	@Test
	public void wrongKeyOrDataIsRefused() throws Exception {
		String cipher = KAesUtil.encrypt("secret text", "0123456789abcdef");
		String[][] bad = { { cipher, "fedcba9876543210" }, { "bm90IGNpcGhlcg==", "0123456789abcdef" } };
		for (String[] b : bad) {
			try {
				// Refusal may be a padding or block-size exception, or a result other than the
				// plaintext; either passes.
				assertNotEquals("secret text", KAesUtil.decrypt(b[0], b[1]));
			} catch (javax.crypto.BadPaddingException | javax.crypto.IllegalBlockSizeException e) {
				// refused
			}
		}
		try {
			// encrypt rejects a 5-character key with InvalidKeyException, while the 16-character
			// one above is accepted.
			KAesUtil.encrypt("x", "short");
			fail("a 5-byte key was taken");
		} catch (InvalidKeyException e) {
			// refused
		}
	}
}
