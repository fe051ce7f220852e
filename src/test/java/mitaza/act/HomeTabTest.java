/*
 * Shared setup for the home-tab tests. Before each test it resets the static search state in
 * SResources, logs in and marks the survey as answered. The helpers open HotelHomeAct, run child
 * screens that return a result to a parent controller, tap calendar days, tap a price-trend bar
 * and press dialog buttons.
 */
package mitaza.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.function.Consumer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import mitaza.AppTest;
import mitaza.res.SResources;

/** Shared frame of the home tab's tests: a logged-in user, the home screen, results handed back to it, days tapped. */
public abstract class HomeTabTest extends AppTest {
	protected ActivityController<HotelHomeAct> homeScreen;
	protected HotelHomeAct home;

	@Before
	public void loginWithFreshSearchState() {
		// SResources fields are static and outlive a test, so they are reset to their starting
		// values to keep one test's filters from leaking into the next.
		SResources.X_newVersion = null;
		SResources.id_price = SResources.id_star = SResources.id_dis = 0;
		SResources.id_sort = -1;
		SResources.type_search = 1;
		login();
		answered(true);
	}

	protected void answered(boolean survey) {
		// The stored flag is the inverse of the argument: answered(true) writes isShow false.
		app.getSharedPreferences("Question", 0).edit().putBoolean("isShow", !survey).commit();
	}

	protected HotelHomeAct openHome() {
		homeScreen = Robolectric.buildActivity(HotelHomeAct.class).setup();
		return home = homeScreen.get();
	}

	/**
	 * Runs the screen that a parent started for a result on a copy of the request, as the system hands it over, lets the
	 * user act on it, and hands its result back.
	 */
	protected static <T extends Activity> T choose(ActivityController<?> parent, Class<T> screen, Consumer<ActivityController<T>> user) {
		// Consumes the parent's next started Intent and fails unless it targets the expected
		// screen.
		Intent request = shadowOf(parent.get()).getNextStartedActivity();
		assertEquals(screen.getName(), request.getComponent().getClassName());
		// The parcel round trip gives the child a separate copy with its extras marshalled. The
		// child's edits therefore never reach the parent's Intent, and every parcelable extra must
		// survive being written.
		Parcel parcel = Parcel.obtain();
		request.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		ActivityController<T> child = Robolectric.buildActivity(screen, Intent.CREATOR.createFromParcel(parcel)).setup();
		parcel.recycle();
		user.accept(child);
		// The parent is paused before the result is delivered and resumed after it, following the
		// lifecycle order in which a result returns.
		parent.pause();
		shadowOf(parent.get()).receiveResult(request, shadowOf(child.get()).getResultCode(), shadowOf(child.get()).getResultIntent());
		parent.resume();
		return child.get();
	}

	protected static void tapDay(CalendarAct calendar, int fromToday) {
		Calendar day = Calendar.getInstance(), now = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, fromToday);
		// Example: on 30 December with fromToday 3 the day is 2 January, so (1)·12 + 0 − 11 = 1
		// and one tap on the right arrow follows. The reset to the current month comes first, so
		// the count of taps is always taken from today's month.
		int months = (day.get(Calendar.YEAR) - now.get(Calendar.YEAR)) * 12 + day.get(Calendar.MONTH) - now.get(Calendar.MONTH);
		calendar.findViewById(R.id.backtocurmonth).performClick();
		for (int i = 0; i < Math.abs(months); i++) {
			calendar.findViewById(months > 0 ? R.id.right : R.id.left).performClick();
		}
		int date = day.get(Calendar.DAY_OF_MONTH);
		day.set(Calendar.DAY_OF_MONTH, 1);
		GridView grid = calendar.findViewById(R.id.calender);
		// The cell is the weekday of the month's first day minus 2, plus the date. Example: if the
		// first falls on a Wednesday (DAY_OF_WEEK 4) and the date is the 10th, the cell is 12.
		grid.performItemClick(null, day.get(Calendar.DAY_OF_WEEK) - 2 + date, 0);
	}

	protected static String day(int fromToday) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, fromToday);
		// Formats in the default time zone and locale, like the Calendar above.
		return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
	}

	/** Taps the trend's bar of the second price range; the trend starts the results list of that range. */
	protected static HotelSearchResultList tapSecondBar(Configuration trend) {
		View histogram = ((ViewGroup) trend.findViewById(R.id.lin_config)).getChildAt(0);
		// The histogram is drawn once on a 320×480 bitmap before it is touched, so the press at
		// (150, 31) is judged against bars that have been drawn.
		histogram.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
		histogram.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 31, 0));
		waitFor(() -> shadowOf(trend).peekNextStartedActivity() != null);
		return next(trend, HotelSearchResultList.class);
	}

	/** Presses a button of the latest dialog; the dialog hands the press on through the main looper. */
	protected static void press(int button) {
		dialog().getButton(button).performClick();
		// The condition holds at once; the call only gives waitFor a pass over the looper, so the
		// queued press can run.
		waitFor(() -> true);
	}
}
