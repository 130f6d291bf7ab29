/*
 * Checks what AppHost.initApp leaves in place. The EventManager singleton's slots 0, 1, 2 and 5
 * hold their manager types, slot 3 holds the ConnectModule singleton and slot 4 is empty.
 * DownLoadManager also has a working download cache table: a five-character partial file is
 * recorded with a total of ten, read back by URL and cache type, and then deleted.
 */
package com.welmerex.gaea.client.base;

import static org.junit.Assert.*;

import com.welmerex.gaea.client.AppHost;
import com.welmerex.gaea.client.core.conn.ConnectModule;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.manager.DownLoadDataInfo;
import com.welmerex.gaea.client.manager.DownLoadManager;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
public class GaeaMainTest {

	@Test
	public void initAppDataRegistersModulesAndDownloadTable() throws Exception {
		AppHost.initApp();
		EventManager em = EventManager.getInstance();
		assertTrue(em.getModule(0) instanceof com.welmerex.gaea.client.core.view.WinManagerModule);
		assertTrue(em.getModule(1) instanceof com.welmerex.gaea.client.core.data.DataManagerModule);
		assertTrue(em.getModule(2) instanceof com.welmerex.gaea.client.core.logic.LogicManagerModule);
		assertTrue(em.getModule(5) instanceof com.welmerex.gaea.client.core.plugin.PluginManager);
		assertSame(ConnectModule.getInstance(), em.getModule(3));
		assertNull(em.getModule(4));

		// The download managers' table exists: a partial download is recorded and found again.
		String cache = Utils.getSysFilePath("data", "downloadcache") + "/normal/part.data";
		// The insert passes only the total (10), yet the test expects downloadedSize_ to equal
		// this file's five bytes.
		FileUtils.writeFile(cache, "12345");
		DownLoadManager dm = DownLoadManager.getInstance(null);
		dm.insertDataBase(1, "http://h/f.zip", DownLoadManager.DOWNLOADCACHETYPE_NORMAL, cache, 10);
		DownLoadDataInfo info = dm.getCacheFile("http://h/f.zip", DownLoadManager.DOWNLOADCACHETYPE_NORMAL);
		assertNotNull(info);
		assertEquals(5, info.downloadedSize_);
		assertEquals(10, info.totalSize_);
		assertEquals(cache, info.fileCachePath_);
		// Deleting by URL alone must drop the entry, so the same lookup then returns null.
		dm.deleteData("http://h/f.zip");
		assertNull(dm.getCacheFile("http://h/f.zip", DownLoadManager.DOWNLOADCACHETYPE_NORMAL));
	}
}
