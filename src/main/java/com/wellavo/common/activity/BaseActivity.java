/*
 * Base activity that wires two analytics hooks into the lifecycle. An EasyTracker made in onCreate
 * is told of start, stop and configuration retention, and MobclickAgent is told of resume and
 * pause. The tracker is null until onCreate runs, so every hook that uses it depends on onCreate
 * having run first.
 */
package com.wellavo.common.activity;

import android.app.Activity;
import android.os.Bundle;

import com.wellavo.common.analytics.EasyTracker;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends Activity {

	/**
	 * Null until onCreate. setEasyTracker can replace it, and each hook here calls it without a
	 * null check.
	 */
	EasyTracker easyTracker = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		easyTracker = new EasyTracker();
		easyTracker.setContext(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		easyTracker.trackActivityStart(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// The superclass result is returned unchanged; the tracker is only notified.
		Object obj = super.onRetainNonConfigurationInstance();
		easyTracker.trackActivityRetainNonConfigurationInstance();
		return obj;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		easyTracker.trackActivityStop(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * @return the easyTracker
	 */
	public EasyTracker getEasyTracker() {
		return easyTracker;
	}

	/**
	 * @param easyTracker the easyTracker to set
	 */
	public void setEasyTracker(EasyTracker easyTracker) {
		this.easyTracker = easyTracker;
	}
	
	 
	/**
	 * Passes the given string to the tracker's loadParameters, so it works only after onCreate has
	 * set the tracker.
	 */
	protected void registerAppKey(String appch) {
		easyTracker.loadParameters(appch);
	}
	
}
