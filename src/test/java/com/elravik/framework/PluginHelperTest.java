/*
 * Tests PluginHelper's start values, logging, network check and HTTP post under Robolectric. A
 * MockWebServer set as the JVM's HTTP proxy stands in for every server. Several tests edit the
 * cached channel table or the shadow network state, and they restore the table in finally blocks.
 * startServer and post are shared with ExampleGame and StatisticsTest.
 */
package com.elravik.framework;

import static org.junit.Assert.*;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import com.cyledor.cocosruntime.thirdparty.ICocosRuntimePluginWrapper;
import com.elravik.Util.SdkHttpListener;

import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PluginHelperTest {
	private MockWebServer server;

	// The stand-in for the statistics and developer's servers, reached through the JVM's proxy settings
	static MockWebServer startServer() throws Exception {
		MockWebServer server = new MockWebServer();
		((QueueDispatcher) server.getDispatcher()).setFailFast(new MockResponse());
		server.start();
		System.setProperty("http.proxyHost", server.getHostName());
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// Must come before any Wrapper call, since Wrapper reads wrapper.json through this
		// context.
		PluginWrapper.init(RuntimeEnvironment.getApplication());
		return server;
	}

	@Before
	public void setUp() throws Exception {
		server = startServer();
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	@Test
	public void startGivesManifestNameAndVersion() {
		assertEquals("Back end", PluginHelper.getApplicationName());
		assertEquals("2.0.0", PluginHelper.getApplicationVersion());
	}

	@Test
	public void logsReachLogWithLevelTagAndMessage() {
		PluginHelper.LogV("tv", "verbose");
		PluginHelper.LogD("td", "debug");
		PluginHelper.LogI("ti", "info");
		PluginHelper.LogE("te", "error");
		PluginHelper.LogE("tx", "failed", new IllegalStateException("boom"));
		assertLog("tv", Log.VERBOSE, "verbose");
		assertLog("td", Log.DEBUG, "debug");
		assertLog("ti", Log.INFO, "info");
		assertLog("te", Log.ERROR, "error");
		// The throwable variant logs the message, a newline, then the throwable's toString().
		assertLog("tx", Log.ERROR, "failed\njava.lang.IllegalStateException: boom");
	}

	private static void assertLog(String tag, int level, String msg) {
		// Takes the first entry for the tag, so each assertion uses its own tag.
		ShadowLog.LogItem item = ShadowLog.getLogsForTag(tag).get(0);
		assertEquals(level, item.type);
		assertEquals(msg, item.msg);
	}

	@Test
	public void networkReachableFollowsActiveNetwork() {
		// Robolectric's default connectivity shadow reports an active network.
		assertTrue(PluginHelper.networkReachable(RuntimeEnvironment.getApplication()));
		disconnect();
		assertFalse(PluginHelper.networkReachable(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void paramsInfoIsDeveloperInfo() {
		Hashtable<String, String> params = PluginHelper.getParamsInfo();
		assertEquals("sample-app-key", params.get("appKey"));
		assertEquals("http://dev.example/plugin", params.get("serverUrl"));
		ICocosRuntimePluginWrapper runtime = new PluginWrapper();
		assertEquals(params, runtime.getDeveloperInfo());
	}

	@Test
	public void debugModeAndOrientationFromChannelInfo() {
		// This is the live cached table, so the puts and removes below change what PluginHelper
		// reads; the finally block puts back the original values for other tests.
		Hashtable<String, String> channel = Wrapper.getChannelInfo();
		assertTrue(PluginHelper.getDebugModeStatus());
		assertEquals("landscape", PluginHelper.getApplicationOrientation());
		try {
			// "TRUE" gives false, so only the exact lowercase "true" switches debug mode on.
			channel.put("isDebugMode", "TRUE");
			assertFalse(PluginHelper.getDebugModeStatus());
			channel.remove("isDebugMode");
			channel.remove("Orientation");
			// A missing key gives false for debug mode and null for orientation.
			assertFalse(PluginHelper.getDebugModeStatus());
			assertNull(PluginHelper.getApplicationOrientation());
		} finally {
			channel.put("isDebugMode", "true");
			channel.put("Orientation", "landscape");
		}
	}

	// The listener's answer: the body, or "error"
	static String post(Hashtable<String, String> params) throws InterruptedException {
		// Carries the listener's answer from the request thread to the test thread; poll gives
		// null if no answer arrives within 5 seconds.
		final BlockingQueue<String> answers = new LinkedBlockingQueue<String>();
		PluginHelper.pluginHttp(RuntimeEnvironment.getApplication(), params, new SdkHttpListener() {
			public void onResponse(String response) {
				answers.add(response);
			}

			public void onError() {
				answers.add("error");
			}
		});
		return answers.poll(5, TimeUnit.SECONDS);
	}

	private static void disconnect() {
		Context context = RuntimeEnvironment.getApplication();
		// A null active network makes networkReachable return false.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void pluginHttpPostsParamsAndAnswersListener() throws Exception {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("order", "42");
		params.put("note", "a b&c");
		// This response serves the next request that arrives, which must be the post.
		server.enqueue(new MockResponse().setBody("ok"));
		assertEquals("ok", post(params));
		RecordedRequest request = server.takeRequest();
		assertEquals("POST http://dev.example/plugin HTTP/1.1", request.getRequestLine());
		String body = request.getBody().readUtf8();
		// Uses contains because pair order is not fixed. The space becomes "+" and the "&" becomes
		// "%26".
		assertTrue(body, body.contains("order=42") && body.contains("note=a+b%26c"));

		// A 500 status reaches onError, which the helper turns into "error".
		server.enqueue(new MockResponse().setResponseCode(500));
		assertEquals("error", post(params));
	}

	@Test
	public void pluginHttpWithoutNetworkGivesErrorAndSendsNothing() throws Exception {
		disconnect();
		assertEquals("error", post(new Hashtable<String, String>()));
		// No request is sent, because the network check fails before any thread starts.
		assertEquals(0, server.getRequestCount());
	}
}
