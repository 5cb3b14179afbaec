package com.obvilor;

import com.obvilor.util.MyApplication;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

/** What the tests share: the server stand-in, waiting for replies, a logged-in user. */
public class TestApp {

	/** Starts a fresh server stand-in on a free port and points the app at it. */
	public static ApiServer server() throws Exception {
		ApiServer server = new ApiServer().start(0);
		System.setProperty("obvilor.api", "http://127.0.0.1:" + server.port());
		return server;
	}

	/** Runs the main looper until the condition holds (replies arrive on loopj's threads), at most 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		if (!waitUntil(condition)) {
			throw new AssertionError("timed out waiting");
		}
	}

	/** Like waitFor, but goes on after 10 s: whether the condition came to hold. */
	private static boolean waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Waits, at most 10 s, until no loopj request is running, so that none fails on a stopped server and
	 * retries its way into a later test's looper.
	 */
	public static void waitForRequests() throws Exception {
		waitUntil(() -> !requestRunning());
	}

	private static boolean requestRunning() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().equals("com.loopj.android.http.AsyncHttpRequest"))
					return true;
		return false;
	}

	/** Waits until the latest toast says text. */
	public static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** A server call as another client makes it (query: the method and its params); returns the reply. */
	public static JSONObject call(ApiServer server, String query) throws Exception {
		InputStream in = new URL("http://127.0.0.1:" + server.port() + "/appapi2/i2.ashx?q=" + query).openStream();
		String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return new JSONObject(reply);
	}

	/** Logs the user in as the app does after login: getUserInfo's content into the shared UserModel. */
	public static void login(ApiServer server, String userid) throws Exception {
		MyApplication.getInstance().getUser_2().initWithJSONObject(call(server, "getUserInfo&userid=" + userid).getJSONObject("content"));
		MyApplication.getInstance().getUser_2().writeInfoIntoLocal();
	}
}
