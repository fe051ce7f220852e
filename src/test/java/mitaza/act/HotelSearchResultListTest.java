/*
 * Exercises the hotel results list: paging with its footer row, the filter and sort screens that
 * search again, opening a hotel's detail, and paging after a page arrived while another screen was
 * open. It also covers lists started from a map-style search and from the trend screen. Results
 * come from the server's 14 hotels in 杭州, ten per page. The list is built from the intent the home
 * screen started, so it begins as it does when started by the system.
 */
package mitaza.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import mitaza.entity.Hotel;
import mitaza.entity.SearchInfo;
import mitaza.functionEngine.HotelEngine;
import mitaza.res.SResources;

public class HotelSearchResultListTest extends HomeTabTest {
	@Test
	public void resultsPageToTheEndAndFilterAndSortSearchAgain() {
		openHome();
		click(home, R.id.btn_tab_simple);
		ActivityController<HotelSearchResultList> results = startedResults();
		ListView rows = results.get().findViewById(R.id.listview_searchresult);
		assertEquals(10, hotels(rows).size());
		more(rows);
		// The second page brings the list to 14; asking again at the end removes the footer and
		// adds nothing.
		waitFor(() -> hotels(rows).size() == 14);
		more(rows);
		waitFor(() -> rows.getFooterViewsCount() == 0);
		assertEquals(14, hotels(rows).size());

		click(results.get(), R.id.btn_filter);
		choose(results, HotelSearchFilter.class, filter -> {
			filter.pause().resume();
			click(filter.get(), R.id.radioBtn_price_2);
			filter.get().findViewById(R.id.inc_hotel_searchresult_filter).findViewById(R.id.btn_right).performClick();
			waitFor(filter.get()::isFinishing);
		});
		// Filtering by price_2 searches again and leaves three hotels in the server's order;
		// sort_1 then orders them by ascending price.
		assertEquals(Arrays.asList("298", "228", "268"), prices(rows));
		click(results.get(), R.id.btn_sort);
		choose(results, HotelSearchSort.class, sort -> {
			sort.pause().resume();
			click(sort.get(), R.id.radioBtn_sort_1);
			sort.get().findViewById(R.id.inc_hotel_searchresult_sort).findViewById(R.id.btn_right).performClick();
			waitFor(sort.get()::isFinishing);
		});
		assertEquals(Arrays.asList("228", "268", "298"), prices(rows));

		rows.performItemClick(null, 0, 0);
		Intent detail = shadowOf(results.get()).getNextStartedActivity();
		assertEquals(HotelDetail.class.getName(), detail.getComponent().getClassName());
		// After sorting, the first row is hotel 1015, and the detail screen gets today and
		// tomorrow as its dates.
		assertEquals("1015", detail.<Hotel>getParcelableExtra("hotel").hotelId);
		assertEquals(Arrays.asList(day(0), day(1)), Arrays.asList(detail.getStringExtra("inDate"), detail.getStringExtra("outDate")));
	}

	@Test
	public void aPageThatCameWhileAHotelWasOpenIsCountedOnReturn() {
		openHome();
		click(home, R.id.btn_tab_simple);
		ActivityController<HotelSearchResultList> results = startedResults();
		ListView rows = results.get().findViewById(R.id.listview_searchresult);
		// The next page is requested and then a hotel is opened, so the page arrives while the
		// list is paused.
		more(rows);
		rows.performItemClick(null, 0, 0);
		results.pause();
		waitFor(() -> app.getHotelEngine().hotelList.size() == 14);
		results.resume();
		// Once the footer's loading view is INVISIBLE, the page that came in meanwhile has been
		// counted, so the next request reaches the end at 14 with no repeats.
		View loading = rows.getAdapter().getView(rows.getCount() - 1, null, rows).findViewById(R.id.lin_loading);
		waitFor(() -> loading.getVisibility() == View.INVISIBLE);
		more(rows);
		waitFor(() -> rows.getFooterViewsCount() == 0);
		assertEquals(14, hotels(rows).size());
	}

