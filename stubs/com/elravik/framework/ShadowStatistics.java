// Stand-in for the game's native library (a host these machines lack): Statistics' native calls.
package com.elravik.framework;

import android.util.Base64;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;

@Implements(Statistics.class)
public class ShadowStatistics {
	public static boolean statisticsEnabled = true;

	@Implementation
	public static String nativePluginEncode(String param) {
		return Base64.encodeToString(param.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	@Implementation
	public static String nativeGetFrameworkVersion() {
		return "stub-1.0";
	}

	@Implementation
	public static boolean nativeGetStatisticsStatus() {
		return statisticsEnabled;
	}
}
