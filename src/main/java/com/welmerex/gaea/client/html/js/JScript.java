package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.htmlunit.corejs.javascript.BaseFunction;
import org.htmlunit.corejs.javascript.Callable;
import org.htmlunit.corejs.javascript.Context;
import org.htmlunit.corejs.javascript.ContextFactory;
import org.htmlunit.corejs.javascript.NativeJavaObject;
import org.htmlunit.corejs.javascript.RhinoException;
import org.htmlunit.corejs.javascript.Scriptable;
import org.htmlunit.corejs.javascript.ScriptableObject;
import org.htmlunit.corejs.javascript.Undefined;
import org.htmlunit.corejs.javascript.WrapFactory;
import org.htmlunit.corejs.javascript.Wrapper;
import org.mozilla.javascript.Function;

/**
 * The script context of one page: its own scope on the script engine, holding the page's
 * functions and the Java objects its scripts use (page, document, util, cache, audioplayer, push).
 * May be called from any thread; the engine is entered on the calling thread.
 */
public class JScript
{
	static final ContextFactory factory_ = new ContextFactory()
	{
		@Override
		protected void onContextCreated(Context cx)
		{
			super.onContextCreated(cx);
			cx.setLanguageVersion(Context.VERSION_ES6);
			WrapFactory wf = new WrapFactory()
			{
				@Override
				public Scriptable wrapAsJavaObject(Context cx, Scriptable scope, Object obj, Class<?> type)
				{
					return new Host(scope, obj, type);
				}
			};
			wf.setJavaPrimitiveWrap(false);
			cx.setWrapFactory(wf);
		}
	};

	private HtmlPage page_;

	private ScriptableObject scope_;

	public JScript(HtmlPage page)
	{
		page_ = page;
		final JSCacheValue cache = new JSCacheValue();
		cache.setValue(page);
		factory_.call(cx -> {
			scope_ = cx.initSafeStandardObjects();
			ScriptableObject.putProperty(scope_, "page", Context.javaToJS(page_, scope_, cx));
			ScriptableObject.putProperty(scope_, "document", Context.javaToJS(this, scope_, cx));
			ScriptableObject.putProperty(scope_, "util", Context.javaToJS(new JSUtil(), scope_, cx));
			ScriptableObject.putProperty(scope_, "cache", Context.javaToJS(cache, scope_, cx));
			ScriptableObject.putProperty(scope_, "audioplayer", Context.javaToJS(new JSAudioPlayerValue(), scope_, cx));
			ScriptableObject.putProperty(scope_, "push", Context.javaToJS(new JSPushValue(), scope_, cx));
			return null;
		});
	}

	/**
	 * Runs script text (a page's script block) in the page's scope and gives its value for Java
	 * (a function as a Function); a script error is logged.
	 */
	public Object runScript(final String script)
	{
		try
		{
			return factory_.call(cx -> toJava(cx.evaluateString(scope_, script, "page", 1, null), scope_));
		}
		catch (RhinoException e)
		{
			Log.e("JScript: " + e.getMessage());
			return null;
		}
	}

	public Object callJSFunction(Function fn, Object[] args)
	{
		return fn == null ? null : fn.call(args);
	}

	/**
	 * fnOrScript names a function (or is an expression giving one), which is called with args;
	 * any other script text is just run.
	 */
	public Object callJSFunction(String fnOrScript, Object[] args)
	{
		if (fnOrScript == null)
			return null;
		if (fnOrScript.startsWith("javascript:"))
			fnOrScript = fnOrScript.substring(11);
		Object fn = runScript(fnOrScript);
		return fn instanceof Function ? ((Function) fn).call(args) : fn;
	}

	public Object callJSFunction(String script)
	{
		return callJSFunction(script, new Object[0]);
	}

	/** The page's view whose id attribute is id, or null. */
	public View getElementById(String id)
	{
		return page_ == null ? null : findView(page_.rootView_, id);
	}

	private static View findView(View v, String id)
	{
		if (v == null)
			return null;
		if (v.getAttributes() != null && id.equals(v.getAttributes().getAttribute_Str(228, "")))
			return v;
		if (v instanceof BlockView)
		{
			BlockView b = (BlockView) v;
			for (int i = 0; i < b.getChildSize(); i++)
			{
				View r = findView(b.getChildView(i), id);
				if (r != null)
					return r;
			}
		}
		return null;
	}

	/** Script values handed to Java: script functions become Functions, wrappers their objects. */
	static Object toJava(Object v, Scriptable scope)
	{
		if (v instanceof BaseFunction)
			return new Function(factory_, ScriptableObject.getTopLevelScope(scope), (Callable) v);
		if (v instanceof Wrapper)
			return ((Wrapper) v).unwrap();
		if (v instanceof CharSequence)
			return v.toString();
		if (v == Undefined.instance)
			return null;
		return v;
	}

	/**
	 * Script view of a Java object. Its members are the engine's usual ones, except that script
	 * functions given to it arrive as Functions, and jsFunction_x methods are reached as x
	 * (a single Object[] parameter takes all arguments).
	 */
	static class Host extends NativeJavaObject
	{
		Host(Scriptable scope, Object obj, Class<?> type)
		{
			super(scope, obj, type);
		}

		@Override
		public boolean has(String name, Scriptable start)
		{
			return super.has(name, start) || jsMethods(name).size() > 0;
		}

		@Override
		public Object get(String name, Scriptable start)
		{
			final Object v = super.get(name, start);
			if (v instanceof Callable)
				return new BaseFunction()
				{
					@Override
					public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
					{
						for (int i = 0; i < args.length; i++)
							if (args[i] instanceof BaseFunction)
								args[i] = toJava(args[i], scope);
						return ((Callable) v).call(cx, scope, thisObj, args);
					}
				};
			if (v != NOT_FOUND)
				return v;
			final ArrayList<Method> ms = jsMethods(name);
			if (ms.isEmpty())
				return v;
			return new BaseFunction()
			{
				@Override
				public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
				{
					Object[] a = new Object[args.length];
					for (int i = 0; i < a.length; i++)
						a[i] = toJava(args[i], scope);
					for (Method m : ms)
					{
						Class<?>[] p = m.getParameterTypes();
						Object[] ja;
						if (p.length == 1 && p[0] == Object[].class)
							ja = new Object[] { a };
						else if (p.length == a.length)
						{
							ja = new Object[a.length];
							for (int i = 0; i < a.length; i++)
								ja[i] = Context.jsToJava(a[i], p[i]);
						}
						else
							continue;
						try
						{
							return cx.getWrapFactory().wrap(cx, scope, m.invoke(javaObject, ja), m.getReturnType());
						}
						catch (Exception e)
						{
							throw Context.throwAsScriptRuntimeEx(e);
						}
					}
					throw Context.reportRuntimeError("no " + name + " for " + a.length + " arguments");
				}
			};
		}

		@Override
		public void put(String name, Scriptable start, Object value)
		{
			super.put(name, start, toJava(value, start));
		}

		private ArrayList<Method> jsMethods(String name)
		{
			ArrayList<Method> ms = new ArrayList<Method>();
			for (Method m : javaObject.getClass().getMethods())
				if (m.getName().equals("jsFunction_" + name))
					ms.add(m);
			return ms;
		}
	}
}
