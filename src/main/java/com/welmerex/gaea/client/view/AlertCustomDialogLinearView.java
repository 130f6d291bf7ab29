package com.welmerex.gaea.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.welmerex.gaea.client.html.activity.AlertCustomDialog;
import com.welmerex.gaea.client.os.UIbase;

/**
 * Drawing surface of AlertCustomDialog: the dialog paints itself (background, title, message,
 * buttons) into this view's canvas.
 */
public class AlertCustomDialogLinearView extends LinearLayout {

	private AlertCustomDialog dialog_;

	public AlertCustomDialogLinearView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	/** The dialog already holds type, title and message; it draws them in paint(). */
	public void setAttribute(UIbase.AlertType type, String title, String msg, AlertCustomDialog dialog) {
		dialog_ = dialog;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (dialog_ != null) {
			dialog_.paint(canvas);
		}
	}
}
