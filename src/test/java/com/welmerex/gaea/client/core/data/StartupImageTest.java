/*
 * Two routes to the splash folder data/welcomeimage/ under the file root. A full client run opens
 * an app, whose page requests pull the server's start-up image list and save image "1". A direct
 * run of DataManagerModule.processStartUpImage works over images put straight into ImageManager's
 * table. It checks which images reach the splash folder, which are removed from both table and
 * disk, and which are kept for later.
 */
package com.welmerex.gaea.client.core.data;

import static com.welmerex.gaea.client.AppHost.*;
import static org.junit.Assert.*;

import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.html.view.ImageManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The server's start-up image becomes the next splash (data/welcomeimage/). */
@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
public class StartupImageTest {

	/**
	 * Splash files are named by image id with a .jpg ending whatever the source; the first test
	 * compares one against a .png.
	 */
	private static File splash(String id) {
		return new File(Global.getFileRootPath() + "data/welcomeimage/" + id + ".jpg");
	}

	@Test
	public void serverImageBecomesNextSplash() throws Exception {
		placeApp("news", "News", "2.0");
		startApp("alice", "alice123");
		// the first page request brings the client query, then the start-up image list
		Utils.openApp("news", current);
		// Waits only for the file to appear, then compares whole contents, so the saved splash
		// must match the server image byte for byte.
		assertTrue(until(() -> splash("1").exists(), 10000));
		assertArrayEquals(Files.readAllBytes(new File("stubs/server-data/images/welcome.png").toPath()),
				Files.readAllBytes(splash("1").toPath()));
	}

	/** An image past its end day is deleted, one not yet started is kept but not shown. */
	@Test
	public void onlyImagesInTheirWindowAreShown() throws Exception {
		initApp();
		ImageManager im = ImageManager.getInstance();
		// Clears every stored start-up image first so earlier entries can't add files and break
		// the exact folder listing checked below.
		for (ImageManager.StartUpImageInfo i : im.getAllStartUpImages())
			im.deleteStartUpImage(i.id);
		// Each row is id, start day, end day: one window already over, one still to come, and one
		// that includes the present.
		String[][] images = { { "old", "2020-01-01", "2020-12-31" }, { "soon", "2036-01-01", "2037-12-31" },
				{ "now", "2024-01-01", "2037-12-31" } };
		for (String[] d : images) {
			ImageManager.StartUpImageInfo info = new ImageManager.StartUpImageInfo();
			info.id = d[0];
			info.startTime = d[1];
			info.endTime = d[2];
			info.path = Utils.getSysFilePath("sys:data/startupimg") + "/" + d[0] + ".jpg";
			write(info.path, d[0]);
			im.insertStartUpImageToDataBase(info);
		}
		((DataManagerModule) EventManager.getInstance().getModule(1)).processStartUpImage();
		// The splash folder must hold only now.jpg: the future image is not shown and the ended
		// one is removed.
		assertEquals(Arrays.asList("now.jpg"), Arrays.asList(splash("now").getParentFile().list()));
		assertNull(im.getStartUpImageInfoById("old"));
		assertFalse(new File(Utils.getSysFilePath("sys:data/startupimg") + "/old.jpg").exists());
		assertNotNull(im.getStartUpImageInfoById("soon"));
	}
}
