/*
 * Runs the start sequence a game goes through under Robolectric and prints what it sees. A
 * MockWebServer acts as the HTTP proxy, so it receives both the statistics reports and the
 * developer-server post.
 */
package com.elravik.framework;

import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The start as a game uses it: run with `mvn -q test -Dtest=ExampleGame`
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
	@Test
	public void run() throws Exception {
		// PluginWrapper.init(application), with MockWebServer standing in for both servers
		MockWebServer server = PluginHelperTest.startServer();
		Statistics.initInfo();
		Statistics.createPlugin("SampleAnalytics", 1);
		// initInfo and createPlugin each send one report, hence two requests. If one fails to
		// arrive within 5 seconds, takeRequest returns null and the loop throws.
		for (int i = 0; i < 2; i++) {
			System.out.println("server got: " + server.takeRequest(5, TimeUnit.SECONDS).getRequestLine());
		}
		System.out.println("getParamsInfo: " + PluginHelper.getParamsInfo());
		System.out.println("getApplicationName: " + PluginHelper.getApplicationName());
		System.out.println("getApplicationVersion: " + PluginHelper.getApplicationVersion());
		// Queued just before the post so that this body answers it. Requests with nothing queued
		// get the fail-fast empty response.
		server.enqueue(new MockResponse().setBody("{\"status\":\"ok\"}"));
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("order", "42");
		System.out.println("pluginHttp answer: " + PluginHelperTest.post(params));
		System.out.println("server got: " + server.takeRequest(5, TimeUnit.SECONDS).getRequestLine());
		server.shutdown();
	}
}
