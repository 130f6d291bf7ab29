/*
 * Fills a page form through the dialogs its fields bring up, submits it to the server and checks
 * the posted values; it then resets and resubmits, and finally checks that a submit button's
 * onclick changes a hidden field before the form is sent. Between submits, Back presses return
 * from the result page to the form.
 */
package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;

import com.welmerex.gaea.client.AppHost;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.HtmlConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/** A page's form filled in by taps on its fields, submitted to the server and reset. */
@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
public class FormViewTest {

	/** Taps the page's view of tag with attr = value once it is painted. */
	static void tap(HtmlPage page, int tag, String attr, String value) throws Exception {
		View v = AppHost.find(page.rootView_, tag, attr, value);
		// Waits up to 3 s for the view to have a laid-out width before tapping it.
		assertTrue(AppHost.until(() -> v.viewRc.width_ > 0, 3000));
		AppHost.tap(v);
	}

	/** The dialog that a tap on the page's field of tag and name brings up. */
	static AlertDialog ask(HtmlPage page, int tag, String name) throws Exception {
		// Remembers the last dialog, so a new one is recognised by identity after the tap.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		tap(page, tag, "name", name);
		assertTrue(AppHost.until(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 3000));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void fieldsAreFilledSubmittedAndReset() throws Exception {
		AppHost.startApp(null, null);
		server.PlatformServer server = AppHost.server();
		// The second submit's onclick writes task into the hidden kind field, using the attribute
		// id HtmlConst gives for value.
		HtmlPage page = AppHost.openPage("notes", "<html><body><form action=\"http://notes.app/notes/save.xhtml\" method=\"post\">"
				+ "<input type=\"hidden\" id=\"kind\" name=\"kind\" value=\"memo\"/><input type=\"text\" name=\"title\" value=\"Untitled\"/>"
				+ "<input type=\"checkbox\" name=\"urgent\" value=\"yes\"/><select name=\"list\"><option value=\"home\">Home</option>"
				+ "<option value=\"work\">Work</option></select><input type=\"reset\" value=\"Clear\"/>"
				+ "<input type=\"submit\" value=\"Save\"/><input type=\"submit\" value=\"Save as task\" onclick=\""
				+ "document.getElementById('kind').getAttributes().setAttribute(" + HtmlConst.getAttrId("value") + ", 'task')\"/>"
				+ "</form></body></html>", GaeaAndroid.class);
		// The text field's dialog holds an EditText; its positive button stores the entry.
		AlertDialog text = ask(page, 51, "title");
		((EditText) shadowOf(text).getView()).setText("Milk");
		text.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		tap(page, 51, "name", "urgent");
		// The select's dialog lists the options in order, so item 1 is Work.
		shadowOf(ask(page, 55, "list")).clickOnItem(1);
		tap(page, 51, "type", "submit");
		assertTrue(AppHost.until(() -> server.received("FORMSUBMIT").size() == 1, 8000));
		// Fields are posted as #name in form order; the checked box sends its value yes.
		assertTrue(server.received("FORMSUBMIT").get(0), server.received("FORMSUBMIT").get(0).matches(
				".*\"#kind\":\"memo\",\"#title\":\"Milk\",\"#urgent\":\"yes\",\"#list\":\"work\".*"));

		// A full Back press, down then up, returns from the result page to the form.
		for (int a : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
			AppHost.current.dispatchKeyEvent(new KeyEvent(a, KeyEvent.KEYCODE_BACK));
		assertTrue(AppHost.until(() -> AppHost.page() == page, 3000));
		// Reset restores the initial values, Untitled and home, and the unchecked urgent box is
		// then left out of the post.
		tap(page, 51, "type", "reset");
		tap(page, 51, "type", "submit");
		assertTrue(AppHost.until(() -> server.received("FORMSUBMIT").size() == 2, 8000));
		assertTrue(server.received("FORMSUBMIT").get(1), server.received("FORMSUBMIT").get(1).matches(
				".*\"#kind\":\"memo\",\"#title\":\"Untitled\",\"#list\":\"home\".*"));

		// Waits until the result page replaces the form before pressing Back.
		assertTrue(AppHost.until(() -> AppHost.page() != page, 8000));
		for (int a : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
			AppHost.current.dispatchKeyEvent(new KeyEvent(a, KeyEvent.KEYCODE_BACK));
		assertTrue(AppHost.until(() -> AppHost.page() == page, 3000));
		tap(page, 51, "value", "Save as task");
		assertTrue(AppHost.until(() -> server.received("FORMSUBMIT").size() == 3, 8000));
		assertTrue("the button's onclick runs before its form is sent", server.received("FORMSUBMIT").get(2).contains("\"#kind\":\"task\""));
	}
}
