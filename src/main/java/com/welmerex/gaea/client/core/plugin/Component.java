/*
 * Wraps a plugin object (the peer) and forwards calls to it through reflection. ComponentFactory
 * builds it, then loadMethods looks up the peer's public methods by name and signature, then
 * _sys_initComponent hands the peer a context object made by the factory; only after those two
 * steps do the forwarders reach the peer. The forwarders from init to call return early with null,
 * false or nothing once peer is null, which release sets; exceptions thrown by the peer are
 * printed and turned into null. The helper_ methods serve the peer: they resolve paths against the
 * hosting view's page, keep a lazily made JSCacheValue tied to that page, and open script links on
 * it.
 */
package com.welmerex.gaea.client.core.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSCacheValue;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import java.lang.reflect.Method;
import java.util.Map;

public class Component {
    /**
     * v must be a View or the cast throws ClassCastException, which makes
     * ComponentFactory.createComponentByType return null.
     */
    protected Component (ComponentFactory cf, Object peer, String appId, Object v, Context act) throws Exception {
        factory = cf;
        this.peer = peer;
        this.appId = appId;
        this.view = (View)v;
        this.activity = act;
    }
    
    ComponentFactory factory;
    /**
     * Set to null by release, after which every forwarder becomes a no-op.
     */
    Object peer;
    String appId;
    View view;
    Context activity;
    
    
    /**
     * Filled only by loadMethods; getMethod finds public methods only, and a missing one throws
     * NoSuchMethodException, which aborts creation in the factory.
     */
    Method method_sys_initComponent ,  method_init,  method_release,  
    method_getView,  method_setViewSize,  method_setProjectName,  
    method_set,  method_get,  method_addChildElement,  
    method_call;
    
    /**
     * Created on first use by getCacheDatabase and released, then cleared, by release.
     */
    JSCacheValue cache_;
    
    void loadMethods () throws Exception {
        Class c = peer.getClass();
        method_sys_initComponent = c.getMethod("_sys_initComponent", Object.class);
        method_sys_initComponent.setAccessible(true);
        
        method_init = c.getMethod("init");
        method_init.setAccessible(true);
        
        method_release = c.getMethod("release");
        method_release.setAccessible(true);
        
        method_getView = c.getMethod("getView" );
        method_getView.setAccessible(true);

        method_setViewSize = c.getMethod("setViewSize", int.class, int.class  );
        method_setViewSize.setAccessible(true);
        
        method_setProjectName = c.getMethod("setProjectName", String.class );
        method_setProjectName.setAccessible(true);

        method_set = c.getMethod("set", String.class, String.class );
        method_set.setAccessible(true);
        
        method_get = c.getMethod("get", String.class );
        method_get.setAccessible(true);
        
        method_addChildElement = c.getMethod("addChildElement",String.class, Object.class);
        method_addChildElement.setAccessible(true);
        
        // The peer's call must take exactly eight String parameters.
        method_call = c.getMethod("call", String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class);
        method_call.setAccessible(true);
    }
    
    static String TAG = "Client-Component";
    /**
     * Needs loadMethods to have run first; a null context throws, so the factory drops the
     * component.
     */
    public void _sys_initComponent() throws Exception {
        Object ctx = this.factory.createComponentContext(this);
        if ( ctx == null ) {
            throw new Exception("Can not init component");
        }
        method_sys_initComponent.invoke(peer, ctx);
    }

