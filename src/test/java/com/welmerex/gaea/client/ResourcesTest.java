/*
 * Checks the app's resource use against its main Java sources under Robolectric. Src reads each
 * file without comments and with blanks squeezed, then answers by regular expressions: the
 * resource names in an expression, the first argument of a call, and the layouts a view may show
 * at a point, found by scanning backwards through braces. The first test resolves every R
 * reference and ResMng name. The second inflates each named layout once and checks each
 * findViewById id and cast against its receiver's layouts. Both collect all faults and assert once
 * at the end.
 */
package com.welmerex.gaea.client;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The resources the code names, read from the main sources: every R.type.name (in code or as a
 * "R.type.name" string) resolves by name, every ResMng name has a text, and each layout inflates
 * with every id that the code looking it up finds on it, of the class the code casts it to.
 */
@RunWith(AppTestRunner.class)
public class ResourcesTest {
	/**
	 * Group 1 is a string or char literal, kept as is; any other match is a comment, replaced by a
	 * blank, so // inside a string stays.
	 */
	private static final Pattern TOKEN = Pattern.compile("(\"(?:\\\\.|[^\"\\\\])*\"|'(?:\\\\.|[^'\\\\])*')|//[^\n]*|/\\*.*?\\*/", Pattern.DOTALL);
	/**
	 * Groups 1 and 2 match the string "R.type.name"; groups 3 and 4 match a bare R.type.name not
	 * preceded by a word or dot, skipping android.R.
	 */
	private static final Pattern RES = Pattern.compile("\"R\\.(\\w+)\\.(\\w+)\"|(?<![\\w.])R\\.(\\w+)\\.(\\w+)");
	/**
	 * Group 1 is the optional cast, group 2 the optional receiver, e.g.
	 * (TextView)row.findViewById( gives TextView and row.
	 */
	private static final Pattern FIND = Pattern.compile("(?:\\((\\w+)\\))?(?:(\\w+)(?:\\.get\\(\\w+\\))?\\.)?findViewById\\(");
	/**
	 * A head ending in name(...) with one level of inner parentheses and an optional throws
	 * clause; the caller rules out control statements.
	 */
	private static final Pattern METHOD_END = Pattern.compile("(\\w+)\\([^()]*(?:\\([^()]*\\)[^()]*)*\\)(?:throws[\\w., ]+)?$");

	/** A main source file: its text without comments and with blanks only where needed, its imports. */
	private static final class Src {
		final String name, text, pkg;

		Src(Path p) throws Exception {
			name = p.getFileName().toString();
			StringBuffer b = new StringBuffer();
			Matcher m = TOKEN.matcher(new String(Files.readAllBytes(p), "UTF-8"));
			while (m.find())
				m.appendReplacement(b, Matcher.quoteReplacement(m.group(1) != null ? m.group(1) : " "));
			m.appendTail(b);
			// Turns "foo ( a , b ) {" into "foo(a,b){", the form every pattern expects; blanks
			// inside literals change too.
			text = b.toString().replaceAll("\\s+", " ").replaceAll(" ?([().,;=\\[\\]{}]) ?", "$1");
			Matcher k = Pattern.compile("package ?([\\w.]+);").matcher(text);
			pkg = k.find() ? k.group(1) : "";
		}

		/** The resource names of type in expression e, or, e being a variable, in what it is assigned. */
		List<String> names(String e, String type) {
			List<String> out = new ArrayList<String>();
			for (Matcher m = RES.matcher(e); m.find();)
				if (type.equals(m.group(1) != null ? m.group(1) : m.group(3)))
					out.add(m.group(1) != null ? m.group(2) : m.group(4));
			// For findViewById(id) with id=R.id.ok; elsewhere in the file, this yields ok.
			if (out.isEmpty() && e.matches("\\w+"))
				for (Matcher m = Pattern.compile("(?<![\\w.])" + e + "=([^;]*);").matcher(text); m.find();)
					out.addAll(names(m.group(1), type));
			return out;
		}

		/** The first argument of the call whose "(" ends at i. */
		String arg(int i) {
			int d = 1, j = i;
			// d counts open parentheses, 1 for the call's own. The walk stops past the closing one
			// or on a top-level comma: "R.id.a,x)" gives "R.id.a".
			for (; d > 0 && !(d == 1 && text.charAt(j) == ','); j++)
				d += text.charAt(j) == '(' ? 1 : text.charAt(j) == ')' ? -1 : 0;
			return text.substring(i, d == 0 ? j - 1 : j);
		}

		/**
		 * The layouts that view v (null: the screen's content) may show at position at: those set
		 * by the nearest dominating assignment before it in its method and by the conditional ones
		 * between; when its method sets none, all that the file sets.
		 */
		Set<String> layouts(String v, int at) {
			Pattern set = Pattern.compile(v == null ? "setContentView\\(" : "(?<![\\w.])" + v + "=[^;]*?inflate\\(");
			List<int[]> sets = new ArrayList<int[]>();
			for (Matcher m = set.matcher(text); m.find();)
				sets.add(new int[] { m.start(), m.end() });
			// v.add(w) also counts; its negative second entry marks the layouts as coming from w.
			if (v != null)
				for (Matcher m = Pattern.compile("(?<![\\w.])" + v + "\\.add\\((\\w+)\\)").matcher(text); m.find();)
					sets.add(new int[] { m.start(), -m.start(1) });
			Set<String> out = new LinkedHashSet<String>();
			// Going backwards, "}" raises depth and "{" lowers it; level is the lowest depth so
			// far. A new low leaves an enclosing block, and the scan stops at a method body.
			int depth = 0, level = 0;
			scan: for (int i = at - 1; i >= 0; i--) {
				char c = text.charAt(i);
				if (c == '}')
					depth++;
				else if (c == '{' && --depth < level) {
					level = depth;
					Matcher m = METHOD_END.matcher(text.substring(Math.max(0, i - 300), i));
					if (m.find() && !m.group(1).matches("if|for|while|switch|catch|synchronized"))
						break;
				}
				for (int[] s : sets)
					if (s[0] == i) {
						out.addAll(assigned(s, i));
						// An assignment at depth level encloses at and always runs first, so the
						// scan stops; one in a closed block may not run, so it goes on.
						if (depth == level)
							break scan;
					}
			}
			// With no assignment in the method, every layout the file gives the view counts.
			if (out.isEmpty())
				for (int[] s : sets)
					out.addAll(assigned(s, s[0]));
			return out;
		}

