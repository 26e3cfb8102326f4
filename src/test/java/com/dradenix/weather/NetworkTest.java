/*
 * Drives a NetworkThread with requests sent through its handler, and reads each reply, which is
 * posted back to a main-looper handler, through HttpResponseParser. A second test feeds the parser
 * fixed reply strings. The worker must be started and its handler present before any request. Each
 * request clears the shared results list first, so the first message that arrives afterwards is
 * its reply. The requests depend on their order: the what-5 reply supplies the value stored with
 * setUserRegisterCode, and only after that does a what-3 request get status 0.
 */
package com.dradenix.weather;

import static com.dradenix.weather.AppHost.*;
import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The download thread against the stub server, and the reply envelope the app reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetworkTest
{
	/**
	 * Filled by the main-looper handler and read by request; if no reply arrives within the wait,
	 * get(0) throws IndexOutOfBoundsException.
	 */
	private final List<Message> results = new ArrayList<Message>();

	private Message request(NetworkThread worker, int what, int arg1, int arg2, Object obj) throws Exception
	{
		// Clearing before the send keeps a reply to an earlier request from being returned for
		// this one.
		results.clear();
		worker.getHandler().sendMessage(worker.getHandler().obtainMessage(what, arg1, arg2, obj));
		pumpUntil(() -> !results.isEmpty(), 5000);
		return results.get(0);
	}

	@Test
	public void theWorkerRegistersAndDownloadsFromTheServer() throws Exception
	{
		stub();
		CShareData shareData = (CShareData) app();
		shareData.deviceInfo.imei = "350000000000001";
		shareData.deviceInfo.osVersion = "15";
		shareData.deviceInfo.model = "test phone";
		UserSettings settings = new UserSettings(app().getSharedPreferences(UserSettings.PREFS_NAME, 0));
		Handler ui = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Messages with what 2 are dropped so they never count as a reply; Message.obtain
				// copies the rest because the looper recycles a message once handleMessage
				// returns.
				if (msg.what != 2)
					results.add(Message.obtain(msg));
			}
		};
		NetworkThread worker = new NetworkThread(shareData, settings, ui);
		worker.start();
		// The handler can be null right after start, so requests wait until the worker's thread
		// has set it.
		pumpUntil(() -> worker.getHandler() != null, 3000);

		Message reply = request(worker, 5, 0, 0, null);
		// The what-5 reply comes back as what 104 with status 0 on its first body line; its second
		// line is stored below with setUserRegisterCode.
		assertEquals(104, reply.what);
		HttpResponseParser parser = new HttpResponseParser((String) reply.obj);
		assertTrue(parser.parse());
		assertEquals("0", parser.getLine(0));

		// An id the server never issued is refused with 8.
		reply = request(worker, 3, 2, 101020100, null);
		assertEquals(102, reply.what);
		assertEquals(2, reply.arg1);
		assertEquals("8", line((String) reply.obj, 0));

		// Storing that line is what turns the earlier status 8 into 0 for the same city request.
		settings.setUserRegisterCode(parser.getLine(1));
		reply = request(worker, 3, 2, 101020100, null);
		assertEquals("0", line((String) reply.obj, 0));
		CityWeather city = new CityWeather();
		assertTrue(city.current.parse(line((String) reply.obj, 1)));
		assertEquals("上海", city.current.cityName);
		for (int i = 0; i < 5; i++)
			assertTrue(city.forecasts[i].parse(line((String) reply.obj, 2 + i)));

		// A reply longer than one read arrives whole.
		stub().notice = "通知".repeat(300);
		reply = request(worker, 3, 2, 101020100, null);
		// Reset straight after the request so the unknown-city request below gets a reply without
		// the notice.
		stub().notice = "";
		assertEquals("通知".repeat(300), line((String) reply.obj, 1));
		assertTrue(city.forecasts[4].parse(line((String) reply.obj, 8)));

		// A city the server does not know is refused.
		reply = request(worker, 3, 2, 999, null);
		assertEquals("3", line((String) reply.obj, 0));

		// What 4 ends the worker; join waits up to 3000 ms, and the thread must then be gone.
		worker.getHandler().sendMessage(worker.getHandler().obtainMessage(4));
		worker.join(3000);
		assertFalse(worker.isAlive());
	}

	/**
	 * Ignores parse's result, so a reply that fails to parse shows up as a wrong line value in the
	 * caller's assertion.
	 */
	private static String line(String reply, int n)
	{
		HttpResponseParser parser = new HttpResponseParser(reply);
		parser.parse();
		return parser.getLine(n);
	}

	@Test
	public void theBodyFollowsTheLastEmptyLine()
	{
		// The header ends at the blank line and the body has two lines, so index 2 is past the end
		// and gives an empty string.
		HttpResponseParser parser = new HttpResponseParser("HTTP/1.1 200 OK\r\nA: b\r\n\r\n0\r\nrecord");
		assertTrue(parser.parse());
		assertEquals("0", parser.getLine(0));
		assertEquals("record", parser.getLine(1));
		assertEquals("", parser.getLine(2));
		assertFalse(parser.isWmlFound());

		parser = new HttpResponseParser("HTTP/1.1 200 OK\r\n\r\nfirst\r\n\r\nsecond");
		parser.parse();
		assertEquals("second", parser.getLine(0));

		parser = new HttpResponseParser("HTTP/1.1 200 OK\r\n\r\n<?xml?>\r\n<wml><card/></wml>");
		parser.parse();
		assertTrue(parser.isWmlFound());

		// A reply with no blank line still parses, with an empty body, while an empty string fails
		// to parse.
		parser = new HttpResponseParser("HTTP/1.1 200 OK\r\nno body");
		assertTrue(parser.parse());
		assertEquals("", parser.getLine(0));
		assertFalse(new HttpResponseParser("").parse());
	}
}
