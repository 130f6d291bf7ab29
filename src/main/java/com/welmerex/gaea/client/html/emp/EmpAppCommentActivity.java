/*
 * Collects a star rating and a text comment for the app currently shown in EmpAppDetialActivity
 * and posts them as an AppEvaluationEvent. onCreate finds the views first, then wires the star and
 * submit listeners. Tapping the n-th star sets the rating to n and redraws only the stars between
 * the old and new rating. Submit closes the screen even when no current app is set, and in that
 * case nothing is sent.
 */
package com.welmerex.gaea.client.html.emp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.eventemp.AppEvaluationEvent;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;

import org.json.JSONException;

public class EmpAppCommentActivity extends Activity {
	EditText comment;
	ImageView submitBtn;
	/**
	 * Star images in left-to-right order, where index i stands for a rating of i+1.
	 */
	ImageView imgArray[] = new ImageView[5];
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getResourcesIdentifier(this,
				"R.layout.emp_appcomment"));
		initView();
		initListener();
		initData();

	}

	private void initView() {

		comment = (EditText) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.emp_comments"));
		submitBtn = (ImageView) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.emp_appcomment_submit"));

		imgArray[0] = (ImageView) findViewById(Utils.getResourcesIdentifier(
				this, "R.id.emp_star_image1"));
		imgArray[1] = (ImageView) findViewById(Utils.getResourcesIdentifier(
				this, "R.id.emp_star_image2"));
		imgArray[2] = (ImageView) findViewById(Utils.getResourcesIdentifier(
				this, "R.id.emp_star_image3"));
		imgArray[3] = (ImageView) findViewById(Utils.getResourcesIdentifier(
				this, "R.id.emp_star_image4"));
		imgArray[4] = (ImageView) findViewById(Utils.getResourcesIdentifier(
				this, "R.id.emp_star_image5"));

		ImageView back = (ImageView) findViewById(Utils.getResourcesIdentifier(
				this, "R.id.emp_appcomment_back"));
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Current rating, 0 until a star is tapped; it is submitted as starnumber, so submitting
	 * without tapping a star reports 0.
	 */
	int stars ;
	private void initListener() {
		
		submitBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// currentAppInfo is a static field of the detail screen; when it is null the form
				// closes without sending anything.
				if (EmpAppDetialActivity.currentAppInfo != null){
					AppEvaluationEvent appEvent = new AppEvaluationEvent();
					AppDataInfo app = EmpAppDetialActivity.currentAppInfo;
					appEvent.appid_ = "home_exmobi@welmerex";
					try {
						appEvent.requestData.put("version", Global.getGlobal().empVersion);
						appEvent.requestData.put("appid", app.appid_);
						appEvent.requestData.put("appname", app.name_);
						appEvent.requestData.put("appversion", app.serversion_);
						appEvent.requestData.put("starnumber", stars);
						appEvent.requestData.put("message", comment.getText());
					} catch (JSONException e) {
					}					
					EventManager.getInstance().postEvent(
							3, appEvent, EmpAppCommentActivity.this);
				}
				
				finish();
			}
		});
		for (int i = 0; i < 5; ++i) {
			final int index = i;
			imgArray[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// setStarImage compares against the old rating, so stars must be updated after
					// this call and not before it.
					setStarImage(index+1);
					stars = index+1;
				}
			});
		}
	}

	/**
	 * Changes only the images whose state differs: going from 2 to 4 stars fills indexes 2 and 3,
	 * going from 4 to 1 empties indexes 1 to 3, and tapping the current rating changes nothing.
	 */
	void setStarImage(int cur) {
		
		if (cur > stars){
			
			for (int i = stars; i < cur; ++i){
				imgArray[i].setImageResource(Utils.getResourcesIdentifier(this, "R.drawable.emp_star_fill"));
				
			}
		}else if (cur < stars){
			for (int i = cur; i < stars; ++i){
				imgArray[i].setImageResource(Utils.getResourcesIdentifier(this, "R.drawable.emp_star_empty"));
				
			}
		}
	}

	private void initData() {
	
				
	}

	@Override
	public void onResume() {
		GaeaMain.setContext(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
