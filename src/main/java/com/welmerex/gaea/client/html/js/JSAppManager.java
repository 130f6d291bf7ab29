/*
 * Bridges app-management results to script callbacks on an HtmlPage. handleEvent acts only on
 * event type 63 and branches on wParam_. Value 100 leads to the setup callback, 101 to the remove
 * callback, and any other value parses the returned bytes into allApps_ and runs the get-apps
 * callback. Each branch records a success flag and may close the progress shown in
 * WinManagerModule's nc view. The module then removes itself from CallBackManager. The setup and
 * remove callbacks are posted to Utils.openPageHander, while the get-apps callback runs on the
 * calling thread.
 */
package com.welmerex.gaea.client.html.js;

import android.content.Context;

import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.EventObj.ShowViewState;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.manager.SrvManager;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CallBackManager;

import java.util.ArrayList;

import org.mozilla.javascript.Function;

public class JSAppManager extends Module
{

    /**
     * Page whose script hosts the callbacks; while it is null, no callback is invoked.
     */
    public HtmlPage page_;

    public  Function  onGetAppsCallback = null;

    public  Function  onSetupAppCallback = null;

    public  Function  onRemoveAppCallback = null;
        
    /**
     * These flags decide whether handleEvent closes the nc view's progress for each kind of
     * result.
     */
    public boolean isShowAppProgress = true;
    
    public boolean isShowSetupAppProgress = true;
    
    public boolean isShowRemoveAppProgress = true;
    
    /**
     * The success flags are set before the matching callback runs, so they already hold this
     * event's outcome when it does.
     */
    public boolean isGetAppsSuccess_ = false;
    
    public boolean isRemoveAppSuccess_ = false;
    
    public boolean isSetupAppSuccess_ = false;
    
    //应用列表
    public ArrayList<AppDataInfo> allApps_ = new ArrayList<AppDataInfo>();
    
    @Override
    public boolean handleEvent(EventObj msg, Context context)
    {
        if (msg.eventType == 63)
        {
            EventObj.CallBackEvent event = (EventObj.CallBackEvent)msg;
            if (event.wParam_ == 100)
            { 
            	
            	if (isShowSetupAppProgress) {
					WinManagerModule pModule = (WinManagerModule) EventManager
							.getInstance().getModule(0);
					// The progress is closed only when the nc view is showing and its state is the
					// setup one, so a progress shown for another operation stays open.
					if (pModule.showView_ == ShowViewState.ShowNcView
							&& pModule.ncView_ != null) {
						if (pModule.ncView_.appState_ == ShowViewState.showSetupApp)
							pModule.ncView_.closeProgress();
					}
				}
				
				if (event.isSuccess_) {
					isSetupAppSuccess_ = true;
				} else {
					isSetupAppSuccess_ = false;
				}
            	
                onSetupCallBack();
            }
            else if(event.wParam_ == 101)
            { 
            	
            	if (isShowRemoveAppProgress) {
					WinManagerModule pModule = (WinManagerModule) EventManager
							.getInstance().getModule(0);
					if (pModule.showView_ == ShowViewState.ShowNcView
							&& pModule.ncView_ != null) {
						if (pModule.ncView_.appState_ == ShowViewState.showRemoveApp)
							pModule.ncView_.closeProgress();
					}
				}
				
				if (event.isSuccess_) {
					isRemoveAppSuccess_ = true;
				} else {
					isRemoveAppSuccess_ = false;
				}
            	
                onRemoveCallBack();
            }
            else
            {
                // 通过连接服务器获取应用列表
                StringBuffer name = new StringBuffer();
                ArrayList<AppDataInfo> serverList = new ArrayList<AppDataInfo>();
                // The bytes are decoded with the platform default charset. getAllAppInfo fills
                // allApps_, and serverList and name are discarded after the call.
                String xhtml = new String(event.byteData_);
                boolean ret = SrvManager.getAllAppInfo(allApps_, serverList, xhtml, name);
                if (ret)
                {
                    isGetAppsSuccess_ = true;
                }
                else
                {
                    isGetAppsSuccess_ = false;
                }
                onGetAppsCallBack();
                // Unlike the other branches, this one runs the callback first and then closes the
                // whole nc view rather than only its progress.
                if (isShowAppProgress)
                {
                    //关闭进度条
                    WinManagerModule pModule = (WinManagerModule)EventManager.getInstance()
                            .getModule(0);
                    if (pModule.showView_ == ShowViewState.ShowNcView
                            && pModule.ncView_ != null)
                    {
                        pModule.ncView_.close();
                        
                    }
                }
            }
            // Removing this module after any type-63 event means each registration with
            // CallBackManager handles a single result.
            CallBackManager.getInstance().remove(this);
            
        }
        // Always returns false, for handled and ignored events alike.
        return false;
    }

    private void onGetAppsCallBack()
    {

        if(onGetAppsCallback != null && page_ !=null )
        {
            // The getJS result is not checked here, unlike in the posted callbacks. A failing
            // callback is only logged and stays set for later events.
            page_.getJS();
            try
            {
                onGetAppsCallback.call(); 
            }
            catch (Exception e)
            {
                Log.e("onGetAppsCallBack is running error");
            }
        }
        
    }
    
    private void onSetupCallBack()
    {

        if (onSetupAppCallback != null && page_ != null)
        {
            Utils.openPageHander.post(new Runnable()
            {
                
                @Override
                public void run()
                {
                    JScript pScript = page_.getJS();
                    if (pScript != null)
                    {
                        try
                        {
                            onSetupAppCallback.call();
                        }
                        catch (Exception e)
                        {
                            // A callback that throws is dropped, so later setup results do not
                            // call it again.
                            onSetupAppCallback = null;
                            Log.e("onSetupCallBack is running error");
                        }
                    }
                }
            });
            
        }
        
    }
    
    private void onRemoveCallBack()
    {

        if (onRemoveAppCallback != null && page_ != null)
        {
            Utils.openPageHander.post(new Runnable()
            {
                
                @Override
                public void run()
                {
                    //重新设置WidgetsManager
                    AppManager.getInstance().updateAllWidget();
                    JScript pScript = page_.getJS();
                    if (pScript != null)
                    {
                        try
                        {
                            onRemoveAppCallback.call();
                        }
                        catch (Exception e)
                        {
                            onRemoveAppCallback = null;
                            Log.e("onRemoveAppCallback is running error");
                        }
                    }
                }
            });
            
        }
        
    }
    
}
