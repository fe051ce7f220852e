/*
 * Runs the app from its launcher entry against the test server and prints the visible text of
 * every screen it reaches; it asserts nothing beyond what the shared waits fail on. When the first
 * shown screen is NewUserGuideAct, it turns to the last page, taps the visible start button and
 * follows the screen that starts.
 */
package mitaza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import mitaza.act.R;

/** The start: the server replacement, then the launcher screen as the manifest gives it, followed to the screen the user gets. Run with mvn -q test -Dtest=AppStart. */
public class AppStart extends AppTest {
	@Test
	public void start() throws Exception {
		System.out.println("server replacement at " + mitaza.res.SResources.HOST_NAME);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = follow(launch);
		if (screen instanceof mitaza.act.NewUserGuideAct) {
			ViewPager pager = screen.findViewById(R.id.viewpagerLayout);
			// Jumps to the last page without animation; the idle that follows lets the pager lay
			// it out before its buttons are looked at.
			pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
			waitFor(() -> true);
			for (int i = 0; i < pager.getChildCount(); i++) {
				View start = pager.getChildAt(i).findViewById(R.id.btn_start);
				if (start.getVisibility() == View.VISIBLE) {
					System.out.println("-> tap " + ((TextView) start).getText());
					start.performClick();
				}
			}
			follow(shadowOf(screen).getNextStartedActivity());
		}
	}

	/** Starts the screen, lets its requests answer, and goes on to the screen it starts while it closes. */
	private Activity follow(Intent intent) throws Exception {
		Activity screen = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		// A screen still open after 3 seconds counts as the one the user sees; one that finishes
		// sooner is skipped in favor of the screen it started.
		long end = System.currentTimeMillis() + 3000;
		waitFor(() -> screen.isFinishing() || System.currentTimeMillis() > end);
		if (screen.isFinishing()) {
			return follow(shadowOf(screen).getNextStartedActivity());
		}
		System.out.println("== " + screen.getClass().getSimpleName() + " shows:");
		print(screen.getWindow().getDecorView());
		return screen;
	}

	private static void print(View view) {
		// An invisible view hides its whole subtree, so nothing under it is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
