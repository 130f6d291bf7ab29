package com.welmerex.gaea.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root frame of the splash screen (background image plus spinner).
 */
public class CustomFrame extends FrameLayout {

	public CustomFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
