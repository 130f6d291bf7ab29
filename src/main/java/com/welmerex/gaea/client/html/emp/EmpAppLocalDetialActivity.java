/*
 * Shows the details of one installed app, read from the static currentAppInfo, which the caller
 * must set before starting the activity: onCreate, initView and the analytics event all read it
 * straight away. onCreate picks a tablet or phone layout, then runs initView, initListener and
 * initData in that order, because the last two use the views the first one binds. The buttons go
 * back, open the app, expand the description or uninstall the app. A confirmed non-native
 * uninstall sets currentAppInfo to null.
 */
package com.welmerex.gaea.client.html.emp;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.html.activity.AlertCustomDialog;
import com.welmerex.gaea.client.manager.EMPDownLoadManager;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.uaa.MobArkAgent;

public class EmpAppLocalDetialActivity extends Activity {

/**
 * 应用需要展示的详情
 */
static public AppDataInfo currentAppInfo;

ImageView appIcon;

TextView appName;

TextView appVersion;

TextView appSize;

TextView appDescription;

ImageView moreBtn;

// 上方返回按钮
ImageView returnImg;

Button unInstallBtn; // 删除按钮

Button openBtn; // 打开按钮

/**
 * True until the first tap on moreBtn. While true, the next tap sets five lines; while false, it
 * sets three. Each tap flips it.
 */
boolean oneShow = true;

ImageView middleLine;

Gallery gallery;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The top screen, which script:closeactivity finishes; removed again in onDestroy.
	GaeaMain.addActivity(this);
	// Android requires requestWindowFeature before setContentView; here it removes the title bar.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	// Both layouts are looked up by name, so each must define every id that initView looks up.
	if (Global.isPAD) {
		this.setContentView(Utils.getResourcesIdentifier(this,
				"R.layout.emp_local_appdetial_pad"));
	} else {
		this.setContentView(Utils.getResourcesIdentifier(this,
				"R.layout.emp_local_appdetial"));
	}
	initView();
	initListener();
	initData();
	// 点击应用详情日志统计:客户端埋点，使用移动方舟进行统计
	MobArkAgent.onEvent(GaeaMain.context_,
			"appdetail_" + currentAppInfo.appid_, "点击应用详情触发");

}

/**
 * 初始化视图
 */
private void initView() {
	appName = (TextView) findViewById(Utils.getResourcesIdentifier(this,
			"R.id.appdetial_name"));
	appVersion = (TextView) findViewById(Utils.getResourcesIdentifier(this,
			"R.id.appdetial_version"));
	appSize = (TextView) findViewById(Utils.getResourcesIdentifier(this,
			"R.id.appdetial_size"));
	appDescription = (TextView) findViewById(Utils.getResourcesIdentifier(
			this, "R.id.emp_detail_appDetail_one"));
	returnImg = (ImageView) findViewById(Utils.getResourcesIdentifier(this,
			"R.id.emp_appmanager_taskbar_workspace"));
	unInstallBtn = (Button) findViewById(Utils.getResourcesIdentifier(this,
			"R.id.emp_uninstall_btn"));
	openBtn = (Button) findViewById(Utils.getResourcesIdentifier(this,
			"R.id.emp_open_btn"));
	moreBtn = (ImageView) findViewById(Utils.getResourcesIdentifier(this,
			"R.id.emp_more_btn"));
	middleLine = (ImageView) findViewById(Utils.getResourcesIdentifier(this,
			"R.id.emp_middle_line"));
	gallery = (Gallery) findViewById(Utils.getResourcesIdentifier(this,
			"R.id.emp_appdetial_gallery"));
	// The adapter is attached only when there is at least one screenshot.
	if (currentAppInfo.screenshoturls != null
			&& currentAppInfo.screenshoturls.length > 0) {
		gallery.setAdapter(new GalleryAdapter(this));
		gallery.setSpacing(20);
	}

	// With three or more screenshots the gallery starts on the middle one: 5 gives index 2, and 4
	// also gives index 2. One or two keep the default selection, and none hides the gallery.
	if (currentAppInfo.screenshoturls != null
			&& currentAppInfo.screenshoturls.length > 2) {
		gallery.setSelection(currentAppInfo.screenshoturls.length / 2);
	} else if (currentAppInfo.screenshoturls == null
			|| currentAppInfo.screenshoturls.length == 0) {
		gallery.setVisibility(View.GONE);
	}

	appIcon = (ImageView) findViewById(Utils.getResourcesIdentifier(this,
			"R.id.widget_icon"));

}
/**
 * Reads screenshoturls from the app info that the static currentAppInfo held when the adapter was
 * created, so it keeps working after that field is cleared.
 */
