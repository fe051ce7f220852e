/*
 * Calls the HTTP engine against a local test server and collects the Messages it posts to a
 * main-thread handler. get starts a request, then alternately runs the main looper and sleeps
 * until a reply marked "done" or "wrongurl" arrives. The test timeout is what stops an endless
 * wait. The tests cover a plain request that also sets the located city, a cached second answer
 * when outTime is above zero, a server refusal that is shown and not cached, and connection or
 * address failures with and without a progress dialog.
 */
package mitaza.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import mitaza.res.SResources;
import mitaza.server.Server;
import mitaza.xmlParsing.UserInfoXmlParser;

@RunWith(RobolectricTestRunner.class)
public class HttpEngineTest {
	/**
	 * This path serves as the cacheable request in the caching and failure tests.
	 */
	private static final String LOGO = "/hotel/common/getLog.html?proId=hotel&versionId=android";
	private Server server;
	private final Context app = RuntimeEnvironment.getApplication();
	private final List<Message> replies = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Android recycles a Message after handleMessage returns, so a copy is kept instead of
			// the original.
			replies.add(Message.obtain(msg));
		}
	};

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and the engine is pointed at it through
		// HOST_NAME before any request is made.
		server = new Server(0).start();
		SResources.HOST_NAME = "http://localhost:" + server.getPort();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private Message get(String path, Context context, boolean progress, long outTime) throws InterruptedException {
		// Clearing first means only replies to this request are examined.
		replies.clear();
		HttpEngine.getHttpEngine().begineGet(SResources.HOST_NAME + path, 1, handler, context, progress, outTime);
		while (true) {
			// Replies are posted to the main looper, which Robolectric only runs when it is idled,
			// so the loop idles it before each scan.
			shadowOf(Looper.getMainLooper()).idle();
			for (Message msg : replies) {
				if (msg.getData().getBoolean("done") || msg.getData().getBoolean("wrongurl")) {
					return msg;
				}
			}
			Thread.sleep(20);
		}
	}

	private static byte[] body(Message msg) {
		// The reply's obj is an Object array whose second element is the response body.
		return (byte[]) ((Object[]) msg.obj)[1];
	}

	@Test(timeout = 20000)
	public void getIsDoneWithTheBodyAndXGeoSetsTheLocatedCity() throws Exception {
		Message reply = get("/hotel/user/find_user_1_1.html", app, false, 0);
		assertTrue(reply.getData().getBoolean("done"));
		assertEquals("u10001", new UserInfoXmlParser().getUserInfo(new ByteArrayInputStream(body(reply))).username);
		// The located city fields are checked after the request, so this test expects the lookup's
		// reply to set them.
		assertEquals("杭州", SResources.LOCATIONCITY);
		assertEquals("3", SResources.LOCATIONCITYID);
		assertEquals(30.2741, SResources.LOCATIONCITYLAT, 1e-9);
		assertEquals(120.1551, SResources.LOCATIONCITYLNG, 1e-9);
	}

	@Test(timeout = 20000)
	public void outTimeAboveZeroIsAnsweredFromTheCacheTheSecondTime() throws Exception {
		byte[] first = body(get(LOGO, app, false, 1));
		// The cache entry appears some time after the reply, so the test polls for it before
		// stopping the server.
		while (HttpCacheManager.getCache(app, LOGO) == null) {
			Thread.sleep(20);
		}
		server.stop();
		// With the server stopped, an identical body can only have come from the cache.
		Message second = get(LOGO, app, false, 1);
		assertTrue(second.getData().getBoolean("done"));
		assertArrayEquals(first, body(second));
	}

	@Test(timeout = 20000)
	public void aRefusalIsNotCachedSoItIsAskedAndShownAgain() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		for (int i = 0; i < 2; i++) {
			// A progress dialog needs an Activity context, so this uses a built Activity rather
			// than the application.
			assertTrue(get("/hotel/user/delContact.html?id=none", activity, true, 1).getData().getBoolean("wrongurl"));
			assertEquals("联系人不存在", ShadowToast.getTextOfLatestToast());
			// The toast is reset so the second pass must show the refusal message again, which
			// shows the refusal was asked of the server again instead of being served from the
			// cache.
			ShadowToast.reset();
		}
	}

	@Test(timeout = 20000)
	public void refusedConnectionOrIllegalUrlGivesWrongurlWithAndWithoutTheProgressDialog() throws Exception {
		server.stop();
		assertTrue(get(LOGO, app, false, 0).getData().getBoolean("wrongurl"));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(get(LOGO, activity, true, 0).getData().getBoolean("wrongurl"));
		// The space in the query makes the address one that is not valid as written.
		assertTrue(get(LOGO + "&name=a b", app, false, 0).getData().getBoolean("wrongurl"));
	}
}
