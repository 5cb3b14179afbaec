package com.obvilor;

import org.junit.After;
import org.junit.Before;

import stubserver.ApiServer;

/** A test against a fresh server stand-in (TestApp.server) that stops after each test. */
public abstract class ServerTest {

	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		server = TestApp.server();
	}

	@After
	public void stopServer() throws Exception {
		TestApp.waitForRequests();
		server.stop();
	}
}
