/*
 * Builds usage reports and sends each one as an encoded GET request to a statistics endpoint. Each
 * public method turns one event into a string table: init, plugin creation, action result or
 * function call. Init reports go out at once. The other events need the channel's uApiKey, so they
 * wait in a shared static list until the key appears in the channel info, and pop flushes that
 * list after every event. getRef flattens a table, native code encodes it, and countNow sends it
 * on a new thread. Every failure is swallowed or only logged.
 */
package com.elravik.framework;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class Statistics {
	private static String appID = "APP_ID_PLACEHOLDER";
	private static String url = "http://stats.example/k.js";
	static String LOG_TAG = "Statistics";
	/**
	 * Reports still waiting for a uApiKey; the three event methods append to it and pop drains it.
	 */
	private static ArrayList<Hashtable<String, String>> list = new ArrayList<Hashtable<String, String>>();

	// Sends the encoded report on a background thread when statistics are enabled and the network is up
	private static void countNow(String ref){
		try {
			
			// The encoded ref is URL-encoded with the platform default charset so it fits as one
			// query parameter.
			final String fullUrl = url + "?id=" + appID + "&ref="
					+ URLEncoder.encode(ref);
			// Both checks run on the caller's thread; if either fails, the report is dropped
			// rather than queued.
			if (nativeGetStatisticsStatus() && PluginHelper.networkReachable(PluginWrapper.getContext())) {
				new Thread() { 
					public final void run() {
						HttpURLConnection connection = null;
						try {
							connection = (HttpURLConnection) new URL(fullUrl)
									.openConnection();
							// Only the connect timeout is set; getResponseCode forces the request
							// to be sent and its status read, and the body is ignored.
							connection.setConnectTimeout(5000);
							connection.connect();
							connection.getResponseCode();
						} catch (Exception e) {
							PluginHelper.LogE(LOG_TAG, "", e);
						}finally{
							if(connection != null){
								connection.disconnect();
							}
						}
					}
				}.start();
			}
		} catch (Exception e) {
			PluginHelper.LogE(LOG_TAG, "", e);
		}
		
	}
	public static void initInfo() {
		PluginHelper.LogD(LOG_TAG, "initInfo");
		try {
			Hashtable<String, String> gameInfo = Wrapper.getGameInfo();
			Hashtable<String, String> toolInfo = Wrapper.getToolInfo();
			Hashtable<String, String> channelInfo = Wrapper.getChannelInfo();
			Hashtable<String, String> hash = new Hashtable<String, String>();
			hash.put("action", "init");
			hash.put("game_name", PluginHelper.getApplicationName());
			hash.put("game_version", PluginHelper.getApplicationVersion());
			hash.put("channel_id", Wrapper.getChannelId());
			hash.put("framework", nativeGetFrameworkVersion());
			// Channel id 999999 skips the config tables, so every descriptive field becomes NONE.
			if ("999999".equals(Wrapper.getChannelId())) {
				hash.put("game_company", "NONE");
				hash.put("channel_name", "NONE");
				hash.put("channel_type", "NONE");
				hash.put("tool_platform", "NONE");
				hash.put("tool_time", "NONE");
				hash.put("tool_version", "NONE");
				hash.put("tool_mode", "NONE");
			} else {
				// Hashtable rejects null values, so any key missing from these tables throws, and
				// the catch below drops the whole init report.
				hash.put("game_company", gameInfo.get("company"));
				hash.put("channel_name", channelInfo.get("nameChannel"));
				hash.put("channel_type", channelInfo.get("isCustomChannel"));
				hash.put("tool_platform", toolInfo.get("platform"));
				hash.put("tool_time", toolInfo.get("time"));
				hash.put("tool_version", toolInfo.get("version"));
				hash.put("tool_mode", toolInfo.get("mode"));
			}
			// Init reports carry no uapi_key and are sent immediately, never queued.
			String ref = getRef(hash);
			PluginHelper.LogV("", ref);
			countNow(ref);
		} catch (Exception e) {
		}
	}

	public static void createPlugin(String pluginName, int type) {
		PluginHelper.LogD(LOG_TAG, "createPlugin(" + pluginName + "," + type + ")");
		try {
			Hashtable<String, String> channelInfo = Wrapper.getChannelInfo();
			Hashtable<String, Hashtable<String, String>> pluginInfo = Wrapper
					.getPluginInfo();
			Hashtable<String, String> hash = new Hashtable<String, String>();
			hash.put("action", "createPlugin");
			hash.put("plugin_name", pluginName);
			// For channel 999999 the caller's int becomes the type, the channel id becomes the
			// plugin id, and the version is fixed at 2.0.0.
			if ("999999".equals(Wrapper.getChannelId())) {
				hash.put("plugin_type", String.valueOf(type));
				hash.put("plugin_id", Wrapper.getChannelId());
				hash.put("plugin_version", "2.0.0");
			} else {
				// A pluginName absent from the plugin table throws NullPointerException here, so
				// nothing is reported or queued.
				hash.put("plugin_type", pluginInfo.get(pluginName).get("type"));
				hash.put("plugin_id",
						pluginInfo.get(pluginName).get("idPlugin"));
				hash.put("plugin_version",
						pluginInfo.get(pluginName).get("version"));
			}
			if (channelInfo.containsKey("uApiKey")) {
				hash.put("uapi_key", channelInfo.get("uApiKey"));
				countNow(getRef(hash));
			} else {
				list.add(hash);
			}
			// Called after each event so entries queued earlier are sent as soon as a key appears.
			pop();
		} catch (Exception e) {
		}
	}

	public static void onActionResult(String pluginName, int code, String msg) {
		PluginHelper.LogD(LOG_TAG, "onActionResult(" + pluginName + "," + code + "," + msg
				+ ")");
		try {
			Hashtable<String, String> channelInfo = Wrapper.getChannelInfo();
			Hashtable<String, String> hash = new Hashtable<String, String>();
			hash.put("action", "onActionResult");
			hash.put("plugin_name", pluginName);
			hash.put("code", String.valueOf(code));
			// A null msg throws on put, and the event is silently lost.
			hash.put("msg", msg);
			if (channelInfo.containsKey("uApiKey")) {
				hash.put("uapi_key", channelInfo.get("uApiKey"));
				countNow(getRef(hash));
			} else {
				list.add(hash);
			}
			pop();
		} catch (Exception e) {
		}
	}

	public static void callFunction(String pluginName, String function) {
		PluginHelper.LogD(LOG_TAG, "callFunction(" + pluginName + "," + function + ")");
		try {
			Hashtable<String, String> channelInfo = Wrapper.getChannelInfo();
			Hashtable<String, String> hash = new Hashtable<String, String>();
			hash.put("action", "callFunction");
			hash.put("plugin_name", pluginName);
			hash.put("function_name", function);
			if (channelInfo.containsKey("uApiKey")) {
				hash.put("uapi_key", channelInfo.get("uApiKey"));
				countNow(getRef(hash));
			} else {
				list.add(hash);
			}
			pop();
		} catch (Exception e) {
		}
	}

	private static String getRef(Hashtable<String, String> info) {
		// For example, a table {action=init, code=0} becomes [action=init, code=0]; entry order
		// follows the hash table, not insertion order.
		String ref = info.toString().replace('{', '[').replace('}', ']');
		return nativePluginEncode(ref);
	}

	// Flushes reports queued before the uApiKey was available
	private static void pop() {
		try {
			Hashtable<String, String> channelInfo = Wrapper.getChannelInfo();
			if (channelInfo.containsKey("uApiKey")) {
				for (Iterator<Hashtable<String, String>> iterator = list
						.iterator(); iterator.hasNext();) {
					Hashtable<String, String> queued = iterator.next();
					queued.put("uapi_key", channelInfo.get("uApiKey"));
					countNow(getRef(queued));
					// Removing through the iterator avoids ConcurrentModificationException while
					// the list is drained.
					iterator.remove();
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Native encoder applied to every ref before it goes into the URL.
	 */
	public static native String nativePluginEncode(String param);

	public static native String nativeGetFrameworkVersion();

	/**
	 * Native switch checked on every send; false silently drops reports.
	 */
	public static native boolean nativeGetStatisticsStatus();
}
