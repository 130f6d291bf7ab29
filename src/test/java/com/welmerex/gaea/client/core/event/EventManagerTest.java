/*
 * Tests EventManager's module table and event queue with a Recorder module that logs each event
 * type. The first test expects registration itself to deliver type 1, ahead of ten posted events
 * 100 to 109, in order and never on the main looper. The second checks that posting or sending to
 * an empty slot does nothing, and that aSend sets srcModule_ to the sender's id while keeping a
 * value already set.
 */
package com.welmerex.gaea.client.core.event;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Looper;

import com.welmerex.gaea.client.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
public class EventManagerTest {

	/** Records the types of the events it gets and whether any came on the UI thread. */
	static class Recorder extends Module {
		/**
		 * Synchronized because handleEvent runs on another thread while the test thread polls size
		 * and reads items.
		 */
		final List<Integer> types = Collections.synchronizedList(new ArrayList<Integer>());
		volatile boolean onUiThread;

		@Override
		public boolean handleEvent(EventObj ev, Context ctx) {
			// OR-assigned, so a single call on the main looper leaves it true for good.
			onUiThread |= Looper.myLooper() == Looper.getMainLooper();
			types.add(ev.getEventType());
			return true;
		}
	}

	@Test
	public void postedEventsArriveInOrderOffUiThreadAfterInit() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		EventManager em = EventManager.getInstance();
		Recorder rec = new Recorder();
		em.registerModule(7, rec, ctx);
		for (int i = 100; i < 110; i++)
			em.postEvent(7, new EventObj(i), ctx);
		// 11 counts the event delivered on registration plus the ten posted.
		assertTrue(AppHost.until(() -> rec.types.size() == 11, 3000));
		assertEquals(Integer.valueOf(1), rec.types.get(0));
		for (int i = 1; i < 11; i++)
			assertEquals(Integer.valueOf(99 + i), rec.types.get(i));
		assertFalse(rec.onUiThread);
		assertEquals(7, rec.getModuleId());
	}

	@Test
	public void emptyNumberIsHarmlessAndAsendSetsReplyModule() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		EventManager em = EventManager.getInstance();
		em.postEvent(42, new EventObj(100), ctx);
		assertFalse(em.sendEvent((short) 42, new EventObj(100), ctx));
		assertNull(em.getModule(42));

		Recorder a = new Recorder(), b = new Recorder();
		em.registerModule(8, a, ctx);
		em.registerModule(9, b, ctx);
		EventObj ev = new EventObj(200), ev2 = new EventObj(201);
		ev2.srcModule_ = 3;
		a.aSend(9, ev, ctx);
		a.aSend(9, ev2, ctx);
		// b gets three events: one on registration and the two sent by a.
		assertTrue(AppHost.until(() -> b.types.size() == 3, 3000));
		assertEquals(8, ev.srcModule_);
		assertEquals(3, ev2.srcModule_);
		// sendEvent returns true for an occupied slot, and a has already recorded type 300 when it
		// returns.
		assertTrue(em.sendEvent((short) 8, new EventObj(300), ctx));
		assertTrue(a.types.contains(300));
	}
}
