package com.welmerex.gaea.client.core.event;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaMain;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The event bus. Modules are held by number (0 window manager, 1 data, 2 logic, 3 connect,
 * 5 plug-ins) and registered with registerModule. Every module has its own thread with a Looper:
 * postEvent queues an event there and returns, so the events for one module arrive one at a time
 * in the order they were posted, never on the UI thread. sendEvent calls the module at once on
 * the caller's thread. An event for a number with no module is dropped.
 */
public class EventManager {
	private static final String tag = "EventManager";
	private static EventManager instance_;
	private final HashMap<Integer, Module> modules_ = new HashMap<Integer, Module>();
	private final HashMap<Integer, Handler> handlers_ = new HashMap<Integer, Handler>();

	public static synchronized EventManager getInstance() {
		if (instance_ == null)
			instance_ = new EventManager();
		return instance_;
	}

	/**
	 * Puts module into slot id (replacing any module there) and queues the init event (type 1,
	 * carrying context) as its first event.
	 */
	public synchronized void registerModule(int id, Module module, Context context) {
		module.moduleId_ = (short) id;
		modules_.put(id, module);
		Handler handler = handlers_.get(id);
		if (handler == null) {
			HandlerThread thread = new HandlerThread("module-" + id);
			thread.start();
			handler = new Handler(thread.getLooper());
			handlers_.put(id, handler);
		}
		deliver(handler, module, new EventObj(1), context);
	}

	/** The module in slot id, or null. */
	public synchronized Module getModule(int id) {
		return modules_.get(id);
	}

	/** Queues ev for module dest and returns at once. */
	public void postEvent(int dest, EventObj ev, Context context) {
		Module module;
		Handler handler;
		synchronized (this) {
			module = modules_.get(dest);
			handler = handlers_.get(dest);
		}
		if (module == null || handler == null)
			return;
		deliver(handler, module, ev, context);
	}

	/** Lets module dest handle ev now, on the caller's thread; false when there is no module. */
	public boolean sendEvent(short dest, EventObj ev, Context context) {
		Module module = getModule(dest);
		if (module == null)
			return false;
		return module.handleEvent(ev, context);
	}

	private void deliver(Handler handler, final Module module, final EventObj ev,
			final Context context) {
		handler.post(new Runnable() {
			public void run() {
				try {
					module.handleEvent(ev, context);
				} catch (RuntimeException e) {
					// One failing handler must not stop the module's queue.
					Log.e(tag, "module " + module.getModuleId() + " event " + ev.getEventType(), e);
				}
			}
		});
	}

	/**
	 * Ends the client: every module except the connect module (whose own exit event would lead
	 * back here) gets the exit notice (type 3), the modules are dropped and their threads stop,
	 * the screens are finished and the process is killed.
	 */
	public void exitClient(Context context) {
		ArrayList<Module> modules = new ArrayList<Module>();
		synchronized (this) {
			for (Integer id : modules_.keySet()) {
				if (id != 3)
					modules.add(modules_.get(id));
			}
			for (Handler handler : handlers_.values())
				handler.getLooper().quitSafely();
			handlers_.clear();
			modules_.clear();
		}
		for (Module module : modules)
			module.handleEvent(new EventObj(3), context);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Activity activity;
				while ((activity = GaeaMain.getTopActivity()) != null) {
					GaeaMain.removeActivity(activity);
					activity.finish();
				}
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
	}
}
