/*
 * Builds entry animations for views and list layouts from one shared instance, which is created on
 * first use. Each animation fades in over 300 ms unless the duration argument replaces that value.
 * The flying variants also slide the view down from one own height above its place.
 */
package com.welmerex.gaea.client.html.emp;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

public class EmpAnimationManager {

	private static EmpAnimationManager sInstance;

	public static EmpAnimationManager getInstance() {
		if (sInstance == null) {
			sInstance = new EmpAnimationManager();
		}
		return sInstance;
	}

	private EmpAnimationManager() {

	}

	/**
	 * Combines the fade with a slide lasting duration ms. With a child delay of 0.5, each child
	 * starts half an animation length after the one before it, so a duration of 400 spaces the
	 * children 200 ms apart.
	 */
	public LayoutAnimationController getFlyingAnim(int duration) {
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(300);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,

				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		animation.setDuration(duration);
		set.addAnimation(animation);
		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		return controller;

	}

	public LayoutAnimationController getFadeAnim(int duration) {

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(300);

		// This call replaces the 300 ms set above, so the fade lasts duration ms.
		animation.setDuration(duration);
		LayoutAnimationController controller = new LayoutAnimationController(
				animation, 0.5f);
		return controller;

	}

	/**
	 * Uses the same fade and slide as getFlyingAnim, but returns them as a plain Animation for a
	 * single view instead of a layout controller.
	 */
	public Animation getFadeFlyingAnim(int duration, int old) {

		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(300);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,

				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		animation.setDuration(duration);
		set.addAnimation(animation);
		return set;
	}

}
