/*
 * Shows a list of web pages one at a time in a full-screen WebView, with buttons to page through
 * them. onCreate reads the "url" extra, either as a string list or as a single string, and the
 * "name" extra for the title. It then calls initView, which binds views, attaches clients, loads
 * the first page and sets WebView options. Next it calls initListener, which wires the paging
 * buttons and a double-tap gesture. crrentUrlIndex is the zero-based page shared by all four
 * buttons, and the counter text shows it plus one over the total. dispatchTouchEvent offers every
 * touch to the gesture detector, so a double tap toggles the title bar.
 */
package com.welmerex.gaea.client.html.emp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

public class EmpWebviewActivity extends Activity{
	 WebView webview;
	 TextView name;
	 ArrayList<String> url = new ArrayList<String>();
	 /**
	  * This is a zero-based index into url. The counter text shows crrentUrlIndex + 1.
	  */
	 int crrentUrlIndex;
	 ImageView emp_web_preview_start,emp_web_preview_next,emp_web_preview_pre,emp_web_preview_end;
	 TextView emp_webview_preview_text;
	 LinearLayout emp_webview_buttom_bar;
	 RelativeLayout titlebar;
	 ProgressBar  progressBar;
	 String appName;//应用名称
	 ImageView returnImg;
	 GestureDetector gd;
	 GestureDetector.SimpleOnGestureListener listener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or the window has already
		// been set up.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	this.setContentView(Utils.getResourcesIdentifier(EmpWebviewActivity.this, "R.layout.emp_webview"));
    	url = this.getIntent().getStringArrayListExtra("url");
    	// If there is no list extra, the single-string extra is wrapped in a one-item list. That
    	// way url.get(0) in initView always has an element, even if that element is null.
    	if(url == null ){
    		url = new ArrayList<String>();
    		String  loadUrl = this.getIntent().getStringExtra("url");
    		url.add(loadUrl);
    	}
    	appName = this.getIntent().getStringExtra("name");
		initView();
		initListener();
	}
	private void initView(){
		 returnImg = (ImageView) findViewById(Utils.getResourcesIdentifier(EmpWebviewActivity.this, "R.id.emp_appmanager_taskbar_workspace"));
		 emp_web_preview_start = (ImageView) findViewById(Utils.getResourcesIdentifier(EmpWebviewActivity.this, "R.id.emp_web_preview_start"));
		 emp_web_preview_pre = (ImageView) findViewById(Utils.getResourcesIdentifier(EmpWebviewActivity.this, "R.id.emp_web_preview_pre"));
		 emp_web_preview_next = (ImageView) findViewById(Utils.getResourcesIdentifier(EmpWebviewActivity.this, "R.id.emp_web_preview_next"));
		 emp_web_preview_end = (ImageView) findViewById(Utils.getResourcesIdentifier(EmpWebviewActivity.this, "R.id.emp_web_preview_end"));
		 emp_webview_preview_text = (TextView) findViewById(Utils.getResourcesIdentifier(EmpWebviewActivity.this, "R.id.emp_webview_preview_text"));
		 name = (TextView) findViewById(Utils.getResourcesIdentifier(EmpWebviewActivity.this, "R.id.emp_webview_text"));
		 webview = (WebView) findViewById(Utils.getResourcesIdentifier(EmpWebviewActivity.this, "R.id.emp_webview"));
		 titlebar = (RelativeLayout) findViewById(Utils.getResourcesIdentifier(EmpWebviewActivity.this, "R.id.emp_webview_taskbar"));
		 emp_webview_buttom_bar = (LinearLayout) findViewById(Utils.getResourcesIdentifier(EmpWebviewActivity.this, "R.id.emp_webview_buttom_bar"));
		 progressBar = (ProgressBar) findViewById(Utils.getResourcesIdentifier(EmpWebviewActivity.this, "R.id.emp_progressBar"));
		
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Each progress update shows the bar. At 100 a task posted on Utils.openPageHander
				// hides it after 500 ms.
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
				progressBar.setSecondaryProgress(newProgress);
				if(newProgress == 100 ){
					Utils.openPageHander.postDelayed(new Runnable() {
					    public void run() {
					    	progressBar.setVisibility(View.GONE);
					    }
					}, 500);
				}
			}
		});
		
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link the page follows is loaded in this same WebView. Returning true tells
				// the WebView the call already handled it.
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any SSL error cancels loading that page.
				handler.cancel();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});
		webview.loadUrl(url.get(0));
		name.setText(appName);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginsEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		// With zero or one URL the paging bar is hidden, because there is nothing to page through.
		if(url.size() <=1){
			emp_webview_buttom_bar.setVisibility(View.GONE);
		}
		// The counter starts at the first page. For example, three URLs show "1/3".
		emp_webview_preview_text.setText("1"+"/"+url.size());
		crrentUrlIndex = 0;
	}
	private void initListener(){
		returnImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		emp_web_preview_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The start button only reloads when the viewer is not already on the first page.
				if(crrentUrlIndex != 0){
					crrentUrlIndex = 0;
					webview.loadUrl(url.get(0));
					emp_webview_preview_text.setText(1+"/"+url.size());
				}
			}
		});
		emp_web_preview_pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The previous button does nothing at index 0. For example, from index 2 of 3 it
				// loads url.get(1) and shows "2/3".
				if(crrentUrlIndex>0){
					crrentUrlIndex--;
					webview.loadUrl(url.get(crrentUrlIndex));
					emp_webview_preview_text.setText((crrentUrlIndex+1)+"/"+url.size());
				}
			}
		});
		emp_web_preview_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The next button stops at the last index, url.size() - 1.
				if(crrentUrlIndex < url.size() - 1){
					crrentUrlIndex++;
					webview.loadUrl(url.get(crrentUrlIndex));
					emp_webview_preview_text.setText((crrentUrlIndex+1)+"/"+url.size());
				}
			}
		});
		emp_web_preview_end.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The end button jumps straight to the last page. For example, with 3 URLs it
				// shows "3/3".
				if(crrentUrlIndex != url.size() - 1){
					crrentUrlIndex = url.size() - 1;
					webview.loadUrl(url.get(url.size()-1));
					emp_webview_preview_text.setText((url.size())+"/"+url.size());
				}
			}
		});
		listener = new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// If the title bar is hidden, a double tap shows it and consumes the tap. If it is
				// visible, the tap hides it and returns the superclass result, false, so the event
				// is not consumed.
				if(titlebar.getVisibility() == View.GONE){
					titlebar.setVisibility(View.VISIBLE);
					return true;
				}else{
					titlebar.setVisibility(View.GONE);
					return super.onDoubleTap(e);
				}
			}
		};
		gd = new GestureDetector(EmpWebviewActivity.this,listener);
	}
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
		// Every touch goes to gd first, and events it consumes never reach the WebView. gd is
		// created in initListener during onCreate, before any touch can arrive.
		if (gd.onTouchEvent(ev))
            return true;
        else
            return super.dispatchTouchEvent(ev);
    }
	
	@Override
	public void onResume() {
		// This activity is registered as the shared GaeaMain context before super.onResume, each
		// time it comes to the front.
		GaeaMain.setContext(this);
		super.onResume();
	}
	@Override
	protected void onDestroy() {
	
		super.onDestroy();
	}
	
	
	
}
