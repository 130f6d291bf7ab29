/*
 * Loads an inline page into the app's HTML engine and checks its script runtime from Java:
 * evaluating expressions, calling page functions, the form's setSuccess and setFail callbacks
 * after a submit, and a syntax error that still leaves the page usable. Each test starts the
 * client without logging in and opens the page under an app id.
 */
package com.welmerex.gaea.client.html.js;

import static org.junit.Assert.*;

import com.welmerex.gaea.client.AppHost;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.html.HtmlPage;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Page scripts: functions called from Java, form success/fail callbacks, script errors. */
@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
public class JScriptTest {

	/**
	 * inits counts onload calls, and got records the submit outcome; the success callback stores
	 * the status and the index of Hi in the response text, which is -1 when absent.
	 */
	static final String PAGE = "<html><head><title>Scripts</title><script>"
			+ "var got = 'none', inits = 0;"
			+ "function add(a, b) { return a + b; }"
			+ "function init() { inits++;"
			+ " document.getElementById('f').setSuccess(function (r) { got = 'success ' + r.status + ' ' + r.responseText.indexOf('Hi'); });"
			+ " document.getElementById('f').setFail(function (r) { got = 'fail ' + r.status; }); }"
			+ "</script></head><body onload=\"init()\">"
			+ "<form id=\"f\" action=\"http://notes.app/notes/save.xhtml\" method=\"post\">"
			+ "<input type=\"hidden\" name=\"title\" value=\"Hi\"/><input type=\"submit\" value=\"Send\"/></form></body></html>";

	static Object run(HtmlPage page, String script) {
		// Given a single string, callJSFunction evaluates it, so passing inits returns that
		// variable's value.
		return page.getJS().callJSFunction(script);
	}

	@Test
	public void pageFunctionsAndFormCallbacks() throws Exception {
		AppHost.startApp(null, null);
		HtmlPage page = AppHost.openPage("notes", PAGE, GaeaAndroid.class);
		assertTrue(AppHost.until(() -> page.rootView_ != null, 5000));
		// Script numbers come back as Number and are compared as doubles; the string arguments
		// give concatenation instead.
		assertEquals("the script block runs, onload calls init once", 1.0, ((Number) run(page, "inits")).doubleValue(), 0);
		assertEquals(5.0, ((Number) page.getJS().callJSFunction("add", new Object[] { 2, 3 })).doubleValue(), 0);
		assertEquals("ab", page.getJS().callJSFunction("add", new Object[] { "a", "b" }));
		AppHost.tap(AppHost.find(page.rootView_, 51, "type", "submit"));
		// Polls until a callback has replaced none; the message shows the actual value on failure.
		assertTrue(AppHost.until(() -> !"none".equals(run(page, "got")), 8000));
		assertTrue(String.valueOf(run(page, "got")), String.valueOf(run(page, "got")).startsWith("success 200 "));
		// A value of -1 would mean the response text lacked Hi.
		assertNotEquals("success 200 -1", run(page, "got"));
		assertSame("a success callback keeps the page", page, AppHost.page());

		// Under app id stranger, the same submit is answered with status 403, which reaches the
		// fail callback.
		HtmlPage other = AppHost.openPage("stranger", PAGE, GaeaAndroid.class);
		assertTrue(AppHost.until(() -> other.rootView_ != null, 5000));
		AppHost.tap(AppHost.find(other.rootView_, 51, "type", "submit"));
		assertTrue("a refused submit calls fail", AppHost.until(() -> "fail 403".equals(run(other, "got")), 8000));
	}

	@Test
	public void scriptErrorsLeaveThePageWorking() throws Exception {
		AppHost.startApp(null, null);
		// The inserted text breaks the script block, yet the page still loads and keeps its title.
		HtmlPage page = AppHost.openPage("notes", PAGE.replace("inits = 0;", "inits = 0; this is not a script;"), GaeaAndroid.class);
		assertTrue(AppHost.until(() -> page.rootView_ != null, 5000));
		assertEquals("Scripts", page.title_);
		// The broken block defines no functions, so add gives null, as does an unknown function; a
		// plain expression still evaluates.
		assertNull(page.getJS().callJSFunction("add", new Object[] { 1, 2 }));
		assertNull(run(page, "nosuchfunction(1)"));
		assertEquals(2.0, ((Number) run(page, "1 + 1")).doubleValue(), 0);
	}
}