	@Test
	public void aDistanceFilteredAfterNoLimitPagesOnWithinIt() {
		openHome();
		home.findViewById(R.id.inc_hotel_home).findViewById(R.id.btn_right).performClick();
		ActivityController<HotelSearchResultList> results = startedResults();
		ListView rows = results.get().findViewById(R.id.listview_searchresult);
		// Filtering first with no distance limit and then with dis_4 must keep later paging inside
		// the new radius.
		for (int distance : new int[] {R.id.radioBtn_dis_0, R.id.radioBtn_dis_4}) {
			click(results.get(), R.id.btn_filter);
			choose(results, HotelSearchFilter.class, filter -> {
				click(filter.get(), distance);
				filter.get().findViewById(R.id.inc_hotel_searchresult_filter).findViewById(R.id.btn_right).performClick();
				waitFor(filter.get()::isFinishing);
				filter.pause().stop().destroy();
			});
		}
		View loading = more(rows).findViewById(R.id.lin_loading);
		waitFor(() -> loading.getVisibility() == View.INVISIBLE);
		assertEquals("the 14 hotels of 杭州 within 5 km", 14, hotels(rows).size());
	}

	@Test
	public void resultsAroundADestinationPageOnInTheListThatShowsThem() {
		openHome();
		HotelEngine engine = app.getHotelEngine();
		SearchInfo destination = new SearchInfo();
		destination.startDate = day(0);
		destination.endDate = day(1);
		destination.lat = "30.2741";
		destination.lon = "120.1551";
		destination.distance = "5";
		// These statics and searchHotelMap fill engine.searchMapList with page 1. The list opened
		// with mNextPage 2 pages on from there, adding to its own rows, and leaves hotelList
		// empty.
		SResources.type_search = 2;
		SResources.id_dis = 4;
		engine.searchHotelMap(destination, 1, home, true);
		waitFor(() -> engine.searchMapList.size() == 10);
		HotelSearchResultList results = start(HotelSearchResultList.class,
				new Intent().putExtra("searchInfo", destination).putExtra("mNextPage", 2));
		ListView rows = results.findViewById(R.id.listview_searchresult);
		more(rows);
		waitFor(() -> hotels(rows).size() == 14);
		assertTrue(engine.hotelList.isEmpty());
	}

	@Test
	public void aListOpenedFromTheTrendOfAnotherPagesItself() {
		// Giving every hotel the value at index 5 of 武林大酒店 puts all 14 in the trend bar tapped
		// below.
		String[] wulin = server.data.all("hotel").stream().filter(h -> h[2].equals("武林大酒店")).findFirst().get();
		for (String[] hotel : server.data.all("hotel")) {
			hotel[5] = wulin[5];
		}
		openHome();
		click(home, R.id.btn_tab_simple);
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		homeScreen.pause().stop();
		ActivityController<HotelSearchResultList> first = Robolectric.buildActivity(HotelSearchResultList.class,
				shadowOf(home).getNextStartedActivity()).setup();
		click(first.get(), R.id.btn_trend);
		waitFor(() -> shadowOf(first.get()).peekNextStartedActivity() != null);
		first.pause().stop();
		Configuration trend = next(first.get(), Configuration.class);
		ListView rows = tapSecondBar(trend).findViewById(R.id.listview_searchresult);
		assertEquals(10, hotels(rows).size());
		View loading = more(rows).findViewById(R.id.lin_loading);
		waitFor(() -> loading.getVisibility() == View.INVISIBLE);
		assertEquals(14, hotels(rows).size());
	}

	/** The results list that the home screen started, run as the system runs it. */
	private ActivityController<HotelSearchResultList> startedResults() {
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(HotelSearchResultList.class, shadowOf(home).getNextStartedActivity()).setup();
	}

	private static View more(ListView rows) {
		// The adapter's last position is the footer; clicking it asks for the next page, and the
		// footer is returned so its loading view can be watched.
		ListAdapter adapter = rows.getAdapter();
		View footer = adapter.getView(adapter.getCount() - 1, null, rows);
		footer.performClick();
		return footer;
	}

	private static List<Hotel> hotels(ListView rows) {
		List<Hotel> hotels = new ArrayList<>();
		// Footer rows are not hotels and are left out of the count.
		for (int i = 0; i < rows.getCount() - rows.getFooterViewsCount(); i++) {
			hotels.add((Hotel) rows.getItemAtPosition(i));
		}
		return hotels;
	}

	private static List<String> prices(ListView rows) {
		List<String> prices = new ArrayList<>();
		for (Hotel hotel : hotels(rows)) {
			prices.add(hotel.price);
		}
		return prices;
	}
}
