package com.welmerex.gaea.client.core.event;

import android.content.Context;

/**
 * A receiver on the event bus. EventManager.registerModule gives it its number; a module that
 * overrides getModuleId reports its own.
 */
public class Module {
	short moduleId_ = -1;

	public Module() {
	}

	/** Handles one event. The result is only passed back by EventManager.sendEvent. */
	public boolean handleEvent(EventObj msg, Context context) {
		return false;
	}

	public short getModuleId() {
		return moduleId_;
	}

	/**
	 * Posts ev to module destModuleId. An unset srcModule_ (below 0) becomes this module's id,
	 * so the reply comes back here; an explicit one is kept.
	 */
	public void aSend(int destModuleId, EventObj ev, Context ctx) {
		if (ev.srcModule_ < 0)
			ev.srcModule_ = getModuleId();
		EventManager.getInstance().postEvent(destModuleId, ev, ctx);
	}
}
