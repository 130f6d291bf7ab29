/*
 * Parses one document both as a string and from a temporary UTF-8 file, then a bundled asset, and
 * checks the element tree DomParser gives back. A second test checks that missing or broken input
 * yields null, and that absent children, attributes and text come back empty rather than null.
 * Both parse paths run through the same assertions, so they must agree on names, attributes,
 * entities, trimming and non-ASCII text.
 */
package com.welmerex.gaea.client.os.xml;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
public class DomParserTest {

	@Test
	public void readsNestedDocumentWithAttributesAndText() throws Exception {
		// The text form starts with a byte-order mark that the file form drops, so parseXmlText
		// must skip it; APP differs from app only in case, and sslport's text is padded with
		// spaces.
		String xml = "\uFEFF<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<setting>\n<ip>10.0.0.1</ip>\n"
				+ "<port ishttps=\"true\">\n <normalport>8001</normalport>\n <sslport> 8443 </sslport>\n</port>\n"
				+ "<app id=\"a\">A &amp; B</app><APP id=\"b\"/><title>移动工作台</title></setting>";
		File f = File.createTempFile("dom", ".xml");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(xml.substring(1).getBytes("UTF-8"));
		}
		for (DomElement root : new DomElement[] { DomParser.parseXmlText(xml),
				DomParser.parseXmlFile(f.getPath(), null) }) {
			assertEquals("setting", root.getName());
			assertEquals("10.0.0.1", root.selectChildNode("ip").getText());
			DomElement port = root.selectChildNode("port");
			assertEquals("true", port.getAttribute("ishttps"));
			assertEquals("8001", port.selectChildNode("normalport").getText());
			// The padded " 8443 " comes back trimmed.
			assertEquals("8443", port.selectChildNode("sslport").getText());
			// Counts both app and APP, so child names match regardless of case.
			assertEquals(2, root.selectChildNodes("app").size());
			assertEquals("A & B", root.selectChildNode("app").getText());
			assertEquals("b", root.selectChildNodes("app").get(1).getAttribute("id"));
			assertEquals("移动工作台", root.selectChildNode("title").getText());
		}
		// The bundled settings, as Global reads them.
		DomElement bundled = DomParser.parseXmlFile("assets:/data/sys/setting.xml",
				RuntimeEnvironment.getApplication());
		assertEquals("3", bundled.selectChildNode("savecachedays").getText());
	}

	@Test
	public void missingOrBrokenInputGivesNullAndAbsentPartsAreEmpty() {
		assertNull(DomParser.parseXmlText(null));
		assertNull(DomParser.parseXmlText(""));
		assertNull(DomParser.parseXmlText("not xml at all"));
		assertNull(DomParser.parseXmlFile("/no/such/file.xml", null));
		assertNull(DomParser.parseXmlFile("assets:/data/sys/none.xml", RuntimeEnvironment.getApplication()));
		DomElement root = DomParser.parseXmlText("<r><c/></r>");
		assertNull(root.selectChildNode("x"));
		assertTrue(root.selectChildNodes("x").isEmpty());
		assertEquals("", root.getAttribute("x"));
		assertEquals("", root.selectChildNode("c").getText());
	}
}
