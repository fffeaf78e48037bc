/*
 * Static helpers that plugins call for configuration, device state and logging. Settings come from
 * the Wrapper tables (developer and channel info), and package name and version come through the
 * context held by PluginWrapper, so that context must be set before those lookups run. Network
 * reachability is read from the system ConnectivityManager, and HTTP posts are handed to
 * PluginHttp unchanged. Every Log method forwards to a native output routine with an
 * android.util.Log priority. Most lookups catch exceptions and fall back to a default instead of
 * throwing.
 */
package com.elravik.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.elravik.Util.PluginHttp;
import com.elravik.Util.SdkHttpListener;

import java.util.Hashtable;

public class PluginHelper {
	
	public static Hashtable<String, String> getParamsInfo()
	{
		return Wrapper.getDeveloperInfo();
	}

	/**
	 * 获取游戏 Debug 模式
	 * 
	 * @return true:Debug 模式; false:非 Debug 模式或读取失败
	 */
	public static boolean getDebugModeStatus() {
		try {
			Hashtable<String, String> channelInfo = Wrapper.getChannelInfo();
			String isDebug = channelInfo.get("isDebugMode");
			// A missing isDebugMode key makes isDebug null, and the resulting NullPointerException
			// is caught and turned into false; only the exact lowercase string "true" enables
			// debug mode.
			if (isDebug.equals("true")) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取横竖屏显示方向
	 * 
	 * @return 渠道配置中的方向，读取失败时为 auto
	 */
	public static String getApplicationOrientation() {
		try {
			Hashtable<String, String> channelInfo = Wrapper.getChannelInfo();
			// An absent key returns null here, not auto; auto is returned only when an exception
			// is thrown.
			return channelInfo.get("Orientation");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "auto";
	}

	public static boolean networkReachable(Context context) {
		boolean bisConnFlag = false;
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
			// No active network counts as unreachable; isAvailable reports whether connectivity is
			// possible, not whether any server answers.
			bisConnFlag = activeNetwork == null ? false : activeNetwork
					.isAvailable();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bisConnFlag;
	}
	
	public static void pluginHttp(Context context, Hashtable<String, String> hParams, SdkHttpListener listener){
		PluginHttp.post(context, hParams, listener);
	}
	
	public static void LogV(String tag, String msg) {
		nativeOutputLog(Log.VERBOSE, tag, msg);
	}

	public static void LogE(String tag, String msg) {
		nativeOutputLog(Log.ERROR, tag, msg);
	}

	public static void LogE(String tag, String msg, Exception e) {
		// The exception's toString follows the message after a newline, and the stack trace is
		// also printed to standard error.
		nativeOutputLog(Log.ERROR, tag, msg + "\n" +e.toString());
		e.printStackTrace();
	}

	public static void LogD(String tag, String msg) {
		nativeOutputLog(Log.DEBUG, tag, msg);
	}

	public static void LogI(String tag, String msg) {
		nativeOutputLog(Log.INFO, tag, msg);
	}
	
	public static String getApplicationName() {
		PackageManager pm = null;
		ApplicationInfo appInfo = null;

		try {
			// Depends on PluginWrapper already holding a context.
			pm = PluginWrapper.getContext().getApplicationContext()
					.getPackageManager();
			appInfo = pm.getApplicationInfo(PluginWrapper.getContext()
					.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException ex) {
		}

		return (String) pm.getApplicationLabel(appInfo);
	}

	public static String getApplicationVersion() {
		String version = "";

		try {
			version = PluginWrapper
					.getContext()
					.getApplicationContext()
					.getPackageManager()
					.getPackageInfo(
							PluginWrapper.getContext().getApplicationContext()
									.getPackageName(), 0).versionName;
		} catch (Exception ex) {
		}

		// Any failure in the lookup chain leaves the empty string as the result.
		return version;
	}

	/**
	 * Implemented in native code and the single sink for every Log method above.
	 */
	public static native void nativeOutputLog(int logLevel, String tag, String msg);
}
