/*
 * Routes component behaviors. Views register under their component id. fireEvent picks the
 * entity's behaviors whose event matches. executeBehavior looks up each target view and calls the
 * method named by the behavior's function. Calls made off the main thread are reposted to the main
 * looper first, so lookups and view calls happen on the UI thread.
 */
package com.wellavo.android.controller;

import android.os.Handler;
import android.os.Looper;

import com.wellavo.android.common.Logger;
import com.wellavo.android.model.entity.BehaviorEntity;
import com.wellavo.android.model.entity.ComponentEntity;
import com.wellavo.android.view.component.base.ComponentView;

import java.util.HashMap;

/**
 * Keeps the open book's component views by component id and runs behaviors on them. A behavior
 * that comes from another thread (a page shown by the flip thread) runs on the UI thread.
 */
public class BehaviorHelper {
	private static final BehaviorHelper sInstance = new BehaviorHelper();

	private final HashMap<String, ComponentView> mViews = new HashMap<String, ComponentView>();
	/**
	 * Bound to the main looper, so posted behaviors run on the UI thread whatever thread created
	 * the instance.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static BehaviorHelper getInstance() {
		return sInstance;
	}

	public void register(ComponentView view) {
		mViews.put(view.getEntity().id, view);
	}

	public void clear() {
		mViews.clear();
	}

	public void executeBehavior(final BehaviorEntity behavior) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mHandler.post(new Runnable() {
				public void run() {
					// Re-enters this method on the main thread, where the looper check passes and
					// the behavior runs.
					executeBehavior(behavior);
				}
			});
			return;
		}
		// Behaviors name their target by component id; an unknown id is logged and ignored.
		ComponentView view = mViews.get(behavior.target);
		if (view == null) {
			Logger.log("wellavo", "executeBehavior", "no component " + behavior.target);
			return;
		}
		String function = behavior.function;
		if ("show".equals(function))
			view.show();
		else if ("hide".equals(function))
			view.hide();
		else if ("play".equals(function))
			view.play();
		else if ("stop".equals(function))
			view.stop();
		else if ("pause".equals(function))
			view.pause();
		else if ("resume".equals(function))
			view.resume();
		else if ("reset".equals(function))
			view.reset();
		else
			Logger.log("wellavo", "executeBehavior", "unknown function " + function);
	}

	public void fireEvent(ComponentEntity entity, String event) {
		for (BehaviorEntity behavior : entity.behaviors) {
			// Matching behaviors run in list order; a behavior with no event attribute never
			// matches, since equals(null) is false.
			if (event.equals(behavior.event))
				executeBehavior(behavior);
		}
	}
}
