/*
 * Reads assets/wrapper.json through the context stored by PluginWrapper.init, which must be called
 * first or load fails. The "pluginInfo" member is kept apart from the other top-level objects, and
 * each object becomes a table of strings. The tables are cached and handed out as the live
 * objects, not copies, so a caller that edits one changes what every later getter returns.
 */
package com.elravik.framework;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Scanner;

public class Wrapper {
	private static Hashtable<String, Hashtable<String, String>> tables = null;
	private static Hashtable<String, Hashtable<String, String>> pluginInfo = null;

	// Reads assets/wrapper.json once, so later calls share the same tables; a missing or unreadable file throws
	private static synchronized Hashtable<String, Hashtable<String, String>> load(boolean plugins) {
		// If the read fails, tables stays null and the next call tries again. The same happens
		// when "pluginInfo" is absent, because toTables(null) throws.
		if (tables == null) {
			try (InputStream in = PluginWrapper.getContext().getAssets().open("wrapper.json")) {
				JSONObject data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
				// Removed before the rest is converted so that "pluginInfo" is not also returned
				// as a member of tables.
				pluginInfo = toTables((JSONObject) data.remove("pluginInfo"));
				tables = toTables(data);
			} catch (Exception e) {
				throw new RuntimeException("wrapper.json: " + e, e);
			}
		}
		return plugins ? pluginInfo : tables;
	}

	// Each member object of the given one as a table of strings
	private static Hashtable<String, Hashtable<String, String>> toTables(JSONObject object) throws Exception {
		Hashtable<String, Hashtable<String, String>> tables = new Hashtable<String, Hashtable<String, String>>();
		for (Iterator<String> names = object.keys(); names.hasNext();) {
			String name = names.next();
			// Every top-level member must be a JSON object; any other kind throws and fails the
			// whole load.
			JSONObject member = object.getJSONObject(name);
			Hashtable<String, String> table = new Hashtable<String, String>();
			for (Iterator<String> keys = member.keys(); keys.hasNext();) {
				String key = keys.next();
				// optString turns numbers and booleans into text, so true is stored as "true".
				table.put(key, member.optString(key));
			}
			tables.put(name, table);
		}
		return tables;
	}

	public static Hashtable<String, String> getDeveloperInfo() {
		return load(false).get("developerInfo");
	}

	public static Hashtable<String, String> getChannelInfo() {
		return load(false).get("channelInfo");
	}

	public static Hashtable<String, String> getGameInfo() {
		return load(false).get("gameInfo");
	}

	public static Hashtable<String, String> getToolInfo() {
		return load(false).get("toolInfo");
	}

	public static String getChannelId() {
		return getChannelInfo().get("idChannel");
	}

	public static Hashtable<String, Hashtable<String, String>> getPluginInfo() {
		return load(true);
	}
}
