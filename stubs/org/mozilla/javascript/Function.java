// Replacement of the outside script runtime's Function: a Java handle to a script function, run by org.htmlunit.corejs.javascript.
package org.mozilla.javascript;

import org.htmlunit.corejs.javascript.Callable;
import org.htmlunit.corejs.javascript.Context;
import org.htmlunit.corejs.javascript.ContextFactory;
import org.htmlunit.corejs.javascript.RhinoException;
import org.htmlunit.corejs.javascript.Scriptable;
import org.htmlunit.corejs.javascript.Undefined;
import org.htmlunit.corejs.javascript.Wrapper;

/**
 * A script function bound to its page's scope. Java code may also subclass it and override call();
 * such a Function is not bound and its base call returns null.
 */
public class Function
{
	private ContextFactory factory_;
	private Scriptable scope_;
	private Callable fn_;

	public Function()
	{
	}

	public Function(ContextFactory factory, Scriptable scope, Callable fn)
	{
		factory_ = factory;
		scope_ = scope;
		fn_ = fn;
	}

	public Object call()
	{
		return call(new Object[0]);
	}

	/** Calls the script function with the Java arguments as script values; gives its result for Java. */
	public Object call(final Object[] args)
	{
		if (fn_ == null)
			return null;
		try
		{
			return factory_.call(cx -> {
				Object[] jsArgs = new Object[args == null ? 0 : args.length];
				for (int i = 0; i < jsArgs.length; i++)
					jsArgs[i] = toJS(cx, args[i]);
				Object r = fn_.call(cx, scope_, scope_, jsArgs);
				return r instanceof Wrapper ? ((Wrapper) r).unwrap() : r instanceof CharSequence ? r.toString()
						: r == Undefined.instance ? null : r;
			});
		}
		catch (RhinoException e)
		{
			android.util.Log.e("JScript", e.getMessage());
			return null;
		}
	}

	private Object toJS(Context cx, Object o)
	{
		if (o instanceof NativeArray)
		{
			Object[] items = ((NativeArray) o).list_.toArray();
			for (int i = 0; i < items.length; i++)
				items[i] = Context.javaToJS(items[i], scope_, cx);
			return cx.newArray(scope_, items);
		}
		return Context.javaToJS(o, scope_, cx);
	}
}