class GalleryAdapter extends BaseAdapter {
	Context mContext;

	AppDataInfo mAppInfo;

	public GalleryAdapter(Context context) {
		mContext = context;
		mAppInfo = currentAppInfo;
	}

	/**
	 * A null array counts as zero items, so the gallery shows nothing.
	 */
	public int getCount() {
		return mAppInfo.screenshoturls != null ? mAppInfo.screenshoturls.length
				: 0;
	}

	public Object getItem(int position) {
		// Returns null only when there are no screenshots, and getView is not reached then because
		// the count is zero.
		return getCount() > 0 ? mAppInfo.screenshoturls[position] : null;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds a new ImageView on every call and does not reuse convertView.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = new ImageView(mContext);
		image.setAdjustViewBounds(true);
		int width = Global.getGlobal().screenAllWidth_;
		int height = Global.getGlobal().screenAllHeight_;
		// The base size is three fifths of the screen in each direction. If the screenshot loads
		// with a positive intrinsic size, the height is rescaled to keep its aspect ratio. For
		// example, a 1080 screen width gives width 648, and a 400×800 image then gives height
		// 648*800/400 = 1296.
		Gallery.LayoutParams params = new Gallery.LayoutParams(width * 3 / 5,
				height * 3 / 5);
		String url = getItem(position).toString();
		String path = Utils.getFileFullPath(mAppInfo.appid_, url, null,
				null);
		Drawable drawable = FileUtils.getDrawable(path, mContext);
		if (drawable != null) {
			if (drawable.getIntrinsicHeight() > 0
					&& drawable.getIntrinsicWidth() > 0) {
				params.height = params.width * drawable.getIntrinsicHeight()
						/ drawable.getIntrinsicWidth();
			}
			image.setBackgroundDrawable(drawable);
		} else {
			// When the screenshot file is not on disk yet, a placeholder is shown and a download
			// is started. reqIconList records the url so later getView calls for the same item do
			// not request it again.
			image.setImageResource(R.drawable.exmobi_photo_big_nopicture);
			if (!EMPDownLoadManager.getInstance(null).reqIconList
					.contains(url)) {
				EMPDownLoadManager.getInstance(null).reqIconList.add(url);
				Utils.doDownloadEmpFile(url, false);
			}
		}
		image.setLayoutParams(params);
		return image;
	}
}


/**
 * 初始化监听器
 */