    public void init() {
        if ( peer != null ) {
            Log.d(TAG, "call native component init");
            try {
                method_init.invoke(peer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The peer is released before the cache, and peer is nulled last so a second call does
     * nothing.
     */
    public void release() {
        if ( peer != null ) {
            Log.d(TAG, "call native component release");
            try {
                method_release.invoke(peer);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if ( cache_ != null ) {
                try {
                    cache_.release();
                    // Reached only when cache_.release returns normally; if it throws, cache_
                    // keeps its old value.
                    cache_ = null;
                } catch (Exception e) {                
                    e.printStackTrace();
                }
            }
            peer = null;
        }
    }

    public android.view.View getView() {
        if ( peer == null ) {
            return null;
        }
        android.view.View v;
        try {
            Object ov = method_getView.invoke(peer);
            // A returned object that is not an android.view.View throws ClassCastException here,
            // which is caught and gives null.
            v = (android.view.View)ov;
        } catch (Exception e) {
            e.printStackTrace();
            v = null;
        }
        return v;
    }

    public void setViewSize(int width, int height) {
        if ( peer == null ) {
            return;
        }
        Log.d(TAG, "call native component setViewSize ("+width+","+height+")");
        try {
            // The ints are boxed to Integer and reflection unboxes them to match the int
            // parameters.
            method_setViewSize.invoke(peer, width,height);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setProjectName(String name) {
        if ( peer == null ) {
            return;
        }
        Log.d(TAG, "call native component setProjectName ("+name+")");
        try {
            method_setProjectName.invoke(peer, name);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void set(String n, String v) {
        if ( peer == null ) {
            return;
        }
        Log.d(TAG, "call native component set "+n+"="+v);
        try {
            method_set.invoke(peer, n,v);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public String get(String n) {
        if ( peer == null ) {
            return null;
        }
        Log.d(TAG, "call native component get "+n);
        String ret;
        try {
            ret = (String)method_get.invoke(peer, n);
        } catch (Throwable e) {
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }

    public void addChildElement(String e, Map<String, String> attrs) {
        if ( peer == null ) {
            return;
        }
        
        try {
            // attrs goes in as the Object parameter, so the peer gets the Map itself.
            method_addChildElement.invoke(peer, e, attrs);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    /**
     * a[0] is the function name; an empty array returns "" rather than null, which is kept for a
     * released peer or a failed call.
     */
    public String call(String[] a) {
        if ( peer == null ) {
            return null;
        }
        if (a.length == 0 ) {
            Log.e(TAG, "must give a function name in parameter");
            return "";
        }
        // the native call method always takes eight string arguments
        Object[] args = new Object[8];
        // Extra elements past eight are dropped and missing ones stay null, e.g. {"play","x"}
        // gives {"play","x",null,null,null,null,null,null}.
        for ( int i = 0; i < 8 && i < a.length; ++ i ) {
            args[i] = a[i];
        }
        String ret;
        try {
            // The Object[] is passed as the varargs array, so its eight elements become the eight
            // String arguments.
            ret = (String)method_call.invoke(peer, args);
        } catch (Throwable e) {
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }

    public Drawable helper_getImage( String url) {
        // The path is resolved against the page's app id, location, push identifier and window
        // before the drawable is loaded with the global context.
        url = Utils.getUrlPath(view.getPage().appid_, url, view.getPage().pageLocation_, view.getPage().pushidentifier_, view.getPage().pWindow_);
        Drawable d = FileUtils.getDrawable(url, GaeaMain.context_);
        return d;
    }


    public String helper_getRealpathOfUri( String urlpath) {
        String uri = Utils.getUrlPath(view.getPage().appid_, urlpath, view.getPage().pageLocation_, view.getPage().pushidentifier_, view.getPage().pWindow_);
        uri = Utils.getUrlPath(view.getPage().appid_, urlpath, view.getPage().pageLocation_ , view.getPage().pushidentifier_, view.getPage().pWindow_);
        return uri;
    }

    /**
     * The cache is bound to the view's page only when it is first created; later calls reuse it
     * unchanged.
     */
    private JSCacheValue getCacheDatabase() {
        if ( cache_ == null ) {
            cache_ = new JSCacheValue();
            cache_.setValue(view.getPage());
        }
        return cache_;
    }



    public void helper_setCacheItem( String key,  String val ) {
        JSCacheValue pCacheVal = getCacheDatabase();
        // Arguments are packed into an Object[] in the form the jsFunction_ methods take.
        pCacheVal.jsFunction_setCache( new Object[]{key,val} );
    }

    public String helper_getCacheItem( String key ) {
        if ( peer == null ) {
            return null;
        }
        JSCacheValue pCacheVal = getCacheDatabase();
        return  pCacheVal.jsFunction_getCache( new Object[]{key} );
    }

    public void helper_removeCacheItem( String key ) {
        if ( peer == null ) {
            return ;
        }
        JSCacheValue pCacheVal = getCacheDatabase();
        pCacheVal.jsFunction_remove( new Object[]{key} );
    }

    /**
     * Returns false for a released peer or a null or empty script, otherwise the result of the
     * page opening the resolved script as a "_self" link for this app.
     */
    public boolean helper_callJsScript( String script ) {
        if ( peer == null ) {
            return false;
        }
        if ( script == null || script.length() <= 0 ) {
            return false;
        }
        String js = view.getUrlPath( script );
        HtmlPage page = view.getPage();
        AttributeLink alink = new AttributeLink( js, "_self", page.appid_ );
        return page.handleLinkOpen(alink, view, false, GaeaMain.context_);
    }
    
    
}
