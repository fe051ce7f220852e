/*
 * Drives the boutique-hotel screens for a logged-in user. home() opens FineHotelAct and waits
 * until the city grid and the banner's page dots are both filled. The tests then tap grid cells,
 * search results and banner pages, and follow each started Intent into FineHotelList and
 * FineHotelInfo. started() only peeks at the queued Intent, so a test must drain an Intent it has
 * checked before waiting for the next one; otherwise the old Intent is seen again at once.
 */
package mitaza.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import mitaza.AppTest;
import mitaza.entity.Hotel;

/** The boutique hotels tab: FineHotelAct, FineHotelList and FineHotelInfo against the server replacement. */
public class FineHotelTest extends AppTest {
	private FineHotelAct home() {
		login();
		FineHotelAct fine = start(FineHotelAct.class, null);
		// Both conditions are needed because every test reads the grid and the banner right after
		// this returns, and either one may still be empty while the other is filled.
		waitFor(() -> grid(fine).getAdapter().getCount() > 0 && ((LinearLayout) fine.findViewById(R.id.lin_pager_point)).getChildCount() > 0);
		return fine;
	}

	private static AdapterView<?> grid(Activity fine) {
		return fine.findViewById(R.id.gridview);
	}

	/**
	 * Matches a page by its caption rather than by index, because a ViewPager keeps only the pages
	 * near the current one as children, and their child order need not follow page order. It
	 * throws when the page is not attached at the moment of the call.
	 */
	private static View page(ViewPager pager, String caption) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (text(pager.getChildAt(i), R.id.txt_content).equals(caption)) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page " + caption);
	}

	/** Waits for the screen that `from` starts once its request is answered. */
	private static Intent started(Activity from) {
		// Peeks without consuming, so the Intent stays queued for next() or for a later
		// getNextStartedActivity().
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).peekNextStartedActivity();
	}

	/**
	 * Waits until the start is queued, then hands it to next() to bring up the list screen.
	 */
	private static FineHotelList list(Activity from) {
		started(from);
		return next(from, FineHotelList.class);
	}

	@Test
	public void bannerGridAndSearchedListOpenTheirHotelLists() {
		FineHotelAct fine = home();
		AdapterView<?> grid = grid(fine);
		// The grid holds the six cities in adapter order, each with its hotel count in brackets.
		String[] cities = {"北京(2)", "上海(1)", "杭州(12)", "成都(1)", "苏州(2)", "厦门(1)"};
		assertEquals(cities.length, grid.getAdapter().getCount());
		for (int i = 0; i < cities.length; i++) {
			assertEquals(cities[i], text(grid.getAdapter().getView(i, null, grid), R.id.txt_content));
		}
		LinearLayout dots = fine.findViewById(R.id.lin_pager_point);
		ViewPager pager = fine.findViewById(R.id.viewpagerLayout);
		// The dot of the shown page is disabled and the others enabled, so dot 0 starts disabled.
		assertEquals(3, dots.getChildCount());
		assertFalse(dots.getChildAt(0).isEnabled());
		// The page is fetched while it is still attached, so that it can be clicked at the end of
		// the test.
		View lake = page(pager, "临湖而居，推窗即是山水");
		// Waits for the banner to turn by itself to page 1. The dots then swap, with dot 1
		// disabled and dot 0 enabled again.
		waitFor(() -> pager.getCurrentItem() == 1);
		assertFalse(dots.getChildAt(1).isEnabled());
		assertTrue(dots.getChildAt(0).isEnabled());

		fine.findViewById(R.id.btn_list).performClick();
		ListView list = fine.findViewById(R.id.listview);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, grid.getVisibility());
		TextView search = fine.findViewById(R.id.edit_search);
		search.setText("州京");
		// "州京" gives four rows where "州" gives three, so a city matches when it holds any one of
		// the typed characters. The rows also include one at position 0 that starts nothing, as
		// the click at position 0 shows.
		assertEquals(4, list.getAdapter().getCount());
		search.setText("州");
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("苏州(2)", ((TextView) list.getAdapter().getView(2, null, list)).getText().toString());
		// The typed query also reaches the server, which records it in hotCities.
		waitFor(() -> server.hotCities.contains("州"));
		list.performItemClick(null, 0, 0);
		assertNull(shadowOf(fine).peekNextStartedActivity());
		list.performItemClick(null, 2, 0);
		Intent opened = started(fine);
		assertEquals(FineHotelList.class.getName(), opened.getComponent().getClassName());
		// The key is the city name without its count. fine_type 2 marks a city list, and hotelNum
		// carries the count from the brackets.
		assertEquals("苏州", opened.getStringExtra("key"));
		assertEquals(2, opened.getIntExtra("fine_type", 0));
		assertEquals(2, opened.getIntExtra("hotelNum", 0));
		// Consumes the checked Intent so that the next started() waits for a fresh one.
		shadowOf(fine).getNextStartedActivity();
		fine.findViewById(R.id.imgbtn_clear).performClick();
		// Clearing the search restores the full list: seven rows against the grid's six, the extra
		// one being the leading row.
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("", search.getText().toString());

		// Grid position 2 is "杭州(12)".
		grid.performItemClick(null, 2, 2);
		opened = started(fine);
		assertEquals("杭州", opened.getStringExtra("key"));
		assertEquals(12, opened.getIntExtra("hotelNum", 0));
		shadowOf(fine).getNextStartedActivity();
		lake.performClick();
		opened = started(fine);
		// A banner page opens the list with fine_type 1 and an empty key, instead of a city.
		assertEquals(1, opened.getIntExtra("fine_type", 0));
		assertEquals("", opened.getStringExtra("key"));
	}

	@Test
	public void listsPageACityByMinIdUntilItsCountAndShowAnOffersHeader() {
		FineHotelAct fine = home();
		grid(fine).performItemClick(null, 2, 2);
		FineHotelList city = list(fine);
		ListView rows = city.findViewById(R.id.listview);
		assertEquals("杭州", ((TextView) city.findViewById(R.id.inc_fine_list).findViewById(R.id.txt_title)).getText());
		// The 11 entries are ten hotels plus a "more" footer at index 10, which is clicked below.
		assertEquals(11, rows.getAdapter().getCount());
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("灵隐宾馆", text(first, R.id.txt_hotelname));
		assertEquals("地址:上城区西湖路87号", text(first, R.id.txt_address));
		assertEquals("价格:￥268起", text(first, R.id.txt_price));

		View more = rows.getAdapter().getView(10, null, rows);
		more.performClick();
		// The footer goes away once the loaded rows reach the city's count of 12, so the adapter
		// then counts exactly 12 hotels.
		waitFor(() -> rows.getFooterViewsCount() == 0);
		assertEquals(12, rows.getAdapter().getCount());
		assertEquals("西湖大酒店", text(rows.getAdapter().getView(11, null, rows), R.id.txt_hotelname));

		// The home screen is still alive under the city list, so its banner can still be tapped
		// here.
		page(fine.findViewById(R.id.viewpagerLayout), "临湖而居，推窗即是山水").performClick();
		ListView offer = list(fine).findViewById(R.id.listview);
		// An offer list carries the banner caption as its header and has no footer. The header is
		// position 0 within the count of 6.
		assertEquals(1, offer.getHeaderViewsCount());
		assertEquals(0, offer.getFooterViewsCount());
		assertEquals("临湖而居，推窗即是山水", ((TextView) offer.getAdapter().getView(0, null, offer)).getText());
		assertEquals(6, offer.getAdapter().getCount());
	}

	@Test
	public void hotelInfoShowsTheHotelAndItsPicturesAndBooksInHotelDetail() {
		FineHotelAct fine = home();
		grid(fine).performItemClick(null, 2, 2);
		FineHotelList list = list(fine);
		((ListView) list.findViewById(R.id.listview)).performItemClick(null, 3, 3);
		started(list);
		FineHotelInfo info = next(list, FineHotelInfo.class);
		assertEquals("西溪国际饭店", ((TextView) info.findViewById(R.id.txt_hotelname)).getText());
		assertEquals("地址:滨江区灵隐路66号", ((TextView) info.findViewById(R.id.txt_address)).getText());
		assertEquals("西溪湿地入口，木屋别墅客房。", text((View) info.findViewById(R.id.txt_hotelname).getParent(), R.id.txt_content));
		assertEquals(3, ((LinearLayout) info.findViewById(R.id.lin_pager_point)).getChildCount());

		// Both the title bar's right button and a picture tap start HotelDetail. The loop drains
		// the two Intents in order, and each must carry hotel 1015 in 杭州.
		info.findViewById(R.id.inc_fine_info).findViewById(R.id.btn_right).performClick();
		((ViewPager) info.findViewById(R.id.viewpagerLayout)).getChildAt(0).performClick();
		for (int i = 0; i < 2; i++) {
			Intent detail = shadowOf(info).getNextStartedActivity();
			assertEquals(HotelDetail.class.getName(), detail.getComponent().getClassName());
			Hotel hotel = detail.getParcelableExtra("hotel");
			assertEquals("1015", hotel.hotelId);
			assertEquals("杭州", hotel.city);
		}
	}

	@Test
	public void leftBannerAndPictureScreensTurnNoMorePages() throws InterruptedException {
		login();
		// Built through a controller so the screen can be destroyed later.
		ActivityController<FineHotelAct> home = Robolectric.buildActivity(FineHotelAct.class).setup();
		FineHotelAct fine = home.get();
		waitFor(() -> ((LinearLayout) fine.findViewById(R.id.lin_pager_point)).getChildCount() > 0);
		grid(fine).performItemClick(null, 2, 2);
		FineHotelList list = list(fine);
		((ListView) list.findViewById(R.id.listview)).performItemClick(null, 3, 3);
		ActivityController<FineHotelInfo> info = Robolectric.buildActivity(FineHotelInfo.class, started(list)).setup();
		ViewPager banner = fine.findViewById(R.id.viewpagerLayout);
		ViewPager pictures = info.get().findViewById(R.id.viewpagerLayout);
		info.pause().stop().destroy();
		home.pause().stop().destroy();
		// Runs the work left by the teardown before the current pages are recorded.
		shadowOf(Looper.getMainLooper()).idle();
		int bannerPage = banner.getCurrentItem(), picturePage = pictures.getCurrentItem();
		// Waits 5.5 s of real time and runs the looper again; the pages must not move, so neither
		// screen's automatic paging outlives its destroy.
		Thread.sleep(5500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(bannerPage, banner.getCurrentItem());
		assertEquals(picturePage, pictures.getCurrentItem());
	}
}
