/*
 * Sends the given parameters as a form-encoded POST to the "serverUrl" entry of the developer info
 * table and reports the result to an SdkHttpListener. The network check runs on the caller's
 * thread. If it fails, onError is called at once and nothing is sent. Otherwise the request runs
 * on a new thread, so the listener's callbacks arrive on that thread, not on the caller's.
 */
package com.elravik.Util;

import android.content.Context;

import com.elravik.framework.PluginHelper;
import com.elravik.framework.Wrapper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;
import java.util.Scanner;

public class PluginHttp {
	// POSTs the params form-encoded to the developer's "serverUrl" on a background thread
	public static void post(Context context, final Hashtable<String, String> hParams, final SdkHttpListener listener) {
		if (!PluginHelper.networkReachable(context)) {
			listener.onError();
			return;
		}
		new Thread() {
			public final void run() {
				HttpURLConnection connection = null;
				try {
					StringBuilder body = new StringBuilder();
					for (Map.Entry<String, String> entry : hParams.entrySet()) {
						// Puts "&" before every pair except the first and URL-encodes keys and
						// values as UTF-8, so note="a b&c" becomes note=a+b%26c; pair order
						// follows the Hashtable and is not fixed.
						body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
								.append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
					}
					connection = (HttpURLConnection) new URL(Wrapper.getDeveloperInfo().get("serverUrl"))
							.openConnection();
					connection.setConnectTimeout(5000);
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					OutputStream out = connection.getOutputStream();
					out.write(body.toString().getBytes("UTF-8"));
					out.close();
					// Any status other than 200, redirects and 500 included, ends in onError
					// without reading the body.
					if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
						listener.onError();
						return;
					}
					// The "\A" delimiter makes the whole stream one token; an empty body has no
					// token, hence the "" fallback.
					Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
					listener.onResponse(in.hasNext() ? in.next() : "");
				} catch (Exception e) {
					listener.onError();
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}.start();
	}
}
