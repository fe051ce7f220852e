/*
 * Base for the app's Robolectric tests. Before each test a new server starts on a port chosen by
 * the system and HOST_NAME is pointed at it; after the test every screen still alive is destroyed,
 * the list is emptied and the server stops. Helpers find views and dialogs, wait on the main
 * looper, and start screens through a controller so the cleanup can reach them.
 */
package mitaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import mitaza.act.MitazaApplication;
import mitaza.engine.HttpEngine;
import mitaza.entity.UserInfo;
import mitaza.res.SResources;
import mitaza.server.Server;
import mitaza.xmlParsing.UserInfoXmlParser;

/** Shared frame of the app's tests: the server replacement on a free port, the app, waits and started screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Server server;
	protected MitazaApplication app;
	/** Screens that start() made; those a test leaves alive are destroyed after it, so their timers end with it. */
	protected static final List<ActivityController<?>> started = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which getPort reads back.
		server = new Server(0).start();
		SResources.HOST_NAME = "http://localhost:" + server.getPort();
		app = (MitazaApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		for (ActivityController<?> screen : started) {
			if (!screen.get().isDestroyed()) {
				screen.destroy();
			}
		}
		started.clear();
		server.stop();
	}

	/** Runs the main looper until the condition holds; HttpThread answers on its own threads. */
	protected static void waitFor(BooleanSupplier condition) {
		// Each pass runs all due main-looper tasks, then checks; the 20 ms sleep gives other
		// threads time to post replies, and after 15 s the test fails.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Looks the device's user up as Logo does and logs it in. */
	protected UserInfo login() {
		final Message[] reply = new Message[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.getData().getBoolean("done")) {
					// The message is copied because the looper recycles the original once
					// handleMessage returns.
					reply[0] = Message.obtain(msg);
				}
			}
		};
		// The reply arrives on the main looper, so only waitFor's idling lets handler see it.
		HttpEngine.getHttpEngine().begineGet(SResources.HOST_NAME + "/hotel/user/find_user_1_1.html", 1, handler, app, false);
		waitFor(() -> reply[0] != null);
		// The reply's obj is an array whose second element holds the response body bytes.
		UserInfo user = new UserInfoXmlParser().getUserInfo(new ByteArrayInputStream((byte[]) ((Object[]) reply[0].obj)[1]));
		app.setUser(user);
		return user;
	}

	protected static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup carries the screen through create, start and resume; the controller is kept so the
		// cleanup can reach it.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		started.add(controller);
		return controller.get();
	}

	/** The screen that the given one started last, asserted to be of the given class, started in its turn. */
	protected static <T extends Activity> T next(Activity from, Class<T> screen) {
		// Reading the next started intent removes it, so each started screen is seen once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return start(screen, intent);
	}
}
