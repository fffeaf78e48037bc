package com.elravik.framework;

import android.content.Context;

import com.cyledor.cocosruntime.thirdparty.ICocosRuntimePluginWrapper;

import java.util.Hashtable;

public class PluginWrapper implements ICocosRuntimePluginWrapper {
	/**
	 * This stays null until init runs, and Wrapper's first load then fails with a
	 * RuntimeException.
	 */
	private static Context sContext = null;

	// The game calls this once at start, before any plug-in is used
	public static void init(Context context) {
		sContext = context;
	}

	public static Context getContext() {
		return sContext;
	}

	@Override
	public Hashtable<String, String> getDeveloperInfo() {
		return Wrapper.getDeveloperInfo();
	}
}
