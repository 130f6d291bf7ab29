/*
 * Runs the signed-in home workspace. It shows a paged grid of installed apps with one extra cell
 * that requests the app category list, a captioned image carousel with dot markers, and a bottom
 * bar of shortcuts. onCreate builds the views and queues downloads of carousel images. It stops
 * any running push and location service processes, then starts them again when the settings enable
 * them. It also starts timed messages on mWorkspeceHandler_ that upload logs, report a client
 * upgrade, request the update count and advance the carousel every eight seconds. A long press on
 * an app cell switches the grid to a delete layout until the delete bar's button rebuilds the
 * normal one. On phones, pressing back twice within three seconds, or confirming the exit dialog,
 * posts a logout event and exits.
 */
package com.welmerex.gaea.client.html.emp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.HttpRequestEvent;
import com.welmerex.gaea.client.core.eventemp.EmpGetAppCategoryListEvent;
import com.welmerex.gaea.client.core.eventemp.EmpGetAppDownloadUrlEvent;
import com.welmerex.gaea.client.core.eventemp.EmpGetAppUpdateListEvent;
import com.welmerex.gaea.client.core.eventemp.EmpLogoutReqEvent;
import com.welmerex.gaea.client.html.activity.AlertCustomDialog;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.logupload.ums.common.CommonUtil;
import com.welmerex.gaea.client.logupload.ums.common.UmsAgent;
import com.welmerex.gaea.client.manager.DownLoadInfo;
import com.welmerex.gaea.client.manager.EMPDownLoadManager;
import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.EmpLogoInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase.AlertType;
import com.welmerex.gaea.client.os.net.Http;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.NetworkUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.mdm.MobiDMAgent;
import com.welmerex.mobiark.uaa.MobArkAgent;
import com.welmerex.xloc.broadcast.LocalService;
import com.welmerex.xloc.location.Log;
import com.welmerex.xloc.model.LocTaskInfo;
import com.welmerex.xpush.BackgroundService;
import com.welmerex.xpush.manager.ConfigMng;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmpWorkSpaceActivity extends Activity implements
		OnClickListener, OnPageChangeListener, OnGestureListener,OnTouchListener {

	/**
	 * Apps shown in the grid, in grid order. A cell's index is page × MAX_WORKSPECE_ONE_PAGE_CONT
	 * + position, and the index equal to the list size is the extra cell.
	 */
	private ArrayList<AppDataInfo> mWidgetsManager;
	private ViewPager vp;
	private List<View> views;
	/**
	 * Dot views for grid pages and for carousel images; in each row the disabled dot marks the
	 * current item.
	 */
	private ImageView[] dots;
	private ImageView[] imgdots;

	/**
	 * Number of grid pages, set by InitViewPager or InitDeleteViewPager and read by initAppDots
	 * and setCurDot.
	 */
	private int pageCount = 1;
	/**
	 * Number of carousel images, taken from the flipper's child count in initImgDots; onFling does
	 * nothing unless it is above one.
	 */
	private int imgpageCount = 1;
	/**
	 * How many carousel images show a decoded cached file rather than a placeholder. The timer
	 * advances the carousel only when this is above one, and it keeps calling refreshLogoImage
	 * while this is below the number of logo entries.
	 */
	private int refreshLogImgpageCount = 0;
	/**
	 * App count captured when the grid was last built; refreshWorkSpece rebuilds only when a fresh
	 * count differs.
	 */
	private int empAppcont = 0;
	/**
	 * Grid page whose dot is the marker. It is also the page term in the cell index formula, so
	 * onPageSelected must keep it in step with the pager.
	 */
	private int currentIndex;
	/**
	 * Cells per grid page. The 6 is replaced by rows × 3 (phone) or rows × 4 (pad) whenever a
	 * pager is built.
	 */
	private int MAX_WORKSPECE_ONE_PAGE_CONT = 6;
	private ImageView exitAppButton;

	/**
	 * Time in milliseconds of the last back press that only showed the toast; 0 makes the first
	 * press always show the toast.
	 */
	private long exitTime = 0;

	/**
	 * True between onResume and onPause or onStop; while false, the carousel timer neither
	 * advances nor refreshes images.
	 */
	private boolean isWorkspeceResume = false;
	/**
	 * Set by a long press that enters delete mode; InitDeleteViewPager then flags each adapter
	 * with isDelete.
	 */
	private boolean isDeleteModle = false;
	/**
	 * Direction of the automatic carousel: true steps backwards and false steps forwards. It flips
	 * when the first or last image is reached.
	 */
	private boolean isToEndImg = false;
	private LinearLayout emp_buttom_bar;
	private LinearLayout emp_buttom_delete_com;
	private RelativeLayout epm_workspece_taskbar;
	private Button emp_delete_item;
	private TextView emp_workspece_img_text;
	private TextView emp_appmng_img_tip_text;

	private MyDataSetObserver mObserver;
	private EMPDownLoadManager downloadManager;
	/**
	 * Carousel views in logoInfo order, so refreshLogoImage can replace an image in place by
	 * index.
	 */
	private ArrayList<ImageView> logoImage;

	public ArrayList<EmpLogoInfo> logoInfo = new ArrayList<EmpLogoInfo>();
	/**
	 * URLs of carousel images already requested. onCreate matches them ignoring case, so a URL
	 * listed twice is fetched once.
	 */
	public ArrayList<String> reqIconList = new ArrayList<String>();

	/**
	 * Static handle to the live instance, set in onCreate and cleared in onDestroy.
	 */
	public static EmpWorkSpaceActivity EmpWorkSpaceInstance = null;
	private Animation animationLeftIn;
	private Animation animationLeftOut;
	private Animation animationRightIn;
	private Animation animationRightOut;
	private ViewFlipper workSpeceBgViewFlipper;
	private GestureDetector workSpeceBgViewFlipperGestureDetector;
	/**
	 * X of the previous touch point during a manual edge drag of the carousel.
	 */
	private float x;
	/**
	 * Sum of the horizontal drag distances applied with scrollBy; animation() scrolls back by this
	 * amount and resets it to zero.
	 */
	private float totalDistanceX = 0;
	/**
	 * Message codes for mWorkspeceHandler_: the log upload and version check, the carousel tick,
	 * and the update-count request.
	 */
	private static final int EMP_UPDATALOG = 1006;
	private static final int EMP_FLINGTMG = 1007;
	private static final int EMP_GETTIPCONUT = 1008;
	/**
	 * True while a finger is on the carousel; it stops the timed tick from changing the image.
	 */
	private boolean isOnTouch = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		GaeaMain.setContext(this);
		GaeaMain.addActivity(this);
		
		EmpWorkSpaceInstance = this;
		// Must precede setContentView, as Android requires window features to be set before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Layouts and views are resolved by resource name through Utils.getResourcesIdentifier.
		setContentView(Utils.getResourcesIdentifier(this,"R.layout.emp_wokspece"));
		
		emp_buttom_bar = (LinearLayout) findViewById(Utils.getResourcesIdentifier(this,"R.id.emp_buttom_bar"));
		emp_buttom_delete_com = (LinearLayout) findViewById(Utils.getResourcesIdentifier(this,"R.id.emp_buttom_delete_com"));
		epm_workspece_taskbar = (RelativeLayout) findViewById(Utils.getResourcesIdentifier(this,"R.id.epm_workspece_taskbar"));
		emp_delete_item = (Button) findViewById(Utils.getResourcesIdentifier(this,"R.id.emp_delete_item"));
		emp_workspece_img_text = (TextView) findViewById(Utils.getResourcesIdentifier(this,"R.id.emp_workspece_img_text"));
		emp_appmng_img_tip_text = (TextView) findViewById(Utils.getResourcesIdentifier(this,"R.id.emp_appmng_img_tip_text"));

		// On pads the bottom bar and task bar are hidden, and newBtnPage uses four columns
		// instead.
		if (Global.isPAD) {
			emp_buttom_bar.setVisibility(View.GONE);
			epm_workspece_taskbar.setVisibility(View.GONE);
		}

		// These scans fill the lists that InitViewPager and the widget JSON requests read, so they
		// must run first.
		AppManager.getInstance().searchInstalledWidget();
		AppManager.getInstance().searchInstalledButConponentWidgets();
		EmpManager.getInstance().searchFileboxLocalInfo();
		
		animationLeftIn = AnimationUtils.loadAnimation(this,
				R.anim.exmobi_slide_left_in);
		animationLeftOut = AnimationUtils.loadAnimation(this,
				R.anim.exmobi_slide_left_out);
		animationRightIn = AnimationUtils.loadAnimation(this,
				R.anim.exmobi_slide_right_in);
		animationRightOut = AnimationUtils.loadAnimation(this,
				R.anim.exmobi_slide_right_out);
		

		// Order matters here. initListener assigns workSpeceBgViewFlipper, which initImgDots and
		// the pad sizing below read. The delete button looked up above must exist before
		// initListener attaches its listener.
		InitViewPager();
		initListener();
		
		initImgDots();
		initAppDots();
		
		// On pads the carousel height is fixed at 216 dp, converted to pixels.
		if (Global.isPAD) {
			ViewGroup.LayoutParams params = workSpeceBgViewFlipper.getLayoutParams();
			params.height = Utils.changeDipToPx(216);
			workSpeceBgViewFlipper.setLayoutParams(params);
		}

		

		// logoInfo is replaced here, and downloadManager is created only when it has entries.
		// initLogoImage and refreshLogoImage use downloadManager only under the same non-empty
		// check.
		logoInfo = EmpManager.getInstance().getEmpLogoInfo();
		if (logoInfo != null && logoInfo.size() > 0) {
			mObserver = new MyDataSetObserver();
			downloadManager = EMPDownLoadManager.getInstance(null);
			downloadManager.deleteflag = false;
			downloadManager.addObserver(mObserver);
			// A download starts only for a non-empty URL that is not already in reqIconList and
			// has no file at the cache path getCacheFilePath gives for it with -1 and "7". Each
			// started URL is added to reqIconList, so two entries with the same uncached URL start
			// one download.
			for (int i = 0; i < logoInfo.size(); i++) {
				final String logoImgUrl = logoInfo.get(i).logoimage;
				if (logoImgUrl != null && logoImgUrl.length() > 0) {
					boolean isFind = false;
					for (int j = 0; j < reqIconList.size(); j++) {
						if (reqIconList.get(j).equalsIgnoreCase(logoImgUrl)) {
							isFind = true;
							break;
						}
					}

					String iconPath = downloadManager.getCacheFilePath(
							logoImgUrl, -1, "7");

					File fi = new File(iconPath);
					if (fi.exists())
						isFind = true;

					if (!isFind) {
						Utils.doDownloadEmpFile(logoImgUrl, false);
						reqIconList.add(logoImgUrl);

					}
				}
			}
		}
		
		// Earlier welcome, login and register screens are dropped. Welcome and register are
		// removed from GaeaMain's activity list, login is finished, and each static handle is
		// cleared.
		if (WelcomActivity.welcomeActivityInstance != null){
			
			GaeaMain.removeActivity(WelcomActivity.welcomeActivityInstance);
			WelcomActivity.welcomeActivityInstance = null;
			
		}
		if (EmpLoginActivity.EmpLoginActivityInstance != null)
		{
			EmpLoginActivity.EmpLoginActivityInstance.finish();	
			EmpLoginActivity.EmpLoginActivityInstance = null;
		}
		if (EmpRegisterActivity.EmpRegisterActivityInstance != null){
			
			GaeaMain.removeActivity(EmpRegisterActivity.EmpRegisterActivityInstance);
			EmpRegisterActivity.EmpRegisterActivityInstance = null;
		}
		
		// initLogoImage must follow the download loop above, which creates the downloadManager it
		// reads.
		initPushService(this);
		initLogoImage();
		
		// Starts the two timed loops. The version and log message fires after 2.5 s and chains to
		// the update count 50 ms later; the carousel tick first fires after 1 s, then repeats
		// every 8 s.
		mWorkspeceHandler_.sendEmptyMessageDelayed(EMP_UPDATALOG, 2500);
		mWorkspeceHandler_.sendEmptyMessageDelayed(EMP_FLINGTMG, 1000);

		// isupdateclient "0" asks with ALERT_ASK and "1" uses ALERT_INFO. Both pass nextAction 2,
		// so OK downloads the client from updateurl; a null or other value shows no dialog.
		if (Global.getOaSetInfo().isupdateclient!= null 
			&& Global.getOaSetInfo().isupdateclient.equals("0")){

			showAlertDialog(AlertType.ALERT_ASK, 
					"有新版本,请更新", 
					"提示",
					2,
					"更新");
			
		}else if (Global.getOaSetInfo().isupdateclient!= null 
				&& Global.getOaSetInfo().isupdateclient.equals("1")){
				showAlertDialog(AlertType.ALERT_INFO, 
							    "强制更新,有新版本,请更新", 
							    "提示",
							    2,
							    "更新");
		}
		
		// The caption is looked up by the displayed child index, which relies on initLogoImage
		// adding exactly one flipper child per logoInfo entry, in order.
		if (logoInfo != null && logoInfo.size() > 0) {
			int position = workSpeceBgViewFlipper.getDisplayedChild();
			emp_workspece_img_text.setText(logoInfo.get(position).logotext);
		}
		
		checkPushInstallApp();
	}

	/**
	 * 初始化logo图片
	 */
	private void initLogoImage() {
		// Adds one ImageView to the flipper and to logoImage for each logo entry, so indexes in
		// logoImage, logoInfo and the flipper line up. A cached file that decodes is shown and
		// counted in refreshLogImgpageCount. A cached file that fails to decode is deleted,
		// downloaded again and shown as a placeholder; with no cached file a placeholder is picked
		// by position.
		if (logoInfo != null && logoInfo.size() > 0) {
			logoImage = new ArrayList<ImageView>(logoInfo.size());
			for (int i = 0; i < logoInfo.size(); i++) {
				final String logoImgUrl = logoInfo.get(i).logoimage;
				String iconPath = downloadManager.getCacheFilePath(logoImgUrl,
						-1, "7");

				File fi = new File(iconPath);
				if (fi.exists()) {
					Drawable d = FileUtils.getDrawable(iconPath, this);
					if (d == null) {
						fi.delete();
						// Downloads are staggered by position, so entry 0 is requested after 100
						// ms and entry 2 after 300 ms.
						Utils.openPageHander.postDelayed(new Runnable() {
							public void run() {
								Utils.doDownloadEmpFile(logoImgUrl, false);
							}
						}, (i + 1) * 100);
						
						reqIconList.add(logoImgUrl);
						ImageView image = new ImageView(this);
						image.setImageResource(Utils.getResourcesIdentifier(this, "R.drawable.emp_sliding_page2"));
						image.setScaleType(ScaleType.FIT_XY);
						workSpeceBgViewFlipper.addView(image);
						logoImage.add(image);
					} else {
						ImageView image = new ImageView(this);
						image.setImageDrawable(d);
						image.setScaleType(ScaleType.FIT_XY);
						workSpeceBgViewFlipper.addView(image);
						logoImage.add(image);
						refreshLogImgpageCount++;
					}
				} else {
					// Placeholders by position: entry 0 uses emp_sliding_page1, entry 1 uses
					// emp_sliding_page3, and each later entry uses emp_sliding_page2. No download
					// starts here, because onCreate already requested the missing files.
					if (i == 0){
						ImageView image = new ImageView(this);
						image.setImageResource(Utils.getResourcesIdentifier(this, "R.drawable.emp_sliding_page1"));
						image.setScaleType(ScaleType.FIT_XY);
						workSpeceBgViewFlipper.addView(image);
						logoImage.add(image);
					}else if (i == 1){
						ImageView image = new ImageView(this);
						image.setImageResource(Utils.getResourcesIdentifier(this, "R.drawable.emp_sliding_page3"));
						image.setScaleType(ScaleType.FIT_XY);
						workSpeceBgViewFlipper.addView(image);
						logoImage.add(image);
					}else if (i == 2){
						ImageView image = new ImageView(this);
						image.setImageResource(Utils.getResourcesIdentifier(this, "R.drawable.emp_sliding_page2"));
						image.setScaleType(ScaleType.FIT_XY);
						workSpeceBgViewFlipper.addView(image);
						logoImage.add(image);
					}else{
						ImageView image = new ImageView(this);
						image.setImageResource(Utils.getResourcesIdentifier(this, "R.drawable.emp_sliding_page2"));
						image.setScaleType(ScaleType.FIT_XY);
						workSpeceBgViewFlipper.addView(image);
						logoImage.add(image);
					}
				}
			}

			// Runs after the images are added, since initImgDots sizes the dots from the flipper's
			// child count.
			initImgDots();

		}
	}

	/**
	 * 更新logo图片缓存
	 */
	private void refreshLogoImage() {
		// Re-checks the cache for every logo entry and swaps decoded images into the existing
		// views at the same index, so no view is added or removed. A file that fails to decode is
		// deleted and requested again at once; a missing file leaves its view unchanged. The
		// carousel tick calls this until every entry shows a decoded image.
		if (logoInfo != null && logoInfo.size() > 0) {
			refreshLogImgpageCount = 0;
			for (int i = 0; i < logoInfo.size(); i++) {
				final String logoImgUrl = logoInfo.get(i).logoimage;
				if (logoImgUrl != null && logoImgUrl.length() > 0) {
					// Each decoded file adds one to the count, which is rebuilt from zero on
					// every pass.
					String iconPath = downloadManager.getCacheFilePath(
							logoImgUrl, -1, "7");
					File fi = new File(iconPath);
					if (fi.exists()) {
						Drawable d = FileUtils.getDrawable(iconPath, this);
						
						if (d == null) {                               
							fi.delete();
							Utils.doDownloadEmpFile(logoImgUrl, false);
							reqIconList.add(logoImgUrl);
						} else {
							logoImage.get(i).setImageDrawable(d);
							refreshLogImgpageCount++;
						}
					}
				}
			}
			
			// Dots are rebuilt from the flipper's current child count.
			initImgDots();
		}
	}

	/**
	 * Points the push manager's static Services at the application context and a new ConfigMng. It
	 * then stops any running push service and starts it again only when isUsePush is set. It
	 * finishes by initialising the location task info and calling startBackService.
	 */
	private void initPushService(Context context) {

		com.welmerex.xpush.manager.Services.context = context
				.getApplicationContext();
		com.welmerex.xpush.manager.Services.configMng = new ConfigMng(context);

		com.welmerex.xpush.manager.Services.initEventHandle();
		{// 停止已经运行的推送服务进程

			ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			List<RunningServiceInfo> sv = activityManager
					.getRunningServices(100);
			int sz = sv.size();
			for (int i = 0; i < sz; i++) {
				ActivityManager.RunningServiceInfo rs = sv.get(i);

				if (rs.service.toString().indexOf(
						"com.welmerex.xpush.BackgroundService") > 0
						|| (getApplicationInfo().packageName + ":push")
								.equals(rs.process)) {
					Intent intent = new Intent("android.intent.action.RUN");
					intent.setClass(this, BackgroundService.class);
					intent.setAction("osboot");
					context.stopService(intent);

					android.os.Process.killProcess(rs.pid);
				}
			}
		}

		// Started with action "osboot" only when the settings enable push; otherwise it stays
		// stopped after the loop above.
		if (Global.getOaSetInfo().isUsePush) {
			Intent i = new Intent("android.intent.action.RUN");
			i.setClass(this, BackgroundService.class);
			i.setAction("osboot");
			context.startService(i);
		}
		
		
		LocTaskInfo.getGlobal().init(context);
		Log.debugMessagePush("startService====BackgroundService");
		startBackService();
	}

	
	private void startBackService() {
		try {
			{// 停止已经运行的定位服务进程
				// Same restart rule for the location service, matched by class or by the
				// "com.welmerex.xloc:lbs" process. Any exception is only logged.
				ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				List<RunningServiceInfo> sv = activityManager
						.getRunningServices(100);
				int sz = sv.size();
				for (int i = 0; i < sz; i++) {
					ActivityManager.RunningServiceInfo rs = sv.get(i);
					if (rs.service.toString().indexOf(
							"com.welmerex.xloc.service.LocalService") > 0
							|| "com.welmerex.xloc:lbs".equals(rs.process)) {
						android.os.Process.killProcess(rs.pid);
					}
				}
			}
			// The location service is started only when isOpenLbs is set, after any old instance
			// was killed above.
			if (Global.getOaSetInfo().isOpenLbs) {
				Intent i = new Intent("android.intent.action.RUN");
				i.setClass(this, LocalService.class);
				i.setAction("osboot");
				startService(i);
			}

		} catch (Exception e) {
			android.util.Log.e("SettingActivity_startBackService_Exception ", e.getMessage());
		}
	}
	/**
	 * 启动日志上传
	 */
	private void startLogUpLoad() {

		// Reached from the EMP_UPDATALOG message, 2.5 s after onCreate.
		UmsAgent.uploadLog(this, true);
	}
	/**
	 * 获取应用更新数目
	 */
	private void startGetTipConut() {
		
		// Builds a non-blocking update-list request that carries the client version and a JSON
		// array of every installed widget, then posts it with type 3 and this activity. A
		// JSONException is ignored, so the request is still posted with only the fields put before
		// it.
		EmpGetAppUpdateListEvent event = new EmpGetAppUpdateListEvent();
		event.isBlock_ = false;
		event.appid_ = "home_exmobi@welmerex";

		try {
			event.requestData.put("version", Global.getGlobal().empVersion);
			ArrayList<AppDataInfo> installed = AppManager.getInstance()
					.getInstalledWidgets();
			JSONArray appArray = new JSONArray();
			for (AppDataInfo app : installed) {
				appArray.put(app.toJsonObject());
			}
			event.requestData.put("applications", appArray);
		} catch (JSONException e) {
			// ignore
		}
		EventManager.getInstance().postEvent(3,
				event, this);
	}

	/**
	 * Shows one dot per grid page and hides the row when there is at most one page. The marker
	 * starts on page 0, which also resets currentIndex; InitViewPager has already called
	 * setCurrentItem(0), so the two agree.
	 */
	private void initAppDots() {
		LinearLayout cousorLayout = (LinearLayout) findViewById(Utils.getResourcesIdentifier(this,"R.id.cousorLayout"));
		if (pageCount <= 1) {
			currentIndex = 0;
			cousorLayout.setVisibility(View.GONE);
		} else {
			cousorLayout.setVisibility(View.VISIBLE);
			dots = new ImageView[pageCount];
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					Utils.changeDipToPx(7), Utils.changeDipToPx(7));
			cousorLayout.removeAllViews();
			for (int i = 0; i < pageCount; i++) {

				ImageView dot = new ImageView(this);
				int margin = Utils.changeDipToPx(4);
				// Every dot shares one LayoutParams object, 7 dp square with 4 dp side margins.
				params.setMargins(margin, 0, margin, 0);
				dot.setLayoutParams(params);
				dot.setBackgroundResource(Utils.getResourcesIdentifier(this,"R.drawable.dot"));
				cousorLayout.addView(dot, i);
				dots[i] = (ImageView) cousorLayout.getChildAt(i);
				dots[i].setEnabled(true);
				dots[i].setTag(i);

			}

			currentIndex = 0;
			if (pageCount == 1) {
				dots[currentIndex].setEnabled(true);
			} else {
				dots[currentIndex].setEnabled(false);
			}
		}
	}

	/**
	 * Applies the same dot scheme to the carousel in the cousorLayout1 row, sized from the
	 * flipper's child count. When it builds two or more dots, it moves the marker back to dot 0
	 * and sets imgcurrentIndex to 0.
	 */
	private void initImgDots() {
		imgpageCount = workSpeceBgViewFlipper.getChildCount();
		imgcurrentIndex = workSpeceBgViewFlipper.getDisplayedChild();
		LinearLayout cousorLayout = (LinearLayout) findViewById(Utils.getResourcesIdentifier(this,"R.id.cousorLayout1"));
		if (imgpageCount <= 1) {
			cousorLayout.setVisibility(View.GONE);
		} else {
			cousorLayout.setVisibility(View.VISIBLE);
			imgdots = new ImageView[imgpageCount];
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					Utils.changeDipToPx(7), Utils.changeDipToPx(7));
			cousorLayout.removeAllViews();
			for (int i = 0; i < imgpageCount; i++) {

				ImageView dot = new ImageView(this);
				int margin = Utils.changeDipToPx(4);
				params.setMargins(margin, 0, margin, 0);
				dot.setLayoutParams(params);
				dot.setBackgroundResource(Utils.getResourcesIdentifier(this,"R.drawable.emp_dot"));
				cousorLayout.addView(dot, i);
				imgdots[i] = (ImageView) cousorLayout.getChildAt(i);
				imgdots[i].setEnabled(true);
				imgdots[i].setTag(i);

			}

			imgcurrentIndex = 0;
			if (imgpageCount == 1) {
				imgdots[imgcurrentIndex].setEnabled(true);
			} else {
				imgdots[imgcurrentIndex].setEnabled(false);
			}
		}
	}

	/**
	 * Builds the normal grid pager. Rows per page are the screen height minus 270 dp, divided by
	 * 106 dp, with a minimum of one. That is multiplied by 3 columns on phones or 4 on pads. At 1
	 * px per dp, an 800 px screen gives 530/106 = 5 rows, so 15 cells. The page count covers the
	 * apps plus the extra cell: 14 apps need 15 cells and one page, 29 apps need exactly two
	 * pages, and 20 apps give 20/15+1 = 2 pages.
	 */
	private void InitViewPager() {

		mWidgetsManager = AppManager.getInstance()
				.getInstalledButConponentWidgets();
		empAppcont = mWidgetsManager.size();
		
		int sreenHeihgt = Global.getGlobal().getRealScreenHeight();
		int  gridViewH = sreenHeihgt - Utils.changeDipToPx(270);
		int  gridCol = gridViewH/Utils.changeDipToPx(106);
		if (gridCol == 0)
			gridCol = 1;
		if(Global.isPAD){
			MAX_WORKSPECE_ONE_PAGE_CONT = gridCol*4;
		}else{
			MAX_WORKSPECE_ONE_PAGE_CONT = gridCol*3;
		}
		if ((empAppcont+1) <= MAX_WORKSPECE_ONE_PAGE_CONT) {
			pageCount = 1;
		} else if ((empAppcont + 1) % MAX_WORKSPECE_ONE_PAGE_CONT == 0) {
			pageCount = (empAppcont + 1) / MAX_WORKSPECE_ONE_PAGE_CONT;
		} else {
			pageCount = empAppcont / MAX_WORKSPECE_ONE_PAGE_CONT + 1;
		}

		vp = (ViewPager) findViewById(Utils.getResourcesIdentifier(this,"R.id.vPager"));
		views = new ArrayList<View>();
		// Page i spans i × MAX to MAX × (i+1) − 1, capped at empAppcont, the extra cell's index;
		// with 15 cells and 20 apps, page 1 spans 15 to 20. Only the last page uses
		// EmpWorkSpeceGridAdapter; earlier pages use EmpGridAdapter.
		for (int i = 0; i < pageCount; i++) {
			int start = i * MAX_WORKSPECE_ONE_PAGE_CONT;
			int end = MAX_WORKSPECE_ONE_PAGE_CONT * (i + 1) - 1;
			if (end > empAppcont) {
				end = empAppcont;
			}
			ListAdapter hAppView1 = null;
			if (i == (pageCount - 1)) {
				hAppView1 = new EmpWorkSpeceGridAdapter(
						this, start, end);
			} else {
				hAppView1 = new EmpGridAdapter(
						this, start, end);
			}
			views.add(newBtnPage(hAppView1));
			
		}
		vp.setAdapter(new ViewPagerAdapter(views));
		vp.setCurrentItem(0);
		vp.setOnPageChangeListener(this);

	}

	/**
	 * Builds the delete-mode pager. It computes cells as rows × 3 on every device, counts only the
	 * apps with no extra cell, and caps each page's end at empAppcont − 1. With 15 cells and 30
	 * apps: 31 exceeds 15 and 30 divides evenly, so there are 2 pages, spanning 0–14 and 15–29.
	 */
	private void InitDeleteViewPager() {

		mWidgetsManager = AppManager.getInstance()
				.getInstalledButConponentWidgets();
		empAppcont = mWidgetsManager.size();
		
		int sreenHeihgt = Global.getGlobal().getRealScreenHeight();
		int  gridViewH = sreenHeihgt - Utils.changeDipToPx(270);
		int  gridCol = gridViewH/Utils.changeDipToPx(106);
		if (gridCol == 0)
			gridCol = 1;
		MAX_WORKSPECE_ONE_PAGE_CONT = gridCol*3;
		
		if (empAppcont+1 <= MAX_WORKSPECE_ONE_PAGE_CONT) {
			pageCount = 1;
		} else if (empAppcont  % MAX_WORKSPECE_ONE_PAGE_CONT == 0) {
			pageCount = empAppcont / MAX_WORKSPECE_ONE_PAGE_CONT;
		} else {
			pageCount = empAppcont / MAX_WORKSPECE_ONE_PAGE_CONT + 1;
		}

		vp = (ViewPager) findViewById(Utils.getResourcesIdentifier(this,"R.id.vPager"));
		views = new ArrayList<View>();
		for (int i = 0; i < pageCount; i++) {
			int start = i * MAX_WORKSPECE_ONE_PAGE_CONT;
			int end = MAX_WORKSPECE_ONE_PAGE_CONT * (i + 1) - 1;
			if (end >= empAppcont) {
				end = empAppcont - 1;
			}
			EmpGridAdapter hAppView1 = new EmpGridAdapter(
					this, start, end);
			// While delete mode is on, every page's adapter is flagged isDelete. These pages get
			// no tap or long-press listener from newDeleteBtnPage.
			if (isDeleteModle) {
				hAppView1.isDelete = true;
			}
			views.add(newDeleteBtnPage(hAppView1));
		}
		vp.setAdapter(new ViewPagerAdapter(views));
		vp.setCurrentItem(0);
		vp.setOnPageChangeListener(this);

	}

	/**
	 * Wires the shortcuts. Each icon and its surrounding layout open the same screen or send the
	 * same request, except the search pair: the icon opens EmpPushListActivity, while its layout
	 * opens EmpFileBoxActivity. The exit icon asks for confirmation with nextAction 1.
	 */
	private void initListener() {

		ImageView img = (ImageView) findViewById(Utils.getResourcesIdentifier(this,"R.id.emp_appmng_img"));
		img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent test = new Intent(EmpWorkSpaceActivity.this,
						EmpAppManagerActivity.class);
				startActivity(test);
				MobArkAgent.onEvent(GaeaMain.context_, "appmanager", "点击进入应用管理界面按钮");
			}
		});

		RelativeLayout imgl = (RelativeLayout) findViewById(Utils.getResourcesIdentifier(this,"R.id.emp_appmng_linear"));
		imgl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent test = new Intent(EmpWorkSpaceActivity.this,
						EmpAppManagerActivity.class);
				startActivity(test);
				MobArkAgent.onEvent(GaeaMain.context_, "appmanager", "点击进入应用管理界面按钮");
			}
		});
		
		ImageView img1 = (ImageView) findViewById(Utils.getResourcesIdentifier(this,"R.id.emp_appmark_img"));
		img1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Posts the app category request with the client version and the JSON list of
				// installed widgets, type 3. The layout below and the grid's extra cell send the
				// same request.
				EmpGetAppCategoryListEvent event = new EmpGetAppCategoryListEvent();
				
				event.appid_ = "home_exmobi@welmerex";
				
				try {
					event.requestData.put("version", Global.getGlobal().empVersion);
					ArrayList<AppDataInfo> installed = AppManager.getInstance().getInstalledWidgets();
					JSONArray appArray = new JSONArray();
					for (AppDataInfo app : installed){
						appArray.put(app.toJsonObject());
					}
					event.requestData.put("applications", appArray);
				} catch (JSONException e) {
				}
				EventManager.getInstance().postEvent(3, event, EmpWorkSpaceActivity.this);
			}
		});
		
		LinearLayout img1l = (LinearLayout) findViewById(Utils.getResourcesIdentifier(this,"R.id.emp_appmark_linear"));
		img1l.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EmpGetAppCategoryListEvent event = new EmpGetAppCategoryListEvent();
				
				event.appid_ = "home_exmobi@welmerex";
				
				try {
					event.requestData.put("version", Global.getGlobal().empVersion);
					ArrayList<AppDataInfo> installed = AppManager.getInstance().getInstalledWidgets();
					JSONArray appArray = new JSONArray();
					for (AppDataInfo app : installed){
						appArray.put(app.toJsonObject());
					}
					event.requestData.put("applications", appArray);
				} catch (JSONException e) {
				}
				EventManager.getInstance().postEvent(3, event, EmpWorkSpaceActivity.this);
			}

		});
		
		ImageView imgMore = (ImageView) findViewById(Utils.getResourcesIdentifier(this,"R.id.emp_more_img"));
		imgMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent test = new Intent(EmpWorkSpaceActivity.this,
						EmpMoreActivity.class);
				startActivity(test);
			}
		});
		
		LinearLayout imgMorel = (LinearLayout) findViewById(Utils.getResourcesIdentifier(this,"R.id.emp_more_linear"));
	    imgMorel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent test = new Intent(EmpWorkSpaceActivity.this,
						EmpMoreActivity.class);
				startActivity(test);
			}
		});
		
		ImageView pushMsgimg = (ImageView) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.emp_search_img"));
		pushMsgimg.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent test = new Intent(EmpWorkSpaceActivity.this,
						EmpPushListActivity.class);
				startActivity(test);
				MobArkAgent.onEvent(GaeaMain.context_, "message", "点击进入消息通知界面按钮");
			}
		});
		
		ImageView fileBoximg = (ImageView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_filebox_image"));
		fileBoximg.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

				Intent test = new Intent(EmpWorkSpaceActivity.this,
						EmpFileBoxActivity.class);
				startActivity(test);
				
			}
		});
		
		LinearLayout pushMsgImgl = (LinearLayout) findViewById(Utils
				.getResourcesIdentifier(this, "R.id.emp_search_linear"));
		pushMsgImgl.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				Intent test = new Intent(EmpWorkSpaceActivity.this,
						EmpFileBoxActivity.class);
				startActivity(test);
				
			}
		});
		
		exitAppButton = (ImageView) findViewById(Utils.getResourcesIdentifier(
				this, "R.id.emp_taskbar_goback"));
		exitAppButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showAlertDialog(AlertType.ALERT_ASK, 
								"您确定要退出吗?", 
								"提示",
								1,
								"退出");
			}
		});

		// Must run before initImgDots and the pad sizing in onCreate, which read this field. The
		// gesture detector reports to this activity's OnGestureListener methods, of which only
		// onFling acts.
		workSpeceBgViewFlipper = (ViewFlipper) findViewById(Utils.getResourcesIdentifier(this,"R.id.emp_imghomebg"));
		workSpeceBgViewFlipper.setOnTouchListener(this);
		workSpeceBgViewFlipperGestureDetector = new GestureDetector(this);
		
		emp_delete_item.setOnClickListener(new View.OnClickListener() {

			// Leaves delete mode. The normal pager and its dots are rebuilt and the delete bar
			// slides out and is hidden. On phones the bottom bar slides back in; on pads it stays
			// hidden.
			public void onClick(View v) {
				InitViewPager();
				initAppDots();
				isDeleteModle = false;

				Animation hyperspaceJump = AnimationUtils.loadAnimation(
						EmpWorkSpaceActivity.this,
						R.anim.exmobi_push_bottom_out);

				Animation hyperspaceJump1 = AnimationUtils.loadAnimation(
						EmpWorkSpaceActivity.this,
						R.anim.exmobi_push_bottom_in);

				emp_buttom_delete_com.startAnimation(hyperspaceJump);
				if (!Global.isPAD){
					emp_buttom_bar.startAnimation(hyperspaceJump1);
					emp_buttom_bar.setVisibility(View.VISIBLE);
				}
				emp_buttom_delete_com.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Returns the GridView from the inflated page layout, wired for tap and long press. A long
	 * press on an app cell, not the extra cell, enters delete mode, rebuilds the pager in delete
	 * layout and swaps the bottom bar for the delete bar. It returns true in every case, so a long
	 * press does not also fire a tap.
	 */
	private View newBtnPage(ListAdapter adapter) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(Utils.getResourcesIdentifier(this,"R.layout.emp_workspece_grid_page"), null);
		GridView gridview = (GridView) layout.findViewById(Utils.getResourcesIdentifier(this,"R.id.BtnPage"));
		
		if (Global.isPAD){
			gridview.setNumColumns(4);
			gridview.setVerticalSpacing(Utils.changeDipToPx(42));
			gridview.setHorizontalSpacing(Utils.changeDipToPx(42));
		}
		gridview.setAdapter(adapter);
		gridview.setOnTouchListener(forbidenScroll());
		gridview.setOnItemClickListener(clickFuncItem());
		gridview.setOnItemLongClickListener(new OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Uses the same cell index as clickFuncItem; the extra cell's index equals the app
				// count.
				int index = currentIndex * MAX_WORKSPECE_ONE_PAGE_CONT + arg2;
				if (index != mWidgetsManager.size()) {
					isDeleteModle = true;
					refreshDeleteWorkSpece();

					Animation hyperspaceJump = AnimationUtils.loadAnimation(
							EmpWorkSpaceActivity.this,
							R.anim.exmobi_push_bottom_out);
					Animation hyperspaceJump1 = AnimationUtils.loadAnimation(
							EmpWorkSpaceActivity.this,
							R.anim.exmobi_push_bottom_in);

					emp_buttom_bar.startAnimation(hyperspaceJump);
					emp_buttom_delete_com.startAnimation(hyperspaceJump1);

					emp_buttom_bar.setVisibility(View.GONE);
					emp_buttom_delete_com.setVisibility(View.VISIBLE);

				}
				return true;
			}
		});
		return gridview;
	}

	/**
	 * Builds a delete-mode page with the same layout and pad sizing as newBtnPage, but with no tap
	 * or long-press listener.
	 */
	private View newDeleteBtnPage(ListAdapter adapter) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(Utils.getResourcesIdentifier(this,"R.layout.emp_workspece_grid_page"), null);
		GridView gridview = (GridView) layout.findViewById(Utils.getResourcesIdentifier(this,"R.id.BtnPage"));
		if (Global.isPAD){
			gridview.setNumColumns(4);
			gridview.setVerticalSpacing(Utils.changeDipToPx(42));
			gridview.setHorizontalSpacing(Utils.changeDipToPx(42));
		}
		gridview.setAdapter(adapter);
		gridview.setOnTouchListener(forbidenScroll());
		return gridview;
	}

	/**
	 * Always returns false, so each event still reaches the grid's own handling; the ACTION_MOVE
	 * branch has no effect.
	 */
	private OnTouchListener forbidenScroll() {
		return new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {// 拖动
				}
				return false;
			}
		};
	}

	/**
	 * Maps a tap to an app through the current page: with 15 cells per page, a tap at position 5
	 * on page 1 gives index 20. If that equals the app count, the tap is on the extra cell and
	 * posts the app category request. Otherwise the app at that index is opened.
	 */
	private OnItemClickListener clickFuncItem() {
		return new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				int index = currentIndex * MAX_WORKSPECE_ONE_PAGE_CONT + arg2;

				if (index == mWidgetsManager.size()) {
					

					EmpGetAppCategoryListEvent event = new EmpGetAppCategoryListEvent();
					
					event.appid_ = "home_exmobi@welmerex";
					
					try {
						event.requestData.put("version", Global.getGlobal().empVersion);
						ArrayList<AppDataInfo> installed = AppManager.getInstance().getInstalledWidgets();
						JSONArray appArray = new JSONArray();
						for (AppDataInfo app : installed){
							appArray.put(app.toJsonObject());
						}
						event.requestData.put("applications", appArray);
					} catch (JSONException e) {
						// ignore
					}
					
					EventManager.getInstance().postEvent(
							3, event,
							EmpWorkSpaceActivity.this);
				} else {
					AppDataInfo appItem = mWidgetsManager.get(index);
					Utils.openEmpApp(appItem,arg1.getContext(),false);
				}
			}
		};
	}

	/**
	 * Shows an AlertCustomDialog built on GaeaMain.context_, then attaches the OK action after
	 * show(). OK dismisses the dialog and runs the step chosen by nextAction. 1 records traffic,
	 * posts a logout event and exits. 2 saves the installed version as clientoldversion and
	 * downloads the client when updateurl is set. 3 sends the pushed install request. Any other
	 * value only dismisses.
	 */
	private void showAlertDialog(final AlertType type, String msg, String title,final int nextAction,String oktext
			) {
		final AlertCustomDialog dialog = new AlertCustomDialog(GaeaMain.context_, type, msg , title,Global.getGlobal().currentApp_);
		
		dialog.okText = oktext;
		dialog.show();

		dialog.setOkClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				switch(nextAction){
					case 1:{
						saveMyUidBytes();//记录退出时的流量
						EmpLogoutReqEvent event = new EmpLogoutReqEvent();
						event.appid_ = "home_exmobi@welmerex";
						event.isBackground = true;
						EventManager.getInstance().postEvent(
								3,
								event, EmpWorkSpaceActivity.this);
						GaeaMain.getInstance().doExit();
						break;
					}
					case 2:{
						String url = Global.getOaSetInfo().updateurl;
						if (url != null && url.length() > 0){
							
							String version = Utils.getAppVersionByPackageName(EmpWorkSpaceActivity.this,
									AppConstant.getProjectPackage(EmpWorkSpaceActivity.this));
							// Saved before the download, so that EMP_UPDATALOG later sends
							// installClientReport when compareVersion of the running version and
							// this saved one is above zero.
							Global.getOaSetInfo().clientoldversion = version;
							Global.getGlobal().saveSetting();
							
							Utils.doDownloadEmpClient(url);
						}
						break;
					}
					
					case 3:{
						sendPushInstallAppReq();
						break;
						
					}
				}
			}
		});
	}

	/**
	 * Moves the page marker: the new dot is disabled and the old one enabled. A position outside 0
	 * to pageCount − 1, or equal to the current one, is ignored; with 3 pages, 3 is ignored.
	 */
	private void setCurDot(int positon) {
		if (positon < 0 || positon > pageCount - 1 || currentIndex == positon) {
			return;
		}

		dots[positon].setEnabled(false);
		dots[currentIndex].setEnabled(true);

		currentIndex = positon;
	}
	/**
	 * Carousel image whose dot is currently the marker.
	 */
	private int imgcurrentIndex;
	/**
	 * Works like setCurDot for the carousel and also sets the caption to that entry's logotext.
	 */
	private void setimgCurDot(int positon) {
		
		if (positon < 0 || positon > imgpageCount - 1 || imgcurrentIndex == positon) {
			return;
		}
		emp_workspece_img_text.setText(logoInfo.get(positon).logotext);
		imgdots[positon].setEnabled(false);
		imgdots[imgcurrentIndex].setEnabled(true);

		imgcurrentIndex = positon;
	}

	public void onPageScrollStateChanged(int arg0) {

	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Keeps currentIndex, and so the cell index in the tap and long-press handlers, in step with
	 * the visible page.
	 */
	public void onPageSelected(int arg0) {
		setCurDot(arg0);
	}

	/**
	 * Removing every queued message stops the timed loops, which otherwise keep rescheduling
	 * themselves.
	 */
	public void onDestroy() {
		super.onDestroy();
		mWorkspeceHandler_.removeCallbacksAndMessages(null);
		isWorkspeceResume = false;
		EmpWorkSpaceInstance = null;
		GaeaMain.removeActivity(this);
	}

	public void onClick(View v) {
	}

	/**
	 * On pads this returns false for every key without calling super. On phones, the first back
	 * press shows a toast and records the time; a second press within 3000 ms records traffic,
	 * posts the logout event and exits. For example, presses at t and t+2000 ms exit, while
	 * presses at t and t+4000 ms only show the toast again and reset the time.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if(Global.isPAD) {
			return result;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if ((System.currentTimeMillis() - exitTime) > 3000) // 如果两次按键时间间隔大于3秒，则不退出
			{
				Toast.makeText(getApplicationContext(),
						R.string.exmobi_desktop_press_exit, Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				saveMyUidBytes();//记录退出时的流量
				EmpLogoutReqEvent event1 = new EmpLogoutReqEvent();
				event1.appid_ = "home_exmobi@welmerex";
				event1.isBackground = true;
				EventManager.getInstance().postEvent(
						3,
						event1, EmpWorkSpaceActivity.this);
				GaeaMain.getInstance().doExit();
			}
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * Consumes the back key's release on every device; other keys go to super.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			result = true;
			break;
		default:
			result = super.onKeyUp(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * Clearing isWorkspeceResume pauses the carousel tick and the image refresh while the screen
	 * is not in front.
	 */
	@Override
	protected void onPause() {
		isWorkspeceResume = false;
		MobArkAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Makes this activity GaeaMain's current context again, which showAlertDialog and
	 * installClientReport read.
	 */
	@Override
	protected void onResume() {
		
		GaeaMain.setContext(this);
		isWorkspeceResume = true;
		MobArkAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		isWorkspeceResume = false;
		super.onStop();
	}

	private static class MyDataSetObserver implements DownLoadManagerActivity.TaskObserver {

		@Override
		public void onFinishTask(DownLoadInfo task) {
		}

		@Override
		public void onNewTask() {
		}

		@Override
		public void onUpdateProgress(DownLoadInfo task) {
		}
	}

	/**
	 * Re-scans installed apps and rebuilds the pager and dots only when the count differs from
	 * empAppcont; a change that keeps the count leaves the grid as it was.
	 */
	public void refreshWorkSpece() {
		AppManager.getInstance().searchInstalledButConponentWidgets();
		mWidgetsManager = AppManager.getInstance()
				.getInstalledButConponentWidgets();
		
		if (empAppcont != mWidgetsManager.size()) {
			InitViewPager();
			initAppDots();
			
		}
		
	}

	/**
	 * The long-press handler sets isDeleteModle before calling this, so every rebuilt adapter is
	 * flagged isDelete.
	 */
	public void refreshDeleteWorkSpece(){
		InitDeleteViewPager();
		initAppDots();
		
	}
	
	/**
	 * 处理日志上传、轮播图切换和更新数目获取
	 */
	private Handler mWorkspeceHandler_ = new Handler() {
		// EMP_UPDATALOG uploads logs and reports a client upgrade when the running version
		// compares above clientoldversion. It then queues EMP_GETTIPCONUT after 50 ms.
		// EMP_GETTIPCONUT requests the update count and, when mdmstatus is "1" or "2", calls
		// Utils.deviceAdmin and opens the agent's password page. EMP_FLINGTMG advances the
		// carousel and requeues itself.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EMP_UPDATALOG:
				startLogUpLoad();
				
				String version = Utils.getAppVersionByPackageName(EmpWorkSpaceActivity.this,
						AppConstant.getProjectPackage(EmpWorkSpaceActivity.this));
				String oldversion = Global.getOaSetInfo().clientoldversion;
				// An empty clientoldversion skips both the comparison and the report.
				if (oldversion.length() > 0){
					int ret = Utils.compareVersion(version, oldversion);
					if (ret > 0){
						installClientReport(version,oldversion);
					}
				}
				
				mWorkspeceHandler_.sendEmptyMessageDelayed(EMP_GETTIPCONUT,50);
				break;
			case EMP_GETTIPCONUT:
				startGetTipConut();

				if (Global.getOaSetInfo().mdmstatus
						.equalsIgnoreCase("1")
						|| Global.getOaSetInfo().mdmstatus
								.equalsIgnoreCase("2")) {

					Utils.deviceAdmin(EmpWorkSpaceActivity.this);
					MobiDMAgent.getMobiDMAgent(EmpWorkSpaceActivity.this).openEnterPassWordPage(EmpWorkSpaceActivity.this);
				}
				break;
			case EMP_FLINGTMG:
				
				// Auto-advance needs the screen resumed, at least two decoded images and no finger
				// on the carousel. It bounces between the ends: with 3 images, the shown index
				// runs 0, 1, 2, 1, 0, 1 and so on. isToEndImg flips at index 0 and at the last
				// index.
				if (isWorkspeceResume && refreshLogImgpageCount > 1 && !isOnTouch) {
					if (workSpeceBgViewFlipper.getDisplayedChild() == 0){
						isToEndImg = false;
					} 
					if (workSpeceBgViewFlipper.getDisplayedChild() == logoInfo.size() - 1)
						isToEndImg = true;
					
					if (isToEndImg){
						workSpeceBgViewFlipper.setInAnimation(animationRightIn);
						workSpeceBgViewFlipper.setOutAnimation(animationRightOut);
						workSpeceBgViewFlipper.showPrevious();
						
					}else{
						workSpeceBgViewFlipper.setInAnimation(animationLeftIn);
						workSpeceBgViewFlipper.setOutAnimation(animationLeftOut);
						workSpeceBgViewFlipper.showNext();
						
					}
					
					int position = workSpeceBgViewFlipper.getDisplayedChild();
					setimgCurDot(position);
					
					if (position == 0){
						isToEndImg = false;
					} 
					if (position == logoInfo.size() - 1)
						isToEndImg = true;
					
				}

				// Retries loading cached images on each tick until every entry shows a decoded
				// file.
				if (isWorkspeceResume
						&& refreshLogImgpageCount < logoInfo.size())
					refreshLogoImage();

				// Requeued every 8000 ms in every case, so the tick continues until onDestroy
				// removes the messages.
				mWorkspeceHandler_.sendEmptyMessageDelayed(EMP_FLINGTMG, 8000);
				break;
			}
		}
	};

	public void installClientReport(String version_,String oldversion_) {

		Build build = new Build();
		HttpRequestEvent event = new HttpRequestEvent();
		event.reqMethod_ = Http.HttpMethod.POST;
		event.severUrl_ = Global.getGlobal().getEmpServerUrl(1027);
		event.httpHeader_.put("User-Agent", "GAEA-Client");
		event.httpHeader_.put("cmd", "CLIENTUPDATEREPORT");
		event.httpHeader_.put("Accept-Encoding", "gzip");

		JSONObject requestData = new JSONObject();
		JSONArray appArray = new JSONArray();
		JSONObject data = new JSONObject();
		try {
			
			data.put("ecid", Global.getOaSetInfo().ec_);
			data.put("loginname", Global.getOaSetInfo().account);
			data.put("esn", Global.getGlobal().imei_);
			data.put("imsi", Global.getGlobal().imsi_);
			data.put("hsetname", build.MANUFACTURER);
			data.put("hsetmodel", Global.getGlobal().phoneModel_);
			data.put("wifimac", Global.getGlobal().deviceMac_);
			data.put("ostype", "android");
			// "1" when the device type is "pad", else "0".
			data.put("ispad", Global.getGlobal().getDeviceType().equals("pad") ? "1": "0");
			data.put("osversion", Global.getGlobal().osVersion_);
			
			data.put("clientid", Utils.getClientID());
			
			// The pattern has two spaces between the date part and the time part.
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
			String time = format.format(Calendar.getInstance().getTime());
			data.put("createtime",time);
			data.put("clientversion", version_);
			data.put("clientoldversion", oldversion_);
			
			// netType is CommonUtil's network type when the first availability check passes,
			// "wifi" when only the second passes, and empty otherwise.
			String netType = "";
			if (NetworkUtil.isNetworkAvailable((Activity)GaeaMain.context_, true, 0))
				netType = CommonUtil.getNetworkType(GaeaMain.context_);
			else if (NetworkUtil.isNetworkAvailable((Activity)GaeaMain.context_, true, 1))
				netType = "wifi";
			
			data.put("networktype", netType);
			requestData.put("clientip", Global.getOaSetInfo().mngIp_);
			requestData.put("version", "1.0.0.0");

			appArray.put(data);
			requestData.put("clientupdateinfo", appArray);

		} catch (JSONException e) {
			// ignore
		}

		event.requestData = requestData;
		EventManager.getInstance().postEvent(1,
				event, GaeaMain.getContext());
	}

	/**
	 * Every touch on the carousel sets isOnTouch, which pauses the timed tick, and is fed to the
	 * gesture detector. On the first or last image it also drives the edge drag in
	 * commOnTouchEvent. Non-null events return true, so the flipper receives the whole gesture,
	 * and ACTION_UP clears isOnTouch.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		isOnTouch = true;
		if (event == null) {
			return super.onTouchEvent(event);
		} else {
			if (workSpeceBgViewFlipper.getDisplayedChild() == 0 || workSpeceBgViewFlipper.getDisplayedChild() == logoInfo.size()-1) {
				commOnTouchEvent(event);
			}
			workSpeceBgViewFlipperGestureDetector.onTouchEvent(event);
			if (event.getAction() == MotionEvent.ACTION_UP)
				isOnTouch = false;
			return true;
		}
	}

	/**
	 * Drags the carousel by hand at its ends only; on release it springs back through animation().
	 */
	private void commOnTouchEvent(MotionEvent ev) {
		int action = ev.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			x = ev.getX();
			break;

		// isOnTouch is cleared here, in onTouch on ACTION_UP and at the end of onFling; this path
		// runs only for the first or last image.
		case MotionEvent.ACTION_UP:
			isOnTouch = false;
			// Only a drag that actually moved triggers the spring-back.
			if (totalDistanceX != 0) {
				animation();
			}
			break;

		case MotionEvent.ACTION_MOVE:

			float preX = x;
			float nowX = ev.getX();
			// distanceX is the previous x minus the current x, so it is positive when the finger
			// moves left. With one image, index 0 is both first and last, so every move returns
			// early and nothing scrolls. On the last image, x 300 then 280 gives distanceX 20,
			// which is scrolled and added to totalDistanceX.
			int distanceX = (int) (preX - nowX);
			// 移动距离为负且当前视图是整个ViewFlipper的最后一个View时不移动
			if (distanceX < 0
					&& workSpeceBgViewFlipper.getDisplayedChild() == logoInfo.size()-1) {
				return;
			}
			// 移动距离不为负且当前视图是整个ViewFlipper的第一个View时不移动
			else if (distanceX >= 0
					&& workSpeceBgViewFlipper.getDisplayedChild() == 0) {
				return;
			}
			totalDistanceX += distanceX;
			// 移动当前的View
			workSpeceBgViewFlipper.scrollBy(distanceX, 0);
			x = nowX;
			break;
			
		default:

			break;
		}

	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {

		return false;
	}

	public void onLongPress(MotionEvent e) {

	}

	/**
	 * With at least two images, a fling changes the carousel image. A rightward fling (dx above
	 * zero) shows the previous image and a leftward one the next, each with matching slide
	 * animations and a marker update. At an end it only sets isToEndImg, so the automatic tick
	 * continues away from that end. It always returns false.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {

		if (imgpageCount > 1) {
			final int dx = (int) (e2.getX() - e1.getX());
			if (dx > 0) {
				if (workSpeceBgViewFlipper.getDisplayedChild() == 0){
					isToEndImg = false;
					return false;
				}
					workSpeceBgViewFlipper.setOutAnimation(this,
							R.anim.exmobi_slide_right_out);
					workSpeceBgViewFlipper.setInAnimation(this,
							R.anim.exmobi_slide_right_in);
					workSpeceBgViewFlipper.showPrevious();
					int position = workSpeceBgViewFlipper.getDisplayedChild();
					setimgCurDot(position);
			} else {
				if (workSpeceBgViewFlipper.getDisplayedChild() == logoInfo.size() - 1){
					isToEndImg = true;
					return false;
				}
					workSpeceBgViewFlipper.setInAnimation(this,
							R.anim.exmobi_slide_left_in);
					workSpeceBgViewFlipper.setOutAnimation(this,
							R.anim.exmobi_slide_left_out);
					workSpeceBgViewFlipper.showNext();
					
					int position = workSpeceBgViewFlipper.getDisplayedChild();
					setimgCurDot(position);
			}
		}
		isOnTouch = false;
		return false;
	}

	public boolean onDown(MotionEvent e) {
		
		return false;
	}

	/**
	 * Springs the carousel back after an edge drag. scrollBy undoes the offset at once, while a
	 * 200 ms TranslateAnimation starting at −totalDistanceX makes it slide from the dragged spot.
	 * After a 20 px drag, the scroll is undone by 20 and the view starts translated −20 px, then
	 * moves to 0.
	 */
	private void animation(){
	
			TranslateAnimation mTranslateAnimation = new TranslateAnimation(
					-(totalDistanceX), 0, 0, 0);
			mTranslateAnimation.setDuration(200);
			workSpeceBgViewFlipper.startAnimation(mTranslateAnimation);
			// 移动当前View回到原点
			workSpeceBgViewFlipper.scrollBy(-(int) (totalDistanceX), 0);
			totalDistanceX = 0.0F;
	}
	/**
	 * Records this app's traffic at exit. The sum of received and sent bytes for the app's uid is
	 * compared with the total saved under myUidRTbytes; the current total is passed as the
	 * default, giving no increase the first time. The saved total is then replaced. When the saved
	 * network status is "GPRS", the increase is added to incUidRTbytes. For example, saved 5000
	 * and now 7000 adds 2000, while now 3000 adds 0.
	 */
	public void saveMyUidBytes()
	{
			PackageManager pm = this.getPackageManager();
			// The uid stays 0 if the package lookup fails.
			int mobilearkUid = 0;
			try {
				ApplicationInfo info = pm.getApplicationInfo(this.getApplicationInfo().packageName, PackageManager.GET_ACTIVITIES);
				mobilearkUid = info.uid;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			Long incBytes = 0L;
			Long myUidRTbytes = TrafficStats.getUidRxBytes(mobilearkUid) + TrafficStats.getUidTxBytes(mobilearkUid);
			Long lastmyUidRTbytes = (Long)ActivityUtil.getPreference(this.getApplicationContext(), "myUidRTbytes", myUidRTbytes);
			String lastNetType = ActivityUtil.getPreference(this.getApplicationContext(), "myUidNetworkStatus", "");

			if(myUidRTbytes == lastmyUidRTbytes);
			else if (myUidRTbytes-lastmyUidRTbytes>0){
				incBytes = myUidRTbytes-lastmyUidRTbytes;
			}
			ActivityUtil.savePreference(this.getApplicationContext(), "myUidRTbytes", myUidRTbytes);
			if(lastNetType.equals("GPRS")){
				Long incUIdByte = (Long)ActivityUtil.getPreference(this.getApplicationContext(), "incUidRTbytes", Long.valueOf(0L));
				ActivityUtil.savePreference(this.getApplicationContext(), "incUidRTbytes", incBytes+incUIdByte);
			}
			
	}
	
	/**
	 * Parses the pushed install parameters, which must hold appid, appversion and an integer
	 * pushnotifyid. If parsing or any field fails, it logs and returns without sending. Otherwise
	 * it cancels that notification and posts a type 3 download-URL request for the app.
	 */
	public void sendPushInstallAppReq() {
		
		String pushInstallAppparam = Global.getGlobal().empIntasllAppParams;
		if (pushInstallAppparam != null && pushInstallAppparam.length() > 0) {
			
			JSONObject paramJson = null;
			try {
				paramJson = new JSONObject(pushInstallAppparam);
			} catch (JSONException e1) {
				e1.printStackTrace();
				return;
			}
			
			String appid = null;
			String appversion = null;
			int pushnotifyid = 0;
			try {
				appid = paramJson.getString("appid");
				appversion = paramJson.getString("appversion");
				pushnotifyid = paramJson.getInt("pushnotifyid");
			} catch (JSONException e1) {
				e1.printStackTrace();
				return;
			}
			
			cancelNotification(pushnotifyid,GaeaMain.context_);
			
			EmpGetAppDownloadUrlEvent event = new EmpGetAppDownloadUrlEvent();
			event.appid_ = "home_exmobi@welmerex";
			try {
				event.requestData.put("version", Global.getGlobal().empVersion);
				event.requestData.put("appid", appid);
				event.requestData.put("appversion", appversion);
			} catch (JSONException e) {}
			EventManager.getInstance().postEvent(3, event, this);
		}
		
	}
	
	/**
	 * Runs at the end of onCreate. When the pushed install parameters parse and contain title, it
	 * asks with nextAction 3, whose OK calls sendPushInstallAppReq. Invalid JSON or a missing
	 * title shows nothing.
	 */
	public void checkPushInstallApp() {
		
		String pushInstallAppparam = Global.getGlobal().empIntasllAppParams;
		if (pushInstallAppparam != null && pushInstallAppparam.length() > 0) {
			
			JSONObject object = null;
			try {
				object = new JSONObject(pushInstallAppparam);
			} catch (JSONException e1) {
				e1.printStackTrace();
				return;
			}
			
			String title = null;
			try {
				title = object.getString("title");
			} catch (JSONException e1) {
				e1.printStackTrace();
				return;
			}
			
			showAlertDialog(AlertType.ALERT_ASK, 
					title + "是否更新?", 
					"提示",
					3,
					"更新");
		}
	}
	
	/**
	 * Negative ids are skipped; 0 and above are cancelled.
	 */
	public void cancelNotification(int notifyid,Context context) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		if (notifyid >= 0)
			mNotificationManager.cancel(notifyid);
	}

	/**
	 * With a positive count from EmpManager, shows the update badge and a shake animation that
	 * keeps its end state. A count of zero or less stops the animation and hides the badge.
	 */
	public void refreshUpdateTip() {

		int tipConut = EmpManager.getInstance().getUpdataConut();
		if (tipConut > 0) {
			emp_appmng_img_tip_text.setVisibility(View.VISIBLE);
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake_x);
			shake.reset();
			shake.setFillAfter(true);
			emp_appmng_img_tip_text.startAnimation(shake);
			emp_appmng_img_tip_text.setText(""+tipConut);
		}else {
			emp_appmng_img_tip_text.clearAnimation();
			emp_appmng_img_tip_text.setVisibility(View.GONE);
		}
	}

}