private void initListener() {
	returnImg.setOnClickListener(new OnClickListener() {

		public void onClick(View v) {
			finish();
		}
	});
	unInstallBtn.setOnClickListener(new OnClickListener() {

		public void onClick(View v) {
			// An app of apptype "2" that is not waiting to install goes to the Android
			// uninstaller. Every other app gets a confirmation dialog and is removed through
			// AppManager.
			if (currentAppInfo.apptype.equals("2")
					&& !currentAppInfo.waitInstall) {
				// 执行 安卓原生App卸载操作
				Utils.uninstallEmpAndroidApp(currentAppInfo,
						currentAppInfo.apppackage, currentAppInfo.appid_,
						EmpAppLocalDetialActivity.this);

			} else { // 执行本地应用卸载操作
				final AlertCustomDialog dialog = new AlertCustomDialog(
						v.getContext(), UIbase.AlertType.ALERT_ASK,
						"确定卸载" + currentAppInfo.name_ + "?", "提示",
						Global.getGlobal().currentApp_);
				dialog.okText = "卸载";
				dialog.show();
				dialog.setOkClickListener(new OnClickListener() {

					public void onClick(View v) {
						// Returns when an earlier confirmation has already removed the app and
						// cleared currentAppInfo.
						if (currentAppInfo == null)
							return;
						dialog.dismiss();
						AppManager.getInstance().removeWidget(
								currentAppInfo.appid_,
								currentAppInfo.serversion_, GaeaMain.context_);
					
						// Disabling the button keeps it from opening another uninstall dialog for
						// the app just removed.
						unInstallBtn.setClickable(false);
						currentAppInfo = null;

					}
				});

			}

		}
	});
	openBtn.setOnClickListener(new OnClickListener() {

		public void onClick(View v) {
			// Reads currentAppInfo at the time of the tap, not when the listener was created.
			AppDataInfo appItem = currentAppInfo;
			Utils.openEmpApp(appItem, v.getContext(), false);
		}

	});

	moreBtn.setOnClickListener(new OnClickListener() {

		public void onClick(View v) {
			// Example: the first tap shows five lines, the second goes back to three, and the
			// third shows five again.
			if (oneShow) {
				appDescription.setMaxLines(5);
			} else {
				appDescription.setMaxLines(3);
			}
			oneShow = !oneShow;
		}
	});

}

/**
 * 初始化数据
 */
private void initData() {
	if (currentAppInfo != null) {
		// The app's own icon file is used when it loads; otherwise the default grid icon is shown.
		Drawable d = FileUtils
				.getDrawable(currentAppInfo.icon_, EmpAppLocalDetialActivity.this);
		if (d != null) {
			appIcon.setBackgroundDrawable(d);
		} else {
			appIcon.setBackgroundResource(Utils.getResourcesIdentifier(this,
					"R.drawable.emp_grid_icon"));
		}
	}
	appName.setText(currentAppInfo.name_);
	appVersion.setText(currentAppInfo.version_);

	// The size shows only when the size description is non-blank and the size is positive.
	// Otherwise the divider is hidden and the size view keeps its layout text.
	if (currentAppInfo.appSizeDescription_.trim().length() > 0
			&& currentAppInfo.appSize_ > 0) {
		appSize.setText(currentAppInfo.appSizeDescription_);
	} else {
		middleLine.setVisibility(View.GONE);
	}

	if (currentAppInfo.description_.trim().length() > 0) {
		appDescription.setText(currentAppInfo.description_);
		// 判断行数，如果不够三行就不显示more按钮
		float width = appDescription.getPaint().measureText(
				currentAppInfo.description_);
		// The usable width is the screen width minus Utils.changeDipToPx(2 * 16). If that returns
		// 64 on a 720-pixel screen, lineWidth is 656 and the button appears once the text measures
		// over 1968 pixels.
		int lineWidth = Global.getGlobal().screenAllWidth_
				- Utils.changeDipToPx(2 * 16);
		if (width > 3.0 * lineWidth) {
			moreBtn.setVisibility(View.VISIBLE);
		}
	} else {
		// A blank description gets fixed placeholder text, and the more button stays as the layout
		// set it.
		appDescription.setText("暂无介绍");
	}
}

@Override
public void onResume() {
	// Makes this activity GaeaMain's current context each time it comes to the foreground, before
	// the superclass resumes.
	GaeaMain.setContext(this);
	// 移动方舟统计
	MobArkAgent.onResume(this);
	super.onResume();

}

@Override
protected void onPause() {
	// Pairs with the MobArkAgent.onResume call in onResume.
	MobArkAgent.onPause(this);
	super.onPause();
}

@Override
protected void onDestroy() {
	GaeaMain.removeActivity(this);
	super.onDestroy();
}

}
