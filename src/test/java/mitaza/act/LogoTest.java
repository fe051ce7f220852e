/*
 * Drives the launch screen through three scenarios. A first launch walks the guide pages into the
 * home screen. A second launch, with the server stopped and the in-memory user cleared, still
 * reaches home as the same user. A late user lookup must not start a second screen after the
 * cached login has already moved on. A fourth check covers the home screen's bottom bar: each tab
 * opens its screen, and each screen's home tab leads back. Screens are chained by taking the
 * activity each one started, and Robolectric's queue of started intents checks where each click
 * led.
 */
package mitaza.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

import mitaza.AppTest;
import mitaza.engine.FileEngine;
import mitaza.res.FileResources;

public class LogoTest extends AppTest {
	@Test
	public void firstRunShowsTheGuideThenHomeAndASecondRunGoesHomeWithTheServerStopped() {
		Logo logo = start(Logo.class, null);
		// The launch screen moves on by finishing itself, so its finishing is the signal that it
		// has started the next screen.
		waitFor(logo::isFinishing);
		NewUserGuideAct guide = next(logo, NewUserGuideAct.class);
		ViewPager pager = guide.findViewById(R.id.viewpagerLayout);
		// Jumps straight to the last guide page without the smooth-scroll animation, so no scroll
		// has to settle first.
		pager.setCurrentItem(3, false);
		waitFor(() -> true);
		// The pager's children are not in page order, so every child is searched and only the
		// start button that is currently visible is clicked.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View start = pager.getChildAt(i).findViewById(R.id.btn_start);
			if (start.getVisibility() == View.VISIBLE) {
				start.performClick();
			}
		}
		assertTrue(guide.isFinishing());
		HotelHomeAct home = next(guide, HotelHomeAct.class);
		assertFalse(home.isFinishing());

		// With the server stopped and the in-memory user cleared, the only source left for the
		// user is what the first run stored on the device.
		server.stop();
		app.setUser(null);
		Logo again = start(Logo.class, null);
		waitFor(again::isFinishing);
		next(again, HotelHomeAct.class);
		assertEquals("u10001", app.getUserInfo().username);
	}

	@Test
	public void eachBottomBarTabOpensItsScreen() {
		login();
		HotelHomeAct home = start(HotelHomeAct.class, null);
		Class<?>[] screens = {FineHotelAct.class, SpecialHomeAct.class, MyCenterAct.class, MoreAct.class};
		// This array is parallel to screens: tab i must open screens[i], so both must stay in the
		// same order.
		int[] tabs = {R.id.inc_menu_fine, R.id.inc_menu_specials, R.id.inc_menu_mycenter, R.id.inc_menu_more};
		for (int i = 0; i < tabs.length; i++) {
			home.findViewById(tabs[i]).performClick();
			Activity screen = next(home, screens[i].asSubclass(Activity.class));
			assertFalse(screen.isFinishing());
			screen.findViewById(R.id.inc_menu_home).performClick();
			// Robolectric's getNextStartedActivity removes the intent it returns, so each pass of
			// the loop reads only the intent started by that screen's own home tab.
			Intent back = shadowOf(screen).getNextStartedActivity();
			assertEquals(HotelHomeAct.class.getName(), back.getComponent().getClassName());
		}
	}

	@Test
	public void aReturningUserWhoseLookupAnswersAfterTheCachedLoginLogsInOnce() {
		Logo first = start(Logo.class, null);
		waitFor(first::isFinishing);
		assertNotNull(shadowOf(first).getNextStartedActivity());
		File cache = new File(app.getFilesDir() + FileResources.FILE_USERINFO);
		String user = FileEngine.read(cache.getPath());
		// The lookup reply is held back on this latch until the second launch has already moved on
		// using the cached user. This forces the lookup to answer after the cached login.
		CountDownLatch cachedLogin = new CountDownLatch(1);
		server.route("/hotel/user/find_user_1_1.html", req -> {
			try {
				cachedLogin.await();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			req.reply(user);
		});
		Logo again = start(Logo.class, null);
		waitFor(again::isFinishing);
		assertNotNull(shadowOf(again).getNextStartedActivity());
		// The cache is deleted before the held lookup is released, so the file existing again
		// proves the late reply was handled and stored.
		cache.delete();
		cachedLogin.countDown();
		waitFor(cache::exists);
		// The earlier call took the first started intent off the queue. An empty queue now means
		// the late reply stored the user without starting home a second time.
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
