/*
 * Holds reflective handles to one plugin APK's factory object and context class, filled in by
 * PluginManager.loadAPK. createComponentByType asks the plugin for a peer of a type, wraps it,
 * binds its methods and initialises it, returning null on any failure; initialisation calls back
 * into createComponentContext for the peer's context.
 */
package com.welmerex.gaea.client.core.plugin;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class ComponentFactory {
    Object instance;
    Class clazz;
    Method createComponentMethod;
    Class componentContextClazz;
    Constructor componentContextConstructor;
    
    Component createComponentByType(String type, String app, Object v, Context act ) {
        Component ret;
        try {
            Object peer = createComponentMethod.invoke(instance, type);
            ret = new Component(this, peer, app, v, act);
            ret.loadMethods();
            ret._sys_initComponent();            
        } catch (Exception e) {            
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }
    
    Object createComponentContext( Component comp ) {
        Object ret;
        try {
            ret = componentContextConstructor.newInstance(
                    comp, comp.appId, comp.activity );
        } catch (Exception e) {            
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }
    
}
