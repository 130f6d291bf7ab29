/*
 * Builds pages of one-button forms, submits them through the page engine and checks what the
 * server-backed previews do. A text preview is fetched once and then reused across apps, a
 * signature is saved to the file box and later painted, and missing files end in an alert. forms
 * needs startApp to have run first, and submit waits for a different page with a root view to
 * become current.
 */
package com.welmerex.gaea.client.html.view.preview;

import static com.welmerex.gaea.client.AppHost.*;
import static org.junit.Assert.*;

import android.graphics.BitmapFactory;
import android.view.KeyEvent;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.AlertCustomDialog;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.View;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Server-side previews of files (PREVIEW) and handwritten signatures (SIGNATURE) that forms ask for. */
@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewManagerTest {

	/** Opens app appId's page of forms (action url, urltype, submit button label), and waits for it. */
	static HtmlPage forms(String appId, String... f) throws Exception {
		StringBuilder b = new StringBuilder("<html><body>");
		// Arguments come in threes, one group per form, so ('u', 'preview', 'Preview') yields one
		// form; a count that is not a multiple of three throws when the loop reads past the end.
		for (int i = 0; i < f.length; i += 3)
			b.append("<form action=\"").append(f[i]).append("\" urltype=\"").append(f[i + 1])
					.append("\"><input type=\"submit\" value=\"").append(f[i + 2]).append("\"/></form>");
		HtmlPage page = openPage(appId, b.append("</body></html>").toString(), GaeaAndroid.class);
		assertTrue(until(() -> page.rootView_ != null, 5000));
		return page;
	}

	/** Taps the submit button labelled value on page; the page shown next, or null. */
	static HtmlPage submit(HtmlPage page, String value) throws Exception {
		tap(find(page.rootView_, 51, "value", value));
		// Null means no other page with a root view became current within 8 seconds, and the
		// missing-file test uses that as its sign of refusal.
		return until(() -> page() != page && page().rootView_ != null, 8000) ? page() : null;
	}

	@Test
	public void previewShowsTheFilesTextAndKeepsIt() throws Exception {
		startApp(null, null);
		String url = "http://notes.app/notes/guide.txt";
		// The same url is opened from two different apps, and the final count shows that the
		// cached copy is shared between them.
		for (String app : new String[] { "notes", "docs" }) {
			HtmlPage form = forms(app, url, "preview", "Preview");
			HtmlPage shown = submit(form, "Preview");
			assertNotNull(shown);
			assertTrue(find(shown.rootView_, 4, null, null).getAttributes().getAttribute_Str(201, "")
					.startsWith("Notes guide\nWrite a title"));
			// Back is sent to the current activity as a down event followed by an up event.
			for (int a : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
				current.dispatchKeyEvent(new KeyEvent(a, KeyEvent.KEYCODE_BACK));
			assertTrue("the preview opened over its form, back returns to it", until(() -> page() == form, 3000));
		}
		assertEquals("asked once, then shown from the cache", 1, server().received("PREVIEW").stream().filter(url::equals).count());
	}

	@Test
	public void signatureIsSavedOrShown() throws Exception {
		startApp(null, null);
		String url = "http://notes.app/clientdownload?files/Pictures/team.png";
		File png = new File("stubs/server-data/files/Pictures/team.png");
		HtmlPage page = forms("notes", url, "signature", "Sign", url, "signpreview", "Show");
		// Sign is tapped directly instead of through submit, because only a saved file is awaited,
		// not a new page.
		tap(find(page.rootView_, 51, "value", "Sign"));
		File saved = new File(PreviewManager.getInstance().getFileBoxCacheDirPath(), "team.png");
		assertTrue("sent: kept in the file box", until(() -> saved.exists() && saved.length() == png.length(), 8000));
		HtmlPage shown = submit(page, "Show");
		View img = find(shown.rootView_, HtmlConst.getTagId("img"), null, null);
		// The image attribute's value, after its first five characters, names the local file being
		// shown, and that file must match the server's bytes.
		assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(new File(img.getAttributes().getAttribute_Str(253, "").substring(5)).toPath()));
		// A condition that never holds turns until into a plain 500 ms pause, which lets the image
		// paint before the screenshot.
		until(() -> false, 500);
		assertEquals("previewed: painted", BitmapFactory.decodeFile(png.getPath()).getPixel(32, 32),
				shot().getPixel(img.viewRc.x_ + img.viewRc.width_ / 2, img.viewRc.y_ + img.viewRc.height_ / 2));
		// Two requests are expected: one for Sign and one for Show.
		assertEquals(2, server().received("SIGNATURE").stream().filter(url::equals).count());
	}

	@Test
	public void missingFilesAreRefusedWithTheServersFault() throws Exception {
		startApp(null, null);
		HtmlPage page = forms("notes", "http://notes.app/notes/gone.txt", "preview", "Preview", "http://notes.app/notes/gone.png",
				"signpreview", "Show");
		for (String b : new String[] { "Preview", "Show" }) {
			String file = b.equals("Show") ? "gone.png" : "gone.txt";
			assertNull(submit(page, b));
			assertTrue(until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertCustomDialog
					&& ((AlertCustomDialog) d).msg_.contains("no such file: http://notes.app/notes/" + file)), 5000));
		}
	}
}
