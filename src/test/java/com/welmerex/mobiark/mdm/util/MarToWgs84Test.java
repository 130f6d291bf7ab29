/*
 * Checks that converting the point (0, 0) with MarToWgs84 returns null because no table entry
 * covers it.
 */
package com.welmerex.mobiark.mdm.util;

import static org.junit.Assert.assertNull;

import com.welmerex.gaea.client.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class MarToWgs84Test {

	@Test
	public void pointOutsideTheTableGivesNoResult() {
		assertNull(MarToWgs84.convert(0, 0, RuntimeEnvironment.getApplication()));
	}
}
