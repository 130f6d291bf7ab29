/*
 * Checks that Utils.getResourcesIdentifier turns an "R.type.name" string into the matching
 * generated R constant, and gives 0 when the name is unknown or has no name part.
 */
package com.welmerex.gaea.client.util;

import static org.junit.Assert.*;

import android.content.Context;

import com.welmerex.gaea.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
public class UtilsTest {

	@Test
	public void resourcesIdentifierGivesTheRValue() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertEquals(R.layout.exmobi_splashlayout, Utils.getResourcesIdentifier(ctx, "R.layout.exmobi_splashlayout"));
		// Surrounding spaces are ignored.
		assertEquals(R.id.exmobi_splashlayout, Utils.getResourcesIdentifier(ctx, " R.id.exmobi_splashlayout "));
		assertEquals(R.string.exmobi_res_msg_tip, Utils.getResourcesIdentifier(ctx, "R.string.exmobi_res_msg_tip"));
		// Unknown names give 0.
		assertEquals(0, Utils.getResourcesIdentifier(ctx, "R.string.no_such_string"));
		// A type with no name also gives 0 rather than throwing.
		assertEquals(0, Utils.getResourcesIdentifier(ctx, "R.layout"));
	}
}
