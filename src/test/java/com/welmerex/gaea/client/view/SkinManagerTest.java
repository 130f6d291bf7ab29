package com.welmerex.gaea.client.view;

import static com.welmerex.gaea.client.AppHost.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** An app's theme (config.xml theme, theme/&lt;id&gt;/cdf.xml) skins the widgets of its pages. */
@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinManagerTest {

	/**
	 * Opens app appId of theme themeId (its cdf.xml cdf when given), whose page has the buttons
	 * Plain and Red (class red); the screen.
	 */
	static Bitmap open(String appId, String themeId, String cdf) throws Exception {
		startApp(null, null);
		if (cdf != null)
			write(Utils.getAppIdFilePath(appId, "theme/" + themeId + "/cdf.xml"), cdf);
		write(Utils.getAppIdFilePath(appId, "config.xml"), "<config clientversion=\"4\" theme=\"" + themeId + "\"><appid>" + appId
				+ "</appid><appname>" + appId + "</appname><homepage src=\"res:page/index.xhtml\"/></config>");
		write(Utils.getAppIdFilePath(appId, "page/index.xhtml"), "<html><body><input type=\"button\" value=\"Plain\"/>"
				+ "<input type=\"button\" class=\"red\" value=\"Red\"/></body></html>");
		Utils.openApp(appId, current);
		assertTrue(until(() -> page() != null && appId.equals(page().appid_) && page().rootView_ != null, 8000));
		until(() -> false, 500);
		return shot();
	}

	/** The colour painted inside the left edge of the button labelled value. */
	static int button(Bitmap b, String value) {
		View v = find(page().rootView_, 51, "value", value);
		return b.getPixel(v.viewRc.x_ + 6, v.viewRc.y_ + v.viewRc.height_ / 2);
	}

	@Test
	public void appThemeColoursItsButtons() throws Exception {
		Bitmap b = open("skin", "green", "<theme><id>green</id><setting>"
				+ "<button background-color=\"#00ff00\"><red background-color=\"#ff0000\"/></button></setting></theme>");
		assertEquals(0xff00ff00, button(b, "Plain"));
		assertEquals("a class rule of the theme", 0xffff0000, button(b, "Red"));
	}

	@Test
	public void missingThemeKeepsTheDefaultSkin() throws Exception {
		Bitmap b = open("plain", "gone", null);
		assertEquals(0xffeeeeee, button(b, "Plain"));
		assertEquals(0xffeeeeee, button(b, "Red"));
	}
}