		private List<String> assigned(int[] s, int i) {
			if (s[1] > 0)
				return names(arg(s[1]), "layout");
			Matcher w = Pattern.compile("\\w+").matcher(text);
			w.find(-s[1]);
			// The layouts of the added variable w, as they stand at the add call.
			return new ArrayList<String>(layouts(w.group(), i));
		}

		Class<?> type(String simple) throws ClassNotFoundException {
			Matcher m = Pattern.compile("import ?([\\w.]+\\." + simple + ");").matcher(text);
			if (m.find())
				return Class.forName(m.group(1));
			for (String p : new String[] { "android.widget.", "android.view.", pkg + "." })
				try {
					return Class.forName(p + simple);
				} catch (ClassNotFoundException e) {
				}
			throw new ClassNotFoundException(simple + " cast in " + name);
		}
	}

	private static List<Src> sources() throws Exception {
		try (Stream<Path> s = Files.walk(Paths.get("src/main/java"))) {
			List<Src> out = new ArrayList<Src>();
			for (Path p : s.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList()))
				out.add(new Src(p));
			// Fails if run from another working directory instead of passing with nothing checked.
			assertTrue(out.size() > 100);
			return out;
		}
	}

	@Test
	public void everyNameTheCodeUsesResolves() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		GaeaMain.setContext(ctx);
		Set<String> missing = new TreeSet<String>(), texts = new TreeSet<String>();
		int n = 0;
		for (Src s : sources()) {
			for (Matcher m = RES.matcher(s.text); m.find(); n++) {
				String r = m.group(1) != null ? "R." + m.group(1) + "." + m.group(2) : m.group();
				if (Utils.getResourcesIdentifier(ctx, r) == 0)
					missing.add(r + " (" + s.name + ")");
			}
			for (Matcher m = Pattern.compile("ResMng\\.getResString\\(\"(\\w+)\"\\)").matcher(s.text); m.find(); n++)
				if (ResMng.getResString(m.group(1)).length() == 0)
					texts.add(m.group(1) + " (" + s.name + ")");
		}
		// A floor so that a broken pattern cannot pass by matching almost nothing.
		assertTrue(n > 500);
		assertEquals("names that resolve to 0", "[]", missing.toString());
		assertEquals("ResMng names without a text", "[]", texts.toString());
	}

	@Test
	public void layoutsHoldTheViewsTheCodeLooksUp() throws Exception {
		Context ctx = new android.view.ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.R.style.Theme_DeviceDefault_Light);
		GaeaMain.setContext(ctx);
		List<String> faults = new ArrayList<String>();
		int n = 0;
		for (Src s : sources()) {
			for (String l : s.names(s.text, "layout"))
				inflate(ctx, l, faults);
			for (Matcher m = FIND.matcher(s.text); m.find();) {
				List<String> ids = s.names(s.arg(m.end()), "id");
				if (ids.isEmpty())
					continue; // framework ids, or ids a host app passes in
				String v = m.group(2) == null || m.group(2).equals("this") ? null : m.group(2);
				// A chained receiver (a "." before the match) gets no layouts and is reported.
				Set<String> layouts = m.start() > 0 && s.text.charAt(m.start() - 1) == '.' ? new TreeSet<String>() : s.layouts(v, m.start());
				if (layouts.isEmpty())
					faults.add(s.name + ": no layout known for " + m.group() + ids);
				for (String l : layouts) {
					View root = inflate(ctx, l, faults);
					for (String id : ids) {
						View found = root == null ? null : root.findViewById(Utils.getResourcesIdentifier(ctx, "R.id." + id));
						n++;
						// A layout that failed to inflate was already reported by inflate.
						if (root != null && found == null)
							faults.add(s.name + ": " + l + " lacks " + id);
						else if (found != null && m.group(1) != null && !s.type(m.group(1)).isInstance(found))
							faults.add(s.name + ": " + l + " has " + id + " as " + found.getClass().getSimpleName() + ", cast to " + m.group(1));
					}
				}
			}
		}
		assertTrue(n > 400);
		assertEquals("", String.join("\n", faults));
	}

	/**
	 * Each layout maps to its root, or to null when inflation threw, so it inflates and fails once
	 * per test.
	 */
	private final java.util.Map<String, View> inflated = new java.util.HashMap<String, View>();

	private View inflate(Context ctx, String layout, List<String> faults) {
		if (!inflated.containsKey(layout))
			try {
				inflated.put(layout, LayoutInflater.from(ctx).inflate(Utils.getResourcesIdentifier(ctx, "R.layout." + layout), null));
			} catch (RuntimeException e) {
				inflated.put(layout, null);
				faults.add(layout + " does not inflate: " + e);
			}
		return inflated.get(layout);
	}
}
