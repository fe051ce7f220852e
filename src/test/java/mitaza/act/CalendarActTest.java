/*
 * Robolectric test of CalendarAct in two modes: dateStyle 1 picks a check-in day, and dateStyle 2
 * picks a check-out day measured from the checkIn extra. Refused taps show a toast and leave the
 * screen open. An accepted tap finishes the screen with the chosen day string and its Unix time.
 */
package mitaza.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CalendarActTest extends HomeTabTest {
	@Test
	public void noPastDayAndCheckOutOneToTwentyNightsAfterCheckIn() {
		CalendarAct in = start(CalendarAct.class, new Intent().putExtra("dateStyle", 1).putExtra("selectDate", day(0)).putExtra("checkIn", day(0)));
		tapDay(in, -1);
		waitFor(() -> app.getString(R.string.toast_date).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(in.isFinishing());

		// Check-in is day 1, so day 1 itself is refused as too early and day 22, 21 nights later,
		// is refused as over the limit.
		CalendarAct out = start(CalendarAct.class, new Intent().putExtra("dateStyle", 2).putExtra("selectDate", day(2)).putExtra("checkIn", day(1)));
		tapDay(out, 1);
		waitFor(() -> "离店日期不能早于入住日期".equals(ShadowToast.getTextOfLatestToast()));
		tapDay(out, 22);
		waitFor(() -> "暂时不支持入住20天以上的预订".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(out.isFinishing());
		// Day 21 is twenty nights after the day 1 check-in, the longest stay accepted, so this tap
		// finishes the screen.
		tapDay(out, 21);
		assertTrue(out.isFinishing());
		Intent result = shadowOf(out).getResultIntent();
		assertEquals(day(21), result.getStringExtra("date"));
		// The expected unixtime is the chosen day at 23:59:00 local time, in seconds; getInstance
		// keeps the current milliseconds, which the division by 1000 drops.
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DAY_OF_MONTH, 21);
		end.set(Calendar.HOUR_OF_DAY, 23);
		end.set(Calendar.MINUTE, 59);
		end.set(Calendar.SECOND, 0);
		assertEquals(end.getTimeInMillis() / 1000, result.getLongExtra("unixtime", 0));
	}
}
