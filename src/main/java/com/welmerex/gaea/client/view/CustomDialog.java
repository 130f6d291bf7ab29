package com.welmerex.gaea.client.view;

import android.app.ProgressDialog;
import android.content.Context;

import com.welmerex.gaea.client.os.ResMng;

/**
 * The client's modal progress dialog. Whirling mode shows only a caption with a spinner; loading
 * mode (entered by setting the percent line before the dialog is first shown) adds a bar with the
 * size text and the percentage. Unlike html.activity.CustomDialog it is not blocked by another
 * dialog that is showing.
 */
public class CustomDialog extends ProgressDialog {

	public CustomDialog(Context context) {
		super(context);
		// Caption until a caller sets its own.
		setMessage(ResMng.getResString("exmobi_res_msg_loading"));
		setCanceledOnTouchOutside(false);
	}

	/** Creates, shows and returns a dialog, like ProgressDialog.show. */
	public static CustomDialog show(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		CustomDialog dialog = new CustomDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}

	/** Caption text. */
	public void setProgressInfo(String info) {
		setMessage(info);
	}

	/**
	 * Size/percent line. Before the first show this also selects the loading (bar) mode, since
	 * the style can only change before the views are built.
	 */
	public void setProgressPesentInfo(String info) {
		if (!isShowing()) {
			setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}
		setProgressNumberFormat(info == null ? null : info.replace("%", "%%"));
	}

	/** Loading progress, e.g. ("12KB/300KB", 4). */
	public void changeview(String sizeText, int percent) {
		setProgressNumberFormat(sizeText);
		setProgress(percent);
	}
}
