/*
 * Checks case-insensitive lookups in ResMng.getResString and in LinkeHashMap, including what each
 * returns for an unknown key.
 */
package com.welmerex.gaea.client.os;

import static org.junit.Assert.*;

import android.content.Context;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
public class ResMngTest {

	@Test
	public void findsStringWhateverTheCaseOfItsKey() {
		Context ctx = RuntimeEnvironment.getApplication();
		// GaeaMain gets the context before any lookup is made.
		GaeaMain.setContext(ctx);
		String tip = ctx.getString(R.string.exmobi_res_msg_tip);
		assertEquals(tip, ResMng.getResString("EXMOBI_RES_MSG_TIP"));
		assertEquals(tip, ResMng.getResString("exmobi_res_msg_tip"));
		assertEquals(tip, ResMng.getResString("Exmobi_Res_Msg_Tip"));
		// An unknown key gives an empty string, not null.
		assertEquals("", ResMng.getResString("EXMOBI_NO_SUCH_KEY"));
	}

	@Test
	public void linkeHashMapMissingKeyReadsEmptyAndKeysMatchAnyCase() {
		LinkeHashMap m = new LinkeHashMap();
		// A missing key reads as empty, yet containsKey still reports it absent.
		assertEquals("", m.get("secretflag"));
		assertFalse(m.containsKey("secretflag"));
		m.put("secretflag", "1");
		m.put("secretflag", "3");
		m.add("cookie", "a");
		m.add("cookie", "b");
		assertEquals("3", m.get("SECRETFLAG"));
		assertEquals("3", m.get("Secretflag"));
		assertTrue(m.containsKey("COOKIE"));
		// put replaces secretflag's value while add keeps both cookies, giving 3 entries:
		// secretflag, cookie a and cookie b, with b at index 2.
		assertEquals(3, m.size());
		assertEquals("b", m.valueAt(2));
	}
}
