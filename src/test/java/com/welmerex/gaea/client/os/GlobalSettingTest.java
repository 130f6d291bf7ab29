/*
 * Checks that Global's settings survive saveSetting, saveRegister and a fresh loadSetting, and
 * that missing or unreadable setting and register files fall back to defaults. loadSetting runs
 * first in each test. Global.getOaSetInfo is re-read after every load because loading replaces the
 * object.
 */
package com.welmerex.gaea.client.os;

import static org.junit.Assert.*;

import android.content.Context;

import com.welmerex.gaea.client.AppHost;
import com.welmerex.gaea.client.html.activity.SettingActivity;
import com.welmerex.gaea.client.setting.OaSetInfo;
import com.welmerex.gaea.client.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;

@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
public class GlobalSettingTest {

	@Test
	public void settingsSurviveSaveAndFreshLoad() throws Exception {
		Context ctx = AppHost.initApp();
		Global g = Global.getGlobal();
		g.loadSetting(ctx);
		g.loadSetting(ctx); // as at a start (Robolectric clears the preferences between tests)
		// Two passes, true then false, so isDownloadUseWifiTip must round-trip both ways; a value
		// loaded as a constant would fail one of the passes.
		for (boolean wifiTip : new boolean[] { true, false }) {
			OaSetInfo s = Global.getOaSetInfo();
			s.mngIp_ = "10.1.2.3";
			s.mngSslPort_ = 9443;
			s.isUseHttps_ = true;
			s.ec_ = "wmxdemo";
			s.saveCacheDays_ = "7";
			s.proxyenable = true;
			s.proxyip = "10.0.0.9";
			s.proxyport = 3128;
			s.isUsePushNightMode = true;
			s.openSwitchManner = SettingActivity.OpenSwitchManner.slideright;
			s.maxDownloadNum = 3;
			s.isDownloadUseWifiTip = wifiTip;
			s.account = "alice";
			s.password = "alice123";
			s.isrememberpasswd = "true";
			s.isautologin = "true";
			// saveSetting reports true once a server address is set, and saveRegister writes the
			// register file as well.
			assertTrue(g.saveSetting());
			g.saveRegister();

			g.loadSetting(ctx);
			OaSetInfo n = Global.getOaSetInfo();
			// The load builds a new OaSetInfo rather than keeping the edited one, so each value
			// below was read back from storage.
			assertNotSame(s, n);
			assertEquals("10.1.2.3", n.mngIp_);
			assertEquals(9443, n.mngSslPort_);
			assertTrue(n.isUseHttps_);
			assertEquals("wmxdemo", n.ec_);
			assertEquals("7", n.saveCacheDays_);
			assertTrue(n.proxyenable);
			assertEquals("10.0.0.9", n.proxyip);
			assertEquals(3128, n.proxyport);
			assertTrue(n.isUsePushNightMode);
			assertEquals(SettingActivity.OpenSwitchManner.slideright, n.openSwitchManner);
			assertEquals(3, n.maxDownloadNum);
			assertEquals(wifiTip, n.isDownloadUseWifiTip);
			assertEquals("alice", n.account);
			assertEquals("alice123", n.password);
			assertEquals("true", n.isrememberpasswd);
			assertEquals("true", n.isautologin);
		}
	}

	@Test
	public void missingSettingFileGivesBundledDefaults() throws Exception {
		Context ctx = AppHost.initApp();
		Global g = Global.getGlobal();
		g.loadSetting(ctx);
		File sd = new File(Utils.getSysFilePath("sys", "setting.xml"));
		// Both files are removed so that the next load has only the bundled defaults.
		sd.delete();
		new File(Utils.getSysFilePath("sys", "register.xml")).delete();
		g.loadSetting(ctx);
		OaSetInfo s = Global.getOaSetInfo();
		// The defaults are: no address, ports 8001 and 8443, plain http, three days of cache, no
		// account and registeredstatus 2.
		assertEquals("", s.mngIp_);
		assertEquals(8001, s.mngPort_);
		assertEquals(8443, s.mngSslPort_);
		assertFalse(s.isUseHttps_);
		assertEquals("3", s.saveCacheDays_);
		assertEquals("", s.account);
		assertEquals(2, s.registeredstatus);
		// Without a server address nothing is written.
		assertFalse(g.saveSetting());
		assertFalse(sd.exists());
		// A broken SD copy also falls back to the bundled one.
		com.welmerex.gaea.client.util.FileUtils.writeFile(sd.getPath(), "not a setting file");
		g.loadSetting(ctx);
		assertEquals("3", Global.getOaSetInfo().saveCacheDays_);
		// A register.xml that does not decrypt leaves the register fields as they were.
		com.welmerex.gaea.client.util.FileUtils.writeFile(Utils.getSysFilePath("sys", "register.xml"), "garbage");
		g.loadSetting(ctx);
		// account stays empty, which is the value left by the defaults load.
		assertEquals("", Global.getOaSetInfo().account);
	}
}
