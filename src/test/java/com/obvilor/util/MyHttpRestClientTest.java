/*
 * Checks that MyHttpRestClient.delete still completes when the class holds no client yet: it
 * clears the static client field by reflection, sends a delete for getUserInfo, waits for the JSON
 * reply and expects status "0".
 */
package com.obvilor.util;

import static org.junit.Assert.assertEquals;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.obvilor.ServerTest;
import com.obvilor.TestApp;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyHttpRestClientTest extends ServerTest {

	@Test
	public void deleteWorksAsTheFirstRequestOfTheProcess() throws Exception {
		// Setting the static field client to null puts the class back to having no client, so
		// delete runs from that state and not with a client an earlier test left behind.
		Field client = MyHttpRestClient.class.getDeclaredField("client");
		client.setAccessible(true);
		client.set(null, null);
		// A one-element array lets the anonymous handler hand back the reply, because it can only
		// capture effectively final locals.
		final JSONObject[] reply = new JSONObject[1];
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userid", "nobody");
		MyHttpRestClient.delete("getUserInfo", params, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				reply[0] = response;
			}
		});
		// The condition becomes true once onSuccess has stored a reply in reply[0].
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reply[0] != null;
			}
		});
		assertEquals("0", reply[0].getString("status"));
	}
}
