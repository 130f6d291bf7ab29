/*
 * A dialog built on AlertDialog that shows a title, a message and an icon chosen by alert type,
 * with one of three layouts chosen by Global.isEMP and the type. The button wiring depends on the
 * type. ALERT_ASK and ALERT_THREE_BUTTON keep the ok and cancel buttons, and cancel closes the
 * dialog. Every other type shows only the confirm button, which closes the dialog. okText and
 * comfirmText must be set before the first show(), because onCreate reads them. The click-listener
 * setters only take effect after show() has run onCreate, since the buttons are null until then. A
 * static flag shared by every instance stops a second dialog from showing while one is open.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.Utils;

public class CustomDialog extends AlertDialog {
	/**
	 * Shared by all instances: show() sets it, and cancel() and dismiss() clear it.
	 */
	static boolean show = false;
	public String title;
	public String message;
	LinearLayout btn_ok;
	LinearLayout btn_cancel;
	LinearLayout btn_confirm;
	public String appId = "";
	/**
	 * An empty string leaves the button text the layout already has; onCreate applies these values
	 * only once.
	 */
	public String okText = "";
	public String comfirmText = "";
	public UIbase.AlertType type;
	/**
	 * Only stored here and handed back by getNextaction; nothing in this class acts on it.
	 */
	public String nextaction_ = "";
	public Context context_;
	public boolean isFaultAlert_ = false;
	public TextView btn_confirm_text;
	public TextView btn_ok_text;

	private int screenAllWidth_;
	private int screenAllHeight_;

	public CustomDialog(Context context, UIbase.AlertType type, String message,
			String title) {

		super(context);
		context_ = context;
		this.title = title;
		this.message = message;
		this.type = type;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The download layout is used only for a three-button alert under EMP; other EMP alerts
		// use the EMP layout, and everything else uses the exmobi layout.
		if (Global.isEMP && type == UIbase.AlertType.ALERT_THREE_BUTTON) {
			setContentView(Utils.getResourcesIdentifier(context_,
					"R.layout.emp_download_dialog"));
		} else if (Global.isEMP) {
			setContentView(Utils.getResourcesIdentifier(context_,
					"R.layout.emp_custom_dialog"));

		} else {
			setContentView(Utils.getResourcesIdentifier(context_,
					"R.layout.exmobi_custom_dialog"));
		}
		setCanceledOnTouchOutside(false);
		// 标题
		TextView titleView = (TextView) findViewById(Utils.getResourcesIdentifier(
				context_, "R.id.exmobi_alert_title"));
		titleView.setText(title);

		// The screen size is kept in pixels for the message-width, scroll-height and confirm-width
		// calculations below.
		DisplayMetrics displayMetric = context_.getResources().getDisplayMetrics();
		screenAllWidth_ = displayMetric.widthPixels;
		screenAllHeight_ = displayMetric.heightPixels;

		// 信息区域
		TextView messageView = (TextView) findViewById(Utils.getResourcesIdentifier(
				context_, "R.id.exmobi_alert_message"));
		// If the screen is 1080 px wide and changeDipToPx(70) returns 210, the message text wraps
		// at 870 px.
		int maxwidth_ = screenAllWidth_ - Utils.changeDipToPx(70);
		messageView.setMaxWidth(maxwidth_);
		messageView.setText(message);
		// Both arguments are plain numbers, which MeasureSpec reads as UNSPECIFIED mode, so the
		// measured height is the full wrapped text height under the max width set above.
		messageView.measure(maxwidth_, 0);
		int maxheight_ = messageView.getMeasuredHeight();
		// Limit the message area height so the buttons stay on screen
		if (maxheight_ > (screenAllHeight_ - Utils.changeDipToPx(240))) {
			ScrollView scroll = (ScrollView) findViewById(Utils.getResourcesIdentifier(
					context_, "R.id.exmobi_alert_scroll"));
			ViewGroup.LayoutParams params = scroll.getLayoutParams();
			// With a 1920 px screen and changeDipToPx(240) returning 720, a taller message is held
			// in a 1200 px scroll area.
			params.height = screenAllHeight_ - Utils.changeDipToPx(240);
			scroll.setLayoutParams(params);
		}

		// 加载信息图标
		boolean isAsk = false;
		int res = Utils.getResourcesIdentifier(context_,
				"R.drawable.exmobi_alert_info");
		if (UIbase.AlertType.ALERT_ALARM == type)
			res = Utils.getResourcesIdentifier(context_,
					"R.drawable.exmobi_alert_alarm");
		else if (UIbase.AlertType.ALERT_ERROR == type)
			res = Utils.getResourcesIdentifier(context_,
					"R.drawable.exmobi_alert_error");
		else if (UIbase.AlertType.ALERT_ASK == type) {
			res = Utils.getResourcesIdentifier(context_,
					"R.drawable.exmobi_alert_ask");
			isAsk = true;
		} else if (UIbase.AlertType.ALERT_THREE_BUTTON == type) {
			// Uses the compiled resource id instead of a lookup by name; the drawable name is the
			// same as in the default case.
			res = R.drawable.exmobi_alert_info;
		} else
			res = Utils.getResourcesIdentifier(context_,
					"R.drawable.exmobi_alert_info");

		ImageView imageview = (ImageView) findViewById(Utils.getResourcesIdentifier(
				context_, "R.id.exmobi_dialog_type"));
		imageview.setImageResource(res);

		btn_ok = (LinearLayout) findViewById(Utils.getResourcesIdentifier(context_,
				"R.id.exmobi_btn_ok"));
		btn_ok_text = (TextView) findViewById(Utils.getResourcesIdentifier(context_,
				"R.id.exmobi_btn_ok_text"));
		btn_confirm_text = (TextView) findViewById(Utils.getResourcesIdentifier(
				context_, "R.id.exmobi_btn_confirm_text"));
		// Applied here rather than in the setters, so changes after onCreate have no effect on the
		// button text.
		if (okText.length() > 0)
			btn_ok_text.setText(okText);
		if (comfirmText.length() > 0)
			btn_confirm_text.setText(comfirmText);

		// Swaps to the pressed background on ACTION_DOWN and back on ACTION_UP; returning false
		// lets the click listener still receive the event.
		btn_ok.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					if (Global.isEMP)
						arg0.setBackgroundResource(Utils.getResourcesIdentifier(
								context_, "R.drawable.emp_circle_corner_btn_click"));
					else
						arg0.setBackgroundResource(Utils.getResourcesIdentifier(
								context_,
								"R.drawable.exmobi_circle_corner_btn_click"));
				} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
					if (Global.isEMP)
						arg0.setBackgroundResource(Utils.getResourcesIdentifier(
								context_, "R.drawable.emp_circle_corner_btn"));
					else
						arg0.setBackgroundResource(Utils.getResourcesIdentifier(
								context_,
								"R.drawable.exmobi_circle_corner_btn"));
				}
				return false;
			}
		});
		btn_cancel = (LinearLayout) findViewById(Utils.getResourcesIdentifier(
				context_, "R.id.exmobi_btn_cancel"));
		btn_confirm = (LinearLayout) findViewById(Utils.getResourcesIdentifier(
				context_, "R.id.exmobi_btn_confirm"));
		// The same press effect as on the ok button, applied to confirm whatever the alert type.
		btn_confirm.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					if (Global.isEMP)
						arg0.setBackgroundResource(Utils.getResourcesIdentifier(
								context_, "R.drawable.emp_circle_corner_btn_click"));
					else
						arg0.setBackgroundResource(Utils.getResourcesIdentifier(
								context_,
								"R.drawable.exmobi_circle_corner_btn_click"));
				} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
					if (Global.isEMP)
						arg0.setBackgroundResource(Utils.getResourcesIdentifier(
								context_, "R.drawable.emp_circle_corner_btn"));
					else
						arg0.setBackgroundResource(Utils.getResourcesIdentifier(
								context_,
								"R.drawable.exmobi_circle_corner_btn"));
				}
				return false;
			}
		});
		// ALERT_ASK hides confirm and keeps ok and cancel, with cancel closing the dialog until
		// setCancelClickListener replaces it.
		if (isAsk) {
			btn_confirm.setVisibility(View.GONE);

			btn_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cancel();
				}
			});
			btn_cancel.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {

					if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
						if (Global.isEMP)
							arg0.setBackgroundResource(Utils
									.getResourcesIdentifier(
											context_,
											"R.drawable.emp_circle_corner_btn_click"));
						else
							arg0.setBackgroundResource(Utils
									.getResourcesIdentifier(
											context_,
											"R.drawable.exmobi_circle_corner_btn_click"));
					} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
						if (Global.isEMP)
							arg0.setBackgroundResource(Utils
									.getResourcesIdentifier(
											context_,
											"R.drawable.emp_circle_corner_btn"));
						else
							arg0.setBackgroundResource(Utils
									.getResourcesIdentifier(
											context_,
											"R.drawable.exmobi_circle_corner_btn"));
					}
					return false;
				}
			});
		} else {
			// ALERT_THREE_BUTTON keeps all three buttons and gives only cancel a default action.
			if (UIbase.AlertType.ALERT_THREE_BUTTON == type) {
				btn_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cancel();
					}
				});
				btn_cancel.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {

						if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
							if (Global.isEMP)
								arg0.setBackgroundResource(Utils
										.getResourcesIdentifier(
												context_,
												"R.drawable.emp_circle_corner_btn_click"));
							else
								arg0.setBackgroundResource(R.drawable.exmobi_circle_corner_btn_click);
						} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
							if (Global.isEMP)
								arg0.setBackgroundResource(Utils
										.getResourcesIdentifier(
												context_,
												"R.drawable.emp_circle_corner_btn"));
							else
								arg0.setBackgroundResource(R.drawable.exmobi_circle_corner_btn);
						}
						return false;
					}
				});
			} else {
				// All other types show only the confirm button. With a 1080 px screen,
				// changeDipToPx(32) = 96 and changeDipToPx(20) = 60, its width is 984 / 2 - 60 =
				// 432 px.
				btn_ok.setVisibility(View.GONE);
				btn_cancel.setVisibility(View.GONE);
				ViewGroup.LayoutParams lpms = btn_confirm
						.getLayoutParams();
				lpms.width = (screenAllWidth_ - Utils.changeDipToPx(32)) / 2
						- Utils.changeDipToPx(20);

				btn_confirm.setLayoutParams(lpms);

				// This default close is replaced if setOkClickListener or setComfirmClickListener
				// is called, so the new listener must close the dialog itself if that is wanted.
				btn_confirm.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cancel();
					}
				});
			}

		}

	}

	public void setNextaction(String nextaction) {
		nextaction_ = nextaction;
	}

	public void setFaultAlert(boolean b) {
		this.isFaultAlert_ = b;
	}

	/**
	 * Returns the value stored by setNextaction; the argument is not read.
	 */
	public String getNextaction(String nextaction) {
		return nextaction_;
	}

	/**
	 * Sends the listener to whichever button acts as "ok" for the type: btn_ok for ALERT_ASK and
	 * ALERT_THREE_BUTTON, and btn_confirm otherwise, since btn_ok is hidden there. Before onCreate
	 * btn_ok is null and the call is ignored.
	 */
	public void setOkClickListener(View.OnClickListener listener) {
		if (btn_ok == null)
			return;
		if (UIbase.AlertType.ALERT_ASK == type)
			btn_ok.setOnClickListener(listener);
		else if (UIbase.AlertType.ALERT_THREE_BUTTON == type) {
			btn_ok.setOnClickListener(listener);
		} else
			btn_confirm.setOnClickListener(listener);
	}

	/**
	 * Ignored before onCreate; otherwise replaces whatever listener confirm had, including the
	 * default close.
	 */
	public void setComfirmClickListener(View.OnClickListener listener) {
		if (btn_confirm == null)
			return;
		btn_confirm.setOnClickListener(listener);

	}

	/**
	 * Ignored before onCreate; for ALERT_ASK and ALERT_THREE_BUTTON it replaces the default
	 * cancel() action.
	 */
	public void setCancelClickListener(View.OnClickListener listener) {
		if (btn_cancel == null)
			return;
		btn_cancel.setOnClickListener(listener);
	}

	/**
	 * Consuming the Back key, together with setCanceledOnTouchOutside(false),
	 * means only the buttons can close the dialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * The Back key's release is consumed as well, so neither half of the key press reaches the
	 * base dialog.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * While any CustomDialog is showing, this call does nothing. The first super.show() runs
	 * onCreate, which builds the views.
	 */
	@Override
	public void show() {
		if (!show) {
			super.show();
			show = true;
		}

	}

	/**
	 * The default button actions close the dialog through here, which clears the shared flag so
	 * another dialog can show.
	 */
	@Override
	public void cancel() {
		super.cancel();
		show = false;
	}

	/**
	 * dismiss() also clears the flag, so either way of closing lets the next dialog appear.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		show = false;
	}

	@Override
	public void hide() {
		super.hide();
	}

}
