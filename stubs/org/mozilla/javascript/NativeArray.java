// Replacement of the outside script runtime's NativeArray: a Java list that reaches scripts as an org.htmlunit.corejs.javascript array.
package org.mozilla.javascript;

import java.util.ArrayList;

/** Its items become a script array when it is passed to a Function (see Function.call). */
public class NativeArray
{
	final ArrayList<Object> list_;

	public NativeArray(ArrayList<Object> list)
	{
		list_ = list;
	}
}
