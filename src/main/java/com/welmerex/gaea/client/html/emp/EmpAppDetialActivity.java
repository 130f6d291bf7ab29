/*
 * Shows the detail screen for the one app held in the static currentAppInfo: its icon, star
 * rating, description, a screenshot gallery, a comment list and an install button. onCreate picks
 * the pad or phone layout and then calls initView, initListener, initData and initList in that
 * order. initView builds the views and both adapters that the later steps read. The install
 * button's first state comes from an AppManager lookup and a scan of the download manager's task
 * list. A TaskObserver registered in initListener keeps the progress bar and button current until
 * onDestroy removes it.
 */
package com.welmerex.gaea.client.html.emp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.eventemp.GetAppEvaluationEvent;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity.TaskObserver;
import com.welmerex.gaea.client.html.emppad.EmpPinfenCustomDialog;
import com.welmerex.gaea.client.manager.DownLoadInfo;
import com.welmerex.gaea.client.manager.EMPDownLoadManager;
import com.welmerex.gaea.client.manager.SrvManager;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.AppDataInfo.SETUP_STATUS;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.uaa.MobArkAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;

/**
 * 应用详情页面
 */
public class EmpAppDetialActivity extends Activity {
	// 返回
	ImageView returnImg;
	// 图标
	ImageView appIcon;
	// 名称
	TextView appName;
	// 版本号
	TextView appVersion;
	// 大小
	TextView appSize;
	// 描述
	TextView appDescription;
	// 写评论
	Button writeComment;
	// 安装
	Button installBtn;
	// 应用截图tab
	ImageView image1;
	// 评论tab
	ImageView image2;
	// 截图详细内容
	ViewFlipper flipper;
	// 评论详情
	ListView commentsList;
	// 截图列表
	Gallery gallery;
	// 轮播适配器
	public static GalleryAdapter ImageAdapter;
	// 评论适配器
	public static AppCommentsListAdapter adapter;

