/*
 * Event module that loads plugin APKs from an app's plugin folder with DexClassLoader and keeps
 * one ComponentFactory per APK file name. handleEvent stores the Context that loadAPK needs for
 * the dex directory and package manager, so it must arrive before plugins load.
 * loadNativeComponents empties both maps when the folder is missing or the app id changes, and
 * loads each wanted APK whose length differs from the length recorded at its last load.
 * createComponentByType then finds the factory by APK file name.
 */
package com.welmerex.gaea.client.core.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.util.Utils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;

public class PluginManager extends Module {
    
    static String TAG = "PluginManager======";
    
    private Context mContext;
    /**
     * App whose plugins fill the maps; passed to every Component created.
     */
    private String currentAppId = "";
    /**
     * APK file name to byte length at load time; a different length causes a reload.
     */
    public HashMap<String, Long> nativeApkSizeMap = new HashMap<String, Long>();
    /**
     * Keyed by APK file name, the same key as nativeApkSizeMap.
     */
    public HashMap<String, ComponentFactory> compMap = new HashMap<String, ComponentFactory>();
    
    @Override
    public short getModuleId() {
        return 5;
    }

    @Override
    public boolean handleEvent(EventObj evt, Context act) {       
        
        // Only events of type 1 update the stored context; every event reports true.
        if ( evt.getEventType() == 1 ) {            
            mContext = act;
        }
        
        return true;
    }

    public Component createComponentByType(String type, Object view, Context act, String apkfilename) {
        if ( compMap.size() <=  0  ) {
            Log.d(TAG, "Native component not loaded");
            return null;
        }

        // Lookup is an exact, case-sensitive key match, while loading compares names ignoring
        // case.
        ComponentFactory componentFactory = compMap.get(apkfilename);
        if ( componentFactory != null )
            return componentFactory.createComponentByType(type, this.currentAppId, view, act);
        return null;
    }
    
    public void loadNativeComponents(String appId, String apkfilename) {
        File f;
        String plugPath = "";
        plugPath = Utils.getFilePath(appId, "/plugin/","");
        f = new File( plugPath );
        if ( ! f.exists() ) {
            // With no plugin folder the maps are emptied, so createComponentByType returns null
            // for this app.
            currentAppId = appId;    
            nativeApkSizeMap.clear();
            compMap.clear();
            Log.d(TAG, "apk not exist");
            return;
        }
        
        
        
        // Switching apps discards the old app's factories; currentAppId itself changes only after
        // a successful load.
        if ( !currentAppId.equals(appId) ) {
            nativeApkSizeMap.clear();
            compMap.clear();
        }

        File[] apks = f.listFiles();

        for ( File apk : apks ) {
            if ( apk != null && apk.exists() ) {
               
                long size = 0;
                if (nativeApkSizeMap.get(apk.getName()) != null) {
                    size = nativeApkSizeMap.get(apk.getName()).longValue();
                }
                // skip apks already loaded unchanged for this app, and those not asked for
                if(currentAppId.equals(appId) && size == apk.length()) {
                    Log.d(TAG, "apk "+plugPath + " already loaded, skip");
                    continue;
                }
                // A null or empty apkfilename loads every file; otherwise only the name matching
                // it ignoring case, e.g. "Map.apk" matches "map.apk".
                if ( !(apkfilename == null || apkfilename.length() <= 0 ||
                        apkfilename.equalsIgnoreCase(apk.getName())) ) {
                    Log.d(TAG, "apk "+plugPath + " already loaded, skip");
                    continue;
                }
                
                String m_strDexFile = null;
                try {
                    m_strDexFile = apk.getParent() ;
                } catch (Throwable t) {
                    m_strDexFile = mContext.getCacheDir().getAbsolutePath();
                }
                // The optimised dex output goes to the app's private "dex" directory.
                m_strDexFile = mContext.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath();
                // The size is recorded only on success, so a failed APK is tried again on the next
                // call.
                if ( loadAPK( apk.getAbsolutePath() , m_strDexFile, apk.getName() ) ) {
                    currentAppId = appId;
                    nativeApkSizeMap.put(apk.getName(), apk.length());
                }
                
            }
            
        }

    }
    
    private boolean loadAPK(String dexpath, String dexoutputpath, String apkname) {
        Log.d(TAG, "Load apk at "+dexpath+", cache folder is "+dexoutputpath);
        
        ClassLoader appLoader = ClassLoader.getSystemClassLoader();
        // The parent is the system loader's parent, so plugin classes resolve from the framework
        // and the APK itself rather than from this app's classes.
        DexClassLoader leafLoader = new DexClassLoader(dexpath, dexoutputpath, null, appLoader.getParent());
        try {
            
            try {
                // Package info is only logged; a failure here does not stop loading.
                PackageInfo info = mContext.getPackageManager().getPackageArchiveInfo(dexpath, PackageManager.GET_ACTIVITIES);
                if(info != null) {
                    Log.d(TAG, "packagename=" + info.packageName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
                // The APK must contain both classes with these signatures; anything missing
                // throws, is logged, and nothing is stored.
                Class clz = leafLoader.loadClass("com.appplugin.ComponentFactory");
                Constructor f = clz.getConstructor();
                Object instance = f.newInstance();
                Method m = clz.getDeclaredMethod("createComponent", String.class);
                m.setAccessible(true);
                
                Class compContextClz = leafLoader.loadClass("com.appplugin.stub.ComponentContext");
                Constructor compContextConst = compContextClz.getConstructor(Object.class, String.class, Context.class );
                
                ComponentFactory cf = new ComponentFactory();
                cf.instance = instance;
                cf.clazz = clz;
                cf.createComponentMethod = m;
                cf.componentContextClazz = compContextClz;
                cf.componentContextConstructor = compContextConst;
                // Replaces any earlier factory stored under the same file name.
                compMap.put(apkname, cf);
                
            return true;
        } catch (Throwable tr) {
            Log.e(TAG, "Load apk fail ", tr);
        }
        return false;
    }

}
