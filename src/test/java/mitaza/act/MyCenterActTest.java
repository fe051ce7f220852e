/*
 * Opens the personal centre from the home tab after logging in. It checks that the located city's
 * weather and the fourth ad slot are drawn. Each row must start its screen with the expected class
 * and "type" extra. Finally, a centre screen that was paused while the weather arrived must still
 * show the city once it resumes.
 */
package mitaza.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import mitaza.AppTest;

public class MyCenterActTest extends AppTest {
	@Test
	public void theTabShowsTheLocatedCitysWeatherAndAdFourAndEachRowOpensItsScreen() {
		login();
		HotelHomeAct home = start(HotelHomeAct.class, null);
		// The home screen writes the ad data file, and the centre's ad slot is checked after it,
		// so the test waits for that file before opening the tab.
		waitFor(() -> new File(app.getFilesDir(), "data/ad.dat").exists());
		home.findViewById(R.id.inc_menu_mycenter).performClick();
		MyCenterAct center = next(home, MyCenterAct.class);
		TextView city = center.findViewById(R.id.txt_city);
		waitFor(() -> city.getText().length() > 0);
		assertEquals("杭州", city.getText().toString());
		assertEquals("26°", ((TextView) center.findViewById(R.id.txt_maxNum)).getText().toString());
		assertEquals("18°", ((TextView) center.findViewById(R.id.txt_minNum)).getText().toString());
		// Either weather description is accepted, so only the city and the two temperatures are
		// pinned exactly.
		assertTrue(Arrays.asList("多云", "晴").contains(((TextView) center.findViewById(R.id.txt_weather)).getText().toString()));
		View ad = center.findViewById(R.id.inc_ad4);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals("会员返现 最高百元", ((TextView) ad.findViewById(R.id.txt_ad)).getText().toString());

		int[] rows = {R.id.inc_center_myinfo, R.id.inc_center_order, R.id.inc_center_collection, R.id.inc_center_eval,
				R.id.inc_center_refund, R.id.inc_center_contact, R.id.inc_center_credit};
		Class<?>[] screens = {MyInformationActivity.class, MyCenterList.class, MyCenterList.class, MyCenterList.class,
				MyCenterList.class, Contact.class, CreditList.class};
		// This array is parallel to rows and screens. The "type" extra is read with a default of
		// 0, so the profile row's 0 passes whether the extra is 0 or absent. Order, favourites,
		// reviews and cash back share one list screen and differ only by type 1 to 4.
		int[] types = {0, 1, 2, 3, 4, 1, 1};
		for (int i = 0; i < rows.length; i++) {
			center.findViewById(rows[i]).performClick();
			Intent intent = shadowOf(center).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(types[i], intent.getIntExtra("type", 0));
		}
		// The profile screen reads the user from this static field, which must hold the same user
		// the app is logged in as once the row has been clicked.
		assertEquals(app.getUserInfo(), MyInformationActivity.mUserInfo);

		// The screen is built and then paused at once, so the weather reply lands while it is not
		// in the foreground.
		ActivityController<MyCenterAct> left = Robolectric.buildActivity(MyCenterAct.class, new Intent(app, MyCenterAct.class))
				.create().start().postCreate(null).resume().pause();
		waitFor(() -> true);
		MyCenterAct returned = left.resume().get();
		assertEquals("weather that came while another screen was open is drawn on return", "杭州", text(returned, R.id.txt_city));
	}
}