	/**
	 * Must be set before this activity starts, because onCreate, initView and initListener
	 * dereference it without checking for null.
	 */
	public static AppDataInfo currentAppInfo;
	/**
	 * Registered with the download manager at the end of initListener and removed again in
	 * onDestroy.
	 */
	private MyDataSetObserver mObserver;
	private EMPDownLoadManager downloadManager;
	/**
	 * The progress bar and the overlay image are always shown and hidden together, while a
	 * download for this app is running.
	 */
	ProgressBar emp_downloading_item_info_progress;
	RelativeLayout emp_appdetail_taskbar;
	ImageView emp_appdetail_btn_touming;
	ImageView moreBtn;
	TextView appcommentNum;
	/**
	 * Markers under the screenshot tab and the comment tab; the tab listeners keep exactly one of
	 * them visible.
	 */
	ImageView mark1, mark2;
	LinearLayout starLine;
	// 默认简述显示3行
	boolean oneShow = true;
	//是否是推送安装
	boolean isPushInstallApp =false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call has
		// to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(Global.isPAD){
			setContentView(Utils.getResourcesIdentifier(this, "R.layout.emp_appdetial_pad"));
		}else{
			setContentView(Utils.getResourcesIdentifier(this, "R.layout.emp_appdetial"));
		}
		// Extras are null when the intent carries none, and isPushInstallApp then stays false.
		Bundle extras = getIntent().getExtras(); 
		if(extras!=null){
			isPushInstallApp = extras.getBoolean("mobilearkPushInstallapp");
		}
		// The order matters: initListener and initData use views found in initView, and initList
		// measures rows of the adapter that initView creates.
		initView();
		initListener();
		initData();
		initList();
		MobArkAgent.onEvent(GaeaMain.context_, "appdetail_"+currentAppInfo.appid_, "点击应用详情触发");
		
		if(isPushInstallApp){
			// For a push install, runs the same steps as tapping the install button, 500 ms later
			// on Utils.openPageHander, without waiting for the user.
			Utils.openPageHander.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					startPushIntallApp();					
				}
			}, 500);
		}
	}
	/**
	 * 手动计算列表高度
	 */
	private void initList(){
		// Sets the ListView's height to the sum of its rows' natural heights, so every row is laid
		// out at once; for example, three rows measuring 80 px each give a height of 240 px.
		int count = adapter.getCount();
		int h = 0;
		for(int i=0;i<count;i++){
			View view = adapter.getView(i, null, commentsList);
			// Two zero specs mean UNSPECIFIED with size 0, so each row reports the height its
			// content wants.
			view.measure(0, 0);
			h += view.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = commentsList.getLayoutParams();
		params.height = h;
		commentsList.setLayoutParams(params);
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		appName = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.appdetial_name"));
		appVersion = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.appdetial_version"));
		emp_appdetail_taskbar = (RelativeLayout)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appdetail_taskbar"));
		if(Global.isPAD){
			emp_appdetail_taskbar.setVisibility(View.GONE);
		}
		appSize = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.appdetial_size"));
		appDescription = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_detail_appDetail_one"));
		writeComment = (Button) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_writeCommant_btn"));
		installBtn = (Button) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_install_btn"));
		emp_downloading_item_info_progress = (ProgressBar) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_downloading_item_info_progress"));
		emp_appdetail_btn_touming = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appdetail_btn_touming"));
		moreBtn = (ImageView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_more_btn"));
		appcommentNum = (TextView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appcomment_num"));
		flipper = (ViewFlipper) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appdetial_fliper"));
		gallery = (Gallery) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appdetial_gallery"));
		GalleryAdapter galleryAdapter = new GalleryAdapter(EmpAppDetialActivity.this, currentAppInfo);
		gallery.setSpacing(20);
		gallery.setAdapter(galleryAdapter);
		//默认居中显示
		if(currentAppInfo.screenshoturls!=null && currentAppInfo.screenshoturls.length>2){
			gallery.setSelection((int)(currentAppInfo.screenshoturls.length/2));
		}
		image1 = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appdetial_photo"));
		image2 = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appdetial_comment"));
		returnImg = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appmanager_taskbar_workspace"));
		appIcon = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.widget_icon"));
		mark1 = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appdetial_photo_mark"));
		mark2 = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appdetial_comment_mark"));

		commentsList = (ListView) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appdetial_comments_list"));
		adapter = new AppCommentsListAdapter(this, currentAppInfo);
		commentsList.setAdapter(adapter);
		starLine = (LinearLayout)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_category_star_rel"));
	}
	/**
	 * Above five comments the label adds a note that only the newest five are shown; for example,
	 * 12 gives 共12条评论(显示最新5条). The list height is then measured again, because the row count may
	 * have changed.
	 */
	public void refreshCommentNum(int commentNum){
		if(commentNum<=5){
			appcommentNum.setText("共"+commentNum+"条评论");
		}else{
			appcommentNum.setText("共"+commentNum+"条评论(显示最新5条)");
		}
		initList();
	}
	/**
	 * 绑定监听器
	 */
	private void initListener() {
		returnImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EmpAppDetialActivity.this.finish();
			}
		});

		image1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Child 0 of the flipper holds the screenshots and child 1 holds the comments; the
				// two tab listeners map to these indexes.
				flipper.setDisplayedChild(0);
				mark1.setVisibility(View.VISIBLE);
				mark2.setVisibility(View.INVISIBLE);
			}
		});

		image2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				flipper.setDisplayedChild(1);
				mark2.setVisibility(View.VISIBLE);
				mark1.setVisibility(View.INVISIBLE);
			}
		});

		writeComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// On a pad, the comment form opens in a dialog built from the pad comment layout;
				// on a phone, it opens as its own activity.
				if(Global.isPAD){
					EmpPinfenCustomDialog dialog = new EmpPinfenCustomDialog(v.getContext());
					View popWindow_view = getLayoutInflater().inflate(Utils.getResourcesIdentifier(EmpAppDetialActivity.this, "R.layout.emp_appcomment_pad"), null, false);
					dialog.setView(popWindow_view);
					dialog.show();
				}else{
					Intent intent = new Intent(EmpAppDetialActivity.this, EmpAppCommentActivity.class);
					startActivity(intent);
				}

			}
		});

		installBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (currentAppInfo != null) {
					// Turning off clicks stops a second tap from starting another setup for the
					// same app; the button only becomes usable again when installCompleted gives
					// it a new listener.
					installBtn.setClickable(false);
					emp_downloading_item_info_progress.setVisibility(View.VISIBLE);
					emp_appdetail_btn_touming.setVisibility(View.VISIBLE);
					Toast.makeText(v.getContext(), "开始下载" + currentAppInfo.name_, Toast.LENGTH_SHORT).show();
					SrvManager.processEmpSetupScript(currentAppInfo);
				}

			}
		});
		//如果已安装，需要将click改为打开
		AppDataInfo appItem = AppManager.getInstance().getAppinfoByAppId(currentAppInfo.appid_);
		// A push install always takes the download path, even if AppManager already knows the app,
		// so the button is not turned into an open button here.
		if(isPushInstallApp){
			appItem = null;
		}
		
		if(appItem!=null){
			installCompleted(appItem);
		}else{
			//如果正在下载，显示进度；如果下载完成，标记为已安装
			ArrayList<DownLoadInfo> downloadInfos = EMPDownLoadManager.getInstance(null).getDownLoadInfos(0);
			Iterator<DownLoadInfo> iterator = downloadInfos.iterator();
			while (iterator.hasNext()) {
				DownLoadInfo downloadInfo = iterator.next();
				if(downloadInfo.appinfo!=null){
					if(downloadInfo.appinfo.appid_.equals(currentAppInfo.appid_)){
						installBtn.setClickable(false);
						emp_downloading_item_info_progress.setVisibility(View.VISIBLE);
						emp_appdetail_btn_touming.setVisibility(View.VISIBLE);
						// The percentage is currentBytes_ * 100 / totalBytes_ in doubles,
						// truncated to int; for example, 3,000,000 of 12,000,000 bytes gives 25.
						emp_downloading_item_info_progress.setSecondaryProgress((int)(downloadInfo.currentBytes_*100.0/downloadInfo.totalBytes_));
						if (!downloadInfo.isPause_) {
							// A task that is not paused and has every byte counts as finished: the
							// bar is hidden and the app is marked SETUPED.
							if (downloadInfo.currentBytes_ == downloadInfo.totalBytes_) {
								emp_downloading_item_info_progress.setVisibility(View.GONE);
								emp_appdetail_btn_touming.setVisibility(View.GONE);
								currentAppInfo.setupStatus_ = SETUP_STATUS.SETUPED;
							}
						}
					}
				}
			}
			// This also applies when no task was found but the app already carried SETUPED status;
			// the button is then disabled and shows the installing background.
			if(currentAppInfo.setupStatus_ == SETUP_STATUS.SETUPED){
				installBtn.setClickable(false);
				installBtn.setBackgroundResource(Utils.getResourcesIdentifier(this, "R.drawable.emp_installing"));
			}
		}
		moreBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// oneShow is true while the description is limited to three lines, so each tap
				// switches between 5 and 3 lines.
				if(oneShow){
					appDescription.setMaxLines(5);
				}else{
					appDescription.setMaxLines(3);
				}
				oneShow = !oneShow;
			}
		});
		mObserver = new MyDataSetObserver();
		downloadManager = EMPDownLoadManager.getInstance(null);
		downloadManager.deleteflag = false;
		// From here on, download callbacks reach this activity through MyDataSetObserver.
		downloadManager.addObserver(mObserver);
	}
	private void updataProgressSsatus(DownLoadInfo downloadInfo) {
		// Called for progress on every task, not just this app's. The caller has already checked
		// that downloadInfo.appinfo is non-null.
		if(currentAppInfo!=null && downloadInfo.appinfo.appid_.equals(currentAppInfo.appid_)){
			installBtn.setClickable(false);
			emp_downloading_item_info_progress.setVisibility(View.VISIBLE);
			emp_appdetail_btn_touming.setVisibility(View.VISIBLE);
			
			emp_downloading_item_info_progress.setSecondaryProgress((int)(downloadInfo.currentBytes_*100.0/downloadInfo.totalBytes_));
			if (!downloadInfo.isPause_) {
				if (downloadInfo.currentBytes_ == downloadInfo.totalBytes_) {
					emp_downloading_item_info_progress.setVisibility(View.GONE);
					emp_appdetail_btn_touming.setVisibility(View.GONE);
					currentAppInfo.setupStatus_ = SETUP_STATUS.SETUPED;
				}
			}
			if(currentAppInfo.setupStatus_ == SETUP_STATUS.SETUPED){
				installBtn.setBackgroundResource(Utils.getResourcesIdentifier(this, "R.drawable.emp_installing"));
			}
		}else{
			// A progress update for any other app's task hides this screen's bar and overlay.
			emp_downloading_item_info_progress.setVisibility(View.GONE);
			emp_appdetail_btn_touming.setVisibility(View.GONE);
		}
	}
	public void installCompleted(final AppDataInfo appItem ) {
		// The button changes are posted to Utils.openPageHander, not applied inline. Setting a
		// click listener also makes the button clickable again, undoing the setClickable(false)
		// from the download path.
		Utils.openPageHander.post(new Runnable() {
			
			@Override
			public void run() {
				emp_downloading_item_info_progress.setVisibility(View.GONE);
				emp_appdetail_btn_touming.setVisibility(View.GONE);
				installBtn.setBackgroundResource(Utils.getResourcesIdentifier(EmpAppDetialActivity.this, "R.drawable.emp_appopen_img"));
				installBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// From now on, a tap opens the installed app through Utils.openEmpApp and
						// no longer starts a download.
						Utils.openEmpApp(appItem, v.getContext(), false);						
					}
				});
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		
		// app的图标：先从缓存中去取，没有则用默认的
		if (currentAppInfo != null) {
			// 从缓存中取到图标
			Drawable emp_img = null;
			EMPDownLoadManager downManager = EMPDownLoadManager.getInstance(null);
			// The icon is looked up in the download cache by its artwork URL; the default grid
			// icon is used when there is no path, no file, or the file cannot be decoded.
			String picpath = downManager.getCacheFilePath(currentAppInfo.artworkurl);
			if (picpath != null) {
				File f = new File(picpath);
				if (f != null && f.exists()) {
					emp_img = FileUtils.getDrawable(picpath, this);
				}
			}
			// 没有从缓存中取到图标，用默认的
			if (emp_img == null) {
				emp_img = getResources().getDrawable(Utils.getResourcesIdentifier(this, "R.drawable.emp_grid_icon"));
			}
			appIcon.setImageDrawable(emp_img);
			//计算星星个数
			starLine.removeAllViews();
			// Each star is 15 dp wide and 20 dp high.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.changeDipToPx(15), Utils.changeDipToPx(20));
			// An empty starnumber draws no stars at all, while a value that cannot be parsed falls
			// back to 0 and draws five empty stars.
			if (currentAppInfo.starnumber.length() > 0) {
				float cont = Utils.parseToFloat(currentAppInfo.starnumber, 0f);
				for(int i=0;i<5;i++){
					ImageView image = new ImageView(this);
					image.setLayoutParams(params);
					// For each of the five slots, a slot that the rating passes only partway is
					// half, a slot below the rating is full, and the rest are empty. For example,
					// 3.5 gives three full stars, one half star (3 < 3.5 < 4) and one empty star;
					// 3.0 gives three full and two empty stars.
					if(i<cont && (i+1)>cont){
						image.setBackgroundResource(Utils.getResourcesIdentifier(this, "R.drawable.emp_star_half"));
					}else if(i<cont){
						image.setBackgroundResource(Utils.getResourcesIdentifier(this, "R.drawable.emp_star_fill"));
					}else{
						image.setBackgroundResource(Utils.getResourcesIdentifier(this, "R.drawable.emp_star_empty"));
					}
					starLine.addView(image, i);
				}
			}
		}
		// 初始化数据
		appName.setText(currentAppInfo.name_);
		appVersion.setText(currentAppInfo.serversion_);
		appSize.setText(currentAppInfo.appSizeDescription_);
		if(currentAppInfo.description_.trim().length()>0){
			appDescription.setText(currentAppInfo.description_);
			// Estimates the line count by comparing the single-line pixel width of the whole text
			// with three times the usable width (screen width minus 32 dp). For example, with a
			// 720 px screen and 32 dp equal to 64 px, each line holds 656 px, and text wider than
			// 1968 px shows the more button.
			float width = appDescription.getPaint().measureText(currentAppInfo.description_);
			int lineWidth = (Global.getGlobal().screenAllWidth_-Utils.changeDipToPx(32));
			if(width > lineWidth*3.0){
				moreBtn.setVisibility(View.VISIBLE);
			}
		}else{
			appDescription.setText("暂无介绍");
		}
		getAppComments();
	}
	
	/**
	 * 获取app的评论列表
	 */
	public void getAppComments() {
		if (currentAppInfo != null) {
			GetAppEvaluationEvent event = new GetAppEvaluationEvent();
			AppDataInfo appinfo_ = currentAppInfo;
			// The request fields are version, appid and appversion. If a put throws JSONException,
			// the event is still posted with the fields added before it.
			event.appid_ = "home_exmobi@welmerex";
			try {
				event.requestData.put("version", Global.getGlobal().empVersion);
				event.requestData.put("appid", appinfo_.appid_);
				event.requestData.put("appversion", appinfo_.serversion_);
			} catch (JSONException e) {
			}
			EventManager.getInstance().postEvent(3,event, this);
		}
	}

	/**
	 * The constructor stores each new instance in the static ImageAdapter field. The adapter
	 * returns one item per screenshot URL and none when there is no app info or no URL array.
	 */
	public class GalleryAdapter extends BaseAdapter {
		Context mContext;

		AppDataInfo appinfo;

		public GalleryAdapter(Context c, AppDataInfo appinfo) {
			mContext = c;
			this.appinfo = appinfo;
			ImageAdapter = this;
		}

		public int getCount() {
			if (appinfo != null && appinfo.screenshoturls != null)
				return appinfo.screenshoturls.length;
			return 0;
		}

		public Object getItem(int position) {
			// An empty adapter returns null for every position; otherwise the position indexes
			// straight into the URL array.
			if (getCount() > 0)
				return appinfo.screenshoturls[position];
			else
				return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is built on every call; convertView is not reused.
			ImageView i = new ImageView(mContext);
			i.setAdjustViewBounds(true);
			//限定图片大小
			int sWidth = Global.getGlobal().screenAllWidth_;
			int sHeight = Global.getGlobal().screenAllHeight_;
			// A cached image starts at three fifths of the screen in each direction; on a 1080 x
			// 1920 screen that is 648 x 1152.
			Gallery.LayoutParams params = new Gallery.LayoutParams((int) (sWidth * 3 / 5), (int) (sHeight * 3 / 5));
			Object pic = getItem(position);
			// getItem must return a URL here, because its toString() is used as the cache key.
			String path = EMPDownLoadManager.getInstance(null).getCacheFilePath(pic.toString());
			Drawable pic_draw = FileUtils.getDrawable(path, mContext);
			if (pic_draw != null) { // 已缓存图片
				// 调整图片比例
				if(pic_draw.getIntrinsicHeight()>0 && pic_draw.getIntrinsicWidth()>0){
					// Keeps the image's aspect ratio at the fixed width; for example, a 400 x 300
					// image at width 648 gets height 648 * 300 / 400 = 486.
					params.height =  params.width*pic_draw.getIntrinsicHeight()/pic_draw.getIntrinsicWidth();
				}
				i.setBackgroundDrawable(pic_draw);
			} else { // 未缓存图片，先用默认的，同时发起下载
					
				// An uncached screenshot shows a fixed 360 x 540 placeholder while it is fetched.
				params.width = 360;
				params.height = 540;
				i.setBackgroundResource(R.drawable.short_default);
				String url = pic.toString();
				// reqIconList records URLs that have already been requested, so redrawing the
				// gallery does not start the same download twice.
				if(!EMPDownLoadManager.getInstance(null).reqIconList.contains(url)){
					EMPDownLoadManager.getInstance(null).reqIconList.add(url);
					Utils.doDownloadEmpFile(url, false);
				}
			}
			i.setLayoutParams(params);
			return i;
		}
	}
	@Override
	public void onResume() {
		// Records this activity as GaeaMain's context each time it comes to the front; onCreate
		// reads GaeaMain.context_ for its analytics event.
		GaeaMain.setContext(this);
		MobArkAgent.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		MobArkAgent.onPause(this);
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		// Clears the static adapters and its download observer so they stop holding this activity.
		adapter = null;
		ImageAdapter = null;
		downloadManager.removelObserver(mObserver);
		super.onDestroy();
	}
	/**
	 * onFinishTask and onNewTask ignore the task they are given and ask AppManager whether this
	 * app is now installed. onUpdateProgress forwards only updates whose task carries app info.
	 */
	private class MyDataSetObserver implements TaskObserver{

		@Override
		public void onFinishTask(DownLoadInfo taskInfo) {
			//当安装完成后，完成Button的提示信息
			if(currentAppInfo!=null){
				AppDataInfo appItem = AppManager.getInstance().getAppinfoByAppId(currentAppInfo.appid_);
				if(appItem!=null){
					installCompleted(appItem);
				}
			}
		}

		@Override
		public void onNewTask() {
			if(currentAppInfo!=null){
				AppDataInfo appItem = AppManager.getInstance().getAppinfoByAppId(currentAppInfo.appid_);
				if(appItem!=null){
					installCompleted(appItem);
				}
			}
		}
		@Override
		public void onUpdateProgress(DownLoadInfo downloadInfo) {
			if (downloadInfo != null && downloadInfo.appinfo!=null) {
				final DownLoadInfo tempInfo = downloadInfo;
				updataProgressSsatus(tempInfo);
			}
		}
	}
	/**
	 * Runs the same steps as the install button's listener, but uses the activity itself as the
	 * Toast context.
	 */
	private void startPushIntallApp(){
		if (currentAppInfo != null) {
			installBtn.setClickable(false);
			emp_downloading_item_info_progress.setVisibility(View.VISIBLE);
			emp_appdetail_btn_touming.setVisibility(View.VISIBLE);
			Toast.makeText(this, "开始下载" + currentAppInfo.name_, Toast.LENGTH_SHORT).show();
			SrvManager.processEmpSetupScript(currentAppInfo);
		}
		
	}
}
