/*
 * Drives the home tab's price-trend flow. First a city is picked from CityAct and the trend button
 * opens Configuration titled with it. Then the hot-city grid is used: one entry has no trend and
 * only shows a toast, another opens Hangzhou, whose bars come from the hotel engine's trendList.
 * Finally tapping a bar searches the hotels in that bar's range.
 */
package mitaza.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import mitaza.control.MyGridView;
import mitaza.entity.Hotel;
import mitaza.entity.PriceTrend;
import mitaza.res.SResources;

public class ConfigurationTest extends HomeTabTest {
	@Test
	public void priceTrendOfAHotOrPickedCitySearchesTheRangeOfATappedBar() {
		openHome();
		click(home, R.id.btn_search_configuration);
		click(home, R.id.lin_city_config);
		choose(homeScreen, CityAct.class, city -> {
			ListView list = city.get().findViewById(R.id.listview_citys);
			waitFor(() -> list.getCount() > 0);
			// Row 2 of the loaded city list is expected to be 上海, as the title check below shows.
			list.performItemClick(null, 2, 0);
		});
		click(home, R.id.btn_tab_config);
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		// The started intent is built into its own controller so that screen can be torn down
		// before the grid steps reuse the home screen.
		ActivityController<Configuration> shanghai = Robolectric.buildActivity(Configuration.class, shadowOf(home).getNextStartedActivity()).setup();
		assertEquals("上海", text(shanghai.get().findViewById(R.id.inc_configuration), R.id.txt_title));
		shanghai.pause().stop().destroy();

		MyGridView hotCities = home.findViewById(R.id.gridview);
		// Grid entry 4 has no trend data, so only a toast appears and no screen is started; entry
		// 5 is 杭州.
		hotCities.performItemClick(null, 4, 0);
		waitFor(() -> "暂无该城市的价格趋势图".equals(ShadowToast.getTextOfLatestToast()));
		hotCities.performItemClick(null, 5, 0);
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Configuration trend = next(home, Configuration.class);
		assertEquals("杭州", text(trend.findViewById(R.id.inc_configuration), R.id.txt_title));
		List<String> counts = new ArrayList<>();
		// Each bar's num is the hotel count the server gives for that price range, read in bar
		// order.
		for (PriceTrend bar : app.getHotelEngine().trendList) {
			counts.add(bar.num);
		}
		assertEquals(Arrays.asList("2", "3", "3", "1", "2", "2", "1"), counts);

		ListView rows = tapSecondBar(trend).findViewById(R.id.listview_searchresult);
		assertEquals(Arrays.asList("武林大酒店", "吴山国际饭店"),
				Arrays.asList(((Hotel) rows.getItemAtPosition(0)).hotelName, ((Hotel) rows.getItemAtPosition(1)).hotelName));
		assertEquals(2, rows.getCount());
		// The search leaves the shared static SResources.id_price at 1, which the assertion pins.
		assertEquals(1, SResources.id_price);
	}
}
