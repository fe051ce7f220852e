/*
 * Test helpers for the hotel order screen: logging in and opening home, then opening HotelOrder
 * with a fixed room and the given hotel and dates, plus form actions for room count, arrival time
 * and guests. Other helpers drive the main looper until a screen starts, pass results between
 * screens, read toasts, add server data by plain GET and simulate a long press.
 */
package mitaza.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import mitaza.AppTest;
import mitaza.entity.Room;
import mitaza.res.SResources;

/** Steps shared by the booking tests: home joins the shared engine, then HotelOrder gets what HotelDetail's free-room click hands it. */
public abstract class BookingFlow extends AppTest {
	/** Logs in and starts home, which shares its engine through the application as the app's start does. */
	protected void home() {
		login();
		start(HotelHomeAct.class, null);
	}

	protected HotelOrder book(String hotelId, String name, String address, String city, String inDate, String outDate) {
		home();
		// Fixed room offered by every booking: room type 11, rate plan 1, at 298.5.
		Room room = new Room();
		room.roomTypeId = "11";
		room.ratePlanId = "1";
		room.roomStyle = "豪华大床房";
		room.price = "298.5";
		Bundle bundle = new Bundle();
		bundle.putString("inDate", inDate);
		bundle.putString("outDate", outDate);
		bundle.putString("hotelId", hotelId);
		bundle.putString("hotelname", name);
		bundle.putString("hotelAddress", address);
		bundle.putParcelable("room", room);
		bundle.putString("city", city);
		// The default arrival time is static and may have been changed by an earlier test, so it
		// is reset to 18:00 here.
		SResources.MHOUR = 18;
		SResources.MMINUTE = 0;
		HotelOrder order = start(HotelOrder.class, new Intent(app, HotelOrder.class).putExtras(bundle));
		// Returns only once data/yidaocity.dat exists under the app's files directory, failing
		// after waitFor's 15 s.
		waitFor(() -> new File(app.getFilesDir(), "data/yidaocity.dat").exists());
		return order;
	}

	protected HotelOrder bookWestLake() {
		return book("1007", "西湖大酒店", "西湖区之江路10号", "杭州", "2030-09-01", "2030-09-03");
	}

	protected static void rooms(HotelOrder order, int count) {
		click(order, R.id.order_rooms);
		// Items are zero-based, so count 1 picks the first entry and count 3 the third.
		shadowOf(dialog()).clickOnItem(count - 1);
	}

	protected static void arrive(HotelOrder order, int hour, int minute) {
		click(order, R.id.order_times);
		TimePickerDialog picker = (TimePickerDialog) dialog();
		picker.updateTime(hour, minute);
		// The picked time takes effect through the positive button, as a user's confirmation
		// would.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Fills the form's contact, phone and each guest row. */
	protected static void fill(HotelOrder order, String... guests) {
		type(order, R.id.order_guest_name, "张三");
		type(order, R.id.order_mobile, "13800000000");
		for (int i = 0; i < guests.length; i++) {
			// Guest i goes into the i-th child row of the guest group, so that group must already
			// hold at least guests.length rows.
			type(order, R.id.lin_other_guest_group, i, guests[i]);
		}
	}

	protected static void type(Activity screen, int row, String text) {
		((TextView) screen.findViewById(row).findViewById(R.id.secondlabel)).setText(text);
	}

	protected static void type(Activity screen, int group, int i, String text) {
		((TextView) ((android.view.ViewGroup) screen.findViewById(group)).getChildAt(i).findViewById(R.id.secondlabel)).setText(text);
	}

	protected static String label(Activity screen, int row) {
		return ((TextView) screen.findViewById(row).findViewById(R.id.secondlabel)).getText().toString();
	}

	protected static String content(Activity screen, int row) {
		return ((TextView) screen.findViewById(row).findViewById(R.id.txt_content)).getText().toString();
	}

	/**
	 * Waits until `from` starts a screen (some do once the server has answered), checks its class and starts it. Till then the
	 * main looper runs one task at a time, so a reply to a request sent along with the start waits for the started screen.
	 */
	protected <T extends Activity> T opened(Activity from, Class<T> screen) {
		long end = System.currentTimeMillis() + 15000;
		// peek leaves the intent in place; it is taken with getNextStartedActivity only once
		// found.
		while (shadowOf(from).peekNextStartedActivity() == null) {
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			} else {
				assertTrue("timed out", System.currentTimeMillis() < end);
				// Waiting while idle gives the server threads time to post their reply; the 15 s
				// limit is checked only when nothing is queued.
				LockSupport.parkNanos(20_000_000);
			}
		}
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return start(screen, intent);
	}

	/** Hands the finished screen's result back to the screen that started it, and destroys it as the system would. */
	protected void finishTo(Activity caller, Activity done) {
		assertTrue(done.isFinishing());
		// The result is delivered through the shadow, with the finished screen's own intent as the
		// request, along with its result code and data.
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		close(done);
	}

	/** Finishes the screen and destroys it as the system would. */
	protected void close(Activity screen) {
		screen.finish();
		for (ActivityController<?> controller : started) {
			if (controller.get() == screen) {
				// The controller stays in started; the cleanup after the test sees it destroyed
				// and skips it.
				controller.pause().stop().destroy();
			}
		}
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** A contact that the user saved earlier, put on the server directly. */
	protected static void savedContact(String name, String mobile) throws Exception {
		// The name is URL-encoded so non-ASCII names survive; the contact is added for user
		// u10001.
		ask("/hotel/user/addContact.html?username=u10001&contactman=" + URLEncoder.encode(name, StandardCharsets.UTF_8) + "&mobile=" + mobile);
	}

	/** What the server answers to a plain GET of the path. */
	protected static String ask(String path) throws Exception {
		// Opens the path on the test server without the app's HTTP code and reads the whole body
		// as UTF-8.
		try (InputStream in = new URL(SResources.HOST_NAME + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A finger held on the list's row until it counts as a long press, then lifted. */
	protected static void longPress(ListView list, int position) {
		// Child views cover only visible rows, so the position is made relative to the first
		// visible one.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advances the looper's clock past the long-press timeout plus 500 ms, firing the delayed
		// long-press check before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 500));
		// The lift shares the down time so the view treats both events as one gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
