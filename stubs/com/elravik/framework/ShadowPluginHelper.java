// Stand-in for the game's native library (a host these machines lack): PluginHelper's native log.
package com.elravik.framework;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PluginHelper.class)
public class ShadowPluginHelper {
	@Implementation
	public static void nativeOutputLog(int logLevel, String tag, String msg) {
		Log.println(logLevel, tag, msg);
	}
}
