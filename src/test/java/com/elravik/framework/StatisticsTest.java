/*
 * Checks the statistics reports Statistics sends by reading them off the mock server. Each report
 * is a GET to the stats URL whose ref parameter holds the report text, encoded by
 * nativePluginEncode (Base64 of UTF-8 under ShadowStatistics) and then URL-encoded; nextReport
 * undoes both steps. Tests that edit the cached channel table or
 * ShadowStatistics.statisticsEnabled restore them in finally blocks so later tests see the
 * original values.
 */
package com.elravik.framework;

import static org.junit.Assert.*;

import android.util.Base64;

import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
	private MockWebServer server;

	@Before
	public void setUp() throws Exception {
		server = PluginHelperTest.startServer();
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	// The decoded ref of the next report, or null when none arrives
	private String nextReport() throws Exception {
		// Waits 2 seconds; a null result is how the tests assert that nothing more was sent.
		RecordedRequest request = server.takeRequest(2, TimeUnit.SECONDS);
		if (request == null) {
			return null;
		}
		String line = request.getRequestLine(), start = "GET http://stats.example/k.js?id=APP_ID_PLACEHOLDER&ref=";
		assertTrue(line, line.startsWith(start) && line.endsWith(" HTTP/1.1"));
		// The 9 characters cut from the end are " HTTP/1.1".
		String ref = URLDecoder.decode(line.substring(start.length(), line.length() - 9), "UTF-8");
		// Decoding with DEFAULT also accepts the NO_WRAP output from the shadow encoder.
		return new String(Base64.decode(ref, Base64.DEFAULT), "UTF-8");
	}

	private String assertReport(String... fields) throws Exception {
		String ref = nextReport();
		for (String field : fields) {
			// Checks substrings only, so field order and extra fields do not matter. If no report
			// arrives, ref is null and this throws.
			assertTrue(ref, ref.contains(field));
		}
		return ref;
	}

	@Test
	public void initInfoSendsReportFromDataFile() throws Exception {
		Statistics.initInfo();
		// framework=stub-1.0 comes from ShadowStatistics; the other values come from the test
		// app's configuration and wrapper.json.
		assertReport("[", "]", "action=init", "game_name=Back end", "game_version=2.0.0", "channel_id=100001",
				"framework=stub-1.0", "game_company=Sample Games", "channel_name=sample", "channel_type=false",
				"tool_platform=android", "tool_mode=release");
		// initInfo sends exactly one report.
		assertNull(nextReport());
	}

	@Test
	public void initInfoForChannel999999ReportsNone() throws Exception {
		Hashtable<String, String> channel = Wrapper.getChannelInfo();
		channel.put("idChannel", "999999");
		try {
			Statistics.initInfo();
		} finally {
			// The id is restored before the report is checked, yet channel_id=999999 still
			// appears, so initInfo reads its values during the call.
			channel.put("idChannel", "100001");
		}
		// For channel 999999, company, channel name and tool version are reported as NONE.
		assertReport("game_company=NONE", "channel_name=NONE", "tool_version=NONE", "channel_id=999999");
	}

	@Test
	public void nothingSentWhileStatisticsOff() throws Exception {
		// The shadow's nativeGetStatisticsStatus returns this flag, turning reporting off.
		ShadowStatistics.statisticsEnabled = false;
		try {
			Statistics.initInfo();
			Statistics.callFunction("SampleAnalytics", "login");
		} finally {
			ShadowStatistics.statisticsEnabled = true;
		}
		assertNull(nextReport());
	}

	@Test
	public void eventsSendWithUApiKey() throws Exception {
		Statistics.createPlugin("SampleAnalytics", 1);
		assertReport("action=createPlugin", "plugin_type=1", "plugin_id=200001", "uapi_key=sample-uapi-key");
		Statistics.onActionResult("SampleAnalytics", 3, "paid");
		assertReport("action=onActionResult", "code=3", "msg=paid", "uapi_key=sample-uapi-key");
		Statistics.callFunction("SampleAnalytics", "login");
		assertReport("action=callFunction", "function_name=login", "uapi_key=sample-uapi-key");
	}

	@Test
	public void eventsQueuedWithoutKeyAreFlushedOnce() throws Exception {
		Hashtable<String, String> channel = Wrapper.getChannelInfo();
		// Without uApiKey, events are held back rather than sent.
		channel.remove("uApiKey");
		try {
			Statistics.createPlugin("SampleAnalytics", 1);
			Statistics.onActionResult("SampleAnalytics", 0, "ok");
			Statistics.callFunction("SampleAnalytics", "pay");
			assertNull(nextReport());
		} finally {
			channel.put("uApiKey", "sample-uapi-key");
		}
		// With the key back, this call sends the three held events plus its own, making four
		// reports; their order is not checked, only that all four arrive.
		Statistics.callFunction("SampleAnalytics", "logout");
		String all = "";
		for (int i = 0; i < 4; i++) {
			all += assertReport("uapi_key=sample-uapi-key");
		}
		for (String field : new String[] { "action=createPlugin", "action=onActionResult", "=pay", "=logout" }) {
			assertTrue(all, all.contains(field));
		}
		// After the flush the held queue is empty, so this call sends just its own report.
		Statistics.callFunction("SampleAnalytics", "again");
		assertReport("function_name=again");
		assertNull(nextReport());
	}

	@Test
	public void createPluginOfUnknownPluginSendsNothing() throws Exception {
		// No plugin named "Missing" exists, so createPlugin sends nothing.
		Statistics.createPlugin("Missing", 2);
		assertNull(nextReport());
	}
}
