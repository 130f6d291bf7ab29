package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.KeyDownEvent;
import com.welmerex.gaea.client.core.event.KeyUpEvent;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.event.PenDownEvent;
import com.welmerex.gaea.client.core.event.PenMoveEvent;
import com.welmerex.gaea.client.core.event.PenUpEvent;
import com.welmerex.gaea.client.core.event.ScreenScrollEvent;
import com.welmerex.gaea.client.html.view.ScreenView;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;

/**
 * The page-engine window: shows the canvases (GaeaMain's) in a ScreenView, passes touches and
 * the back key to the window manager (module 0) and opens the page Utils.enterApp left for it.
 */
public class GaeaAndroid extends Activity {

	/** The page to open once this window is up (set by Utils.enterApp). */
	public static OpenPageEvent openEvent_;

	private ScreenView screenView_;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		GaeaMain.setContext(this);
		GaeaMain.addActivity(this);
		GaeaMain main = GaeaMain.getInstance();
		screenView_ = new ScreenView(this);
		main.canvas_ = new GaeaCanvas(this, false);
		main.topCanvas_ = new GaeaCanvas(this, true);
		main.topCanvas_.setVisibility(View.GONE);
		screenView_.addView(main.canvas_, fullSize());
		screenView_.addView(main.topCanvas_, fullSize());
		main.canvas_.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent e) {
				return onCanvasTouch(e);
			}
		});
		main.screenView = screenView_;
		setContentView(screenView_);
		postOpenEvent();
	}

	private static AbsoluteLayout.LayoutParams fullSize() {
		return new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		postOpenEvent();
	}

	private void postOpenEvent() {
		OpenPageEvent ev = openEvent_;
		openEvent_ = null;
		if (ev != null) {
			EventManager.getInstance().postEvent(0, ev, this);
		}
	}

	private boolean onCanvasTouch(MotionEvent e) {
		int x = (int) e.getX();
		int y = (int) e.getY();
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			GaeaMain.clickPoint_.x_ = x;
			GaeaMain.clickPoint_.y_ = y;
			PenDownEvent ev = new PenDownEvent();
			ev.x_ = x;
			ev.y_ = y;
			EventManager.getInstance().postEvent(0, ev, this);
			return true;
		}
		case MotionEvent.ACTION_MOVE: {
			PenMoveEvent ev = new PenMoveEvent();
			ev.x_ = x;
			ev.y_ = y;
			EventManager.getInstance().postEvent(0, ev, this);
			return true;
		}
		case MotionEvent.ACTION_UP: {
			PenUpEvent ev = new PenUpEvent();
			ev.x_ = x;
			ev.y_ = y;
			ev.abs_x = (int) e.getRawX();
			ev.abs_y = (int) e.getRawY();
			EventManager.getInstance().postEvent(0, ev, this);
			// A mostly horizontal stroke is also a swipe (a page group slides its side pages on it).
			int dx = x - GaeaMain.clickPoint_.x_;
			if (Math.abs(dx) > Utils.changeDipToPx(50) && Math.abs(dx) > Math.abs(y - GaeaMain.clickPoint_.y_)) {
				ScreenScrollEvent swipe = new ScreenScrollEvent();
				swipe.lastPenDown_.x_ = GaeaMain.clickPoint_.x_;
				swipe.lastPenDown_.y_ = GaeaMain.clickPoint_.y_;
				swipe.lastPenMove_.x_ = swipe.lastPenUp_.x_ = x;
				swipe.lastPenMove_.y_ = swipe.lastPenUp_.y_ = y;
				EventManager.getInstance().postEvent(0, swipe, this);
			}
			return true;
		}
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			EventManager.getInstance().postEvent(0, new KeyDownEvent(), this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			EventManager.getInstance().postEvent(0, new KeyUpEvent(), this);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GaeaMain.setContext(this);
	}

	@Override
	protected void onDestroy() {
		GaeaMain.removeActivity(this);
		GaeaMain main = GaeaMain.getInstance();
		if (main.screenView == screenView_) {
			main.screenView = null;
			main.canvas_ = null;
			main.topCanvas_ = null;
		}
		super.onDestroy();
	}
}
