/*
 * Drives the hotel home screen through its simple, nearby and my-hotel searches, weather and ad
 * panels, survey dialog, update prompt and quit paths. Each test opens the home screen, acts
 * through clicks, dialogs and picker screens, and then checks the toast, dialog, started activity
 * or service, or what the engine recorded in app.getHotelEngine().searchInfo or hotelList. Some
 * steps change static state in SResources or rows of server.data to force a case, and the nearby
 * test puts its value back before going on.
 */
package mitaza.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import mitaza.entity.Hotel;
import mitaza.entity.SearchInfo;
import mitaza.res.FileResources;
import mitaza.res.SResources;
import mitaza.service.DownloadService;

public class HotelHomeActTest extends HomeTabTest {
	@Test
	public void simpleSearchTakesCityDatesPriceAndStarFromTheirPickersAndListsTheMatchingHotels() throws Exception {
		openHome();
		((TextView) home.findViewById(R.id.txt_city)).setText("");
		click(home, R.id.btn_tab_simple);
		waitFor(() -> "请选择入住城市".equals(ShadowToast.getTextOfLatestToast()));
		View prices = home.findViewById(R.id.inc_search_price_simple), dates = home.findViewById(R.id.inc_search_date_simple);
		// Item 3 of the price dialog is the range read back as ￥301~￥400 at the end, which shows
		// that later city changes leave it in place.
		click(home, R.id.lin_price);
		shadowOf(dialog()).clickOnItem(3);
		click(home, R.id.lin_hotelstar);
		shadowOf(dialog()).clickOnItem(3);
		click(home, R.id.lin_city);
		choose(homeScreen, CityAct.class, city -> {
			ListView list = city.get().findViewById(R.id.listview_citys);
			waitFor(() -> list.getCount() > 0);
			// Position 0 of the city list is a section header, so tapping it must leave the city
			// screen open; position 1 is 北京.
			list.performItemClick(null, 0, 0);
			assertFalse("a section header is no city", city.get().isFinishing());
			list.performItemClick(null, 1, 0);
		});
		assertEquals("北京", text(home, R.id.txt_city));
		dates.findViewById(R.id.lin_indate).performClick();
		choose(homeScreen, CalendarAct.class, calendar -> tapDay(calendar.get(), 2));
		// Picking check-in day 2 on its own moves check-out to day 3, one night later.
		assertEquals(day(3), text(dates, R.id.txt_outdate));
		dates.findViewById(R.id.lin_outdate).performClick();
		choose(homeScreen, CalendarAct.class, calendar -> tapDay(calendar.get(), 4));
		click(home, R.id.btn_tab_simple);
		// 北京 with this price, star and date range has no match, so only the no-results toast
		// appears.
		waitFor(() -> "无搜索结果".equals(ShadowToast.getTextOfLatestToast()));

		click(home, R.id.lin_city);
		choose(homeScreen, CityAct.class, city -> {
			AutoCompleteTextView search = city.get().findViewById(R.id.edit_search);
			waitFor(() -> search.getAdapter() != null);
			// The typed letters must narrow the suggestions to exactly one entry, 杭州, and picking
			// it closes the city screen.
			search.setText("hang");
			waitFor(() -> search.getAdapter().getCount() == 1);
			assertEquals("杭州", search.getAdapter().getItem(0));
			search.getOnItemClickListener().onItemClick(null, null, 0, 0);
		});
		click(home, R.id.btn_tab_simple);
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		ListView rows = next(home, HotelSearchResultList.class).findViewById(R.id.listview_searchresult);
		assertEquals(2, rows.getCount());
		assertEquals("运河商务酒店", ((Hotel) rows.getItemAtPosition(0)).hotelName);
		assertEquals("黄龙宾馆", ((Hotel) rows.getItemAtPosition(1)).hotelName);
		assertEquals("￥301~￥400", text(prices, R.id.txt_price));
		// The engine's searchInfo holds what was sent: the new city with the dates picked earlier,
		// day 2 to day 4.
		SearchInfo sent = app.getHotelEngine().searchInfo;
		assertEquals(Arrays.asList("杭州", day(2), day(4)), Arrays.asList(sent.city, sent.startDate, sent.endDate));
	}

	@Test
	public void nearbySearchListsTheHotelsAroundTheLocatedCity() {
		openHome();
		View nearby = home.findViewById(R.id.inc_hotel_home).findViewById(R.id.btn_right);
		// A latitude of 0 makes the nearby button report that no location is known. The value is
		// kept and put back because SResources is static and the next click needs it.
		double lat = SResources.LOCATIONCITYLAT;
		SResources.LOCATIONCITYLAT = 0;
		nearby.performClick();
		waitFor(() -> "无法获取到您的地理位置".equals(ShadowToast.getTextOfLatestToast()));
		SResources.LOCATIONCITYLAT = lat;
		nearby.performClick();
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		ListView rows = next(home, HotelSearchResultList.class).findViewById(R.id.listview_searchresult);
		// The adapter counts one extra row after the hotels, so a first page of 10 gives a count
		// of 11.
		assertEquals(10, rows.getAdapter().getCount() - 1);
		for (int i = 0; i < 10; i++) {
			Hotel hotel = (Hotel) rows.getItemAtPosition(i);
			assertEquals("杭州", hotel.city);
			// Distances are checked against 5000 while the sent radius is "5", so the two figures
			// differ by a factor of a thousand.
			assertTrue(Integer.parseInt(hotel.distance) <= 5000);
		}
		assertEquals("5", app.getHotelEngine().searchInfo.distance);
	}

	@Test
	public void myHotelSearchLooksUpTheFavouritePickedInMyCenterByName() {
		openHome();
		click(home, R.id.btn_search_myhotel);
		// The my-hotel tab has no hotel chosen yet, so searching gives the choose-my-hotel toast.
		click(home, R.id.btn_tab_myhotel);
		waitFor(() -> "请选择我的酒店".equals(ShadowToast.getTextOfLatestToast()));
		click(home, R.id.lin_myhotel);
		Intent favourites = shadowOf(home).getNextStartedActivity();
		assertEquals(MyCenterList.class.getName(), favourites.getComponent().getClassName());
		// The favourites screen is opened with type 2 and collType 1.
		assertEquals(Arrays.asList(2, 1), Arrays.asList(favourites.getIntExtra("type", 0), favourites.getIntExtra("collType", 0)));
		// Pausing before the result and resuming after it delivers the picked name the way it
		// arrives when returning from the favourites screen.
		homeScreen.pause();
		shadowOf(home).receiveResult(favourites, Activity.RESULT_OK, new Intent().putExtra("hotelName", "钱江宾馆"));
		homeScreen.resume();
		click(home, R.id.btn_tab_myhotel);
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		next(home, HotelSearchResultList.class);
		List<Hotel> found = app.getHotelEngine().hotelList;
		// The name lookup resolves to exactly one hotel, id 1008.
		assertEquals("1008", found.get(0).hotelId);
		assertEquals(1, found.size());

		// A new intent with myHotelName and currentTab 2 switches to the my-hotel tab and shows
		// the name without a new screen.
		homeScreen.newIntent(new Intent(app, HotelHomeAct.class).putExtra("myHotelName", "西湖大酒店").putExtra("currentTab", 2));
		assertEquals("西湖大酒店", text(home, R.id.txt_myhotel));
		assertTrue(home.findViewById(R.id.btn_search_myhotel).isSelected());
	}

	@Test
	public void weatherPanelShowsTheLocatedCitysWeather() {
		openHome();
		TextView city = home.findViewById(R.id.txt_city_weather);
		waitFor(() -> "杭州".equals(city.getText().toString()));
		assertEquals(Arrays.asList("18°", "26°"), Arrays.asList(text(home, R.id.txt_minNum), text(home, R.id.txt_maxNum)));
		// Either weather text is accepted; only the temperatures are fixed.
		assertTrue(Arrays.asList("多云", "晴").contains(text(home, R.id.txt_weather)));
	}

	@Test
	public void homeShowsTheAdOfItsPositionOnceTheAdsAreLoadedAndItOpensItsPage() {
		openHome();
		View ad = home.findViewById(R.id.inc_ad3);
		// The ads are shown only after their file is saved, and the pause and resume make the
		// screen read it again.
		waitFor(() -> new File(app.getFilesDir() + FileResources.FILE_AD).exists());
		homeScreen.pause().resume();
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals("预订满三晚送一晚", text(ad, R.id.txt_ad));
		ad.performClick();
		// The ad opens an activity whose data has a url parameter, and that page carries the ad's
		// id, 3, matching inc_ad3.
		String page = Uri.parse(shadowOf(home).getNextStartedActivity().getDataString()).getQueryParameter("url");
		assertTrue(page, page.startsWith(SResources.HOST_NAME + "/hotel/common/ad.html?id=3&"));
	}

	@Test
	public void surveyAsksUntilAnAnswerIsAcceptedAndNextAsksTheFollowingQuestion() {
		// answered(false) clears the stored flag so that the survey is fetched and shown.
		answered(false);
		openHome();
		waitFor(() -> dialog() != null);
		assertEquals("您最常用哪种方式预订酒店？", shadowOf(dialog()).getTitle());
		// On this single-choice question, tapping an item submits it straight away.
		shadowOf(dialog()).clickOnItem(1);
		waitFor(() -> "提交成功，感谢您的参与".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(surveyAnswered());
		// Resetting the shadow dialogs makes dialog() see only dialogs opened after this point.
		ShadowAlertDialog.reset();
		openHome();
		// A condition that is already true only lets pending work run once before the check.
		waitFor(() -> true);
		assertNull("an answered survey is not fetched again", dialog());

		answered(false);
		openHome();
		waitFor(() -> dialog() != null);
		assertEquals("您选择酒店时看重哪些方面？", shadowOf(dialog()).getTitle());
		// Pressing OK with nothing chosen still sets the answered flag, even though the server
		// refuses the answer.
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(this::surveyAnswered);
		answered(false);
		ShadowAlertDialog.reset();
		openHome();
		waitFor(() -> dialog() != null);
		assertEquals("a refused answer is told like a done one, and asked again", "您选择酒店时看重哪些方面？", shadowOf(dialog()).getTitle());
		// Two choices followed by OK are accepted, so after the flag is cleared no further
		// question is fetched.
		shadowOf(dialog()).clickOnItem(0);
		shadowOf(dialog()).clickOnItem(2);
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(this::surveyAnswered);
		answered(false);
		ShadowAlertDialog.reset();
		openHome();
		waitFor(() -> true);
		assertNull("the server took both answers", dialog());
	}

	@Test
	public void updatePromptOffersTheServersNewerVersionAndHandsItsLinkToTheDownloads() {
		// With the data's version equal to the app's, login leaves X_newVersion null and no prompt
		// appears.
		assertNull("the data's version is the app's own", SResources.X_newVersion);
		String[] version = server.data.first("version");
		// Raising the server's version to 1.2 makes login store it as "version;link;force=2".
		version[1] = "1.2";
		login();
		String link = "http://localhost:" + server.getPort() + "/hotel/common/download/hotel.apk";
		assertEquals("1.2;" + link + ";force=2", SResources.X_newVersion);
		openHome();
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("V1.2,是否下载最新版本"));
		press(AlertDialog.BUTTON_POSITIVE);
		Intent download = shadowOf(home).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		assertEquals(link, download.getStringExtra("url"));
		assertTrue(download.getBooleanExtra("isHome", false));
		// The broadcast reports a file as already downloaded at a path that is never written, so
		// the install step finds it missing and offers the download again.
		home.sendBroadcast(new Intent("isExist").putExtra("isExists", true).putExtra("id", 1)
				.putExtra("saveFile", new File(app.getFilesDir(), "deleted.apk").getPath()));
		waitFor(() -> "该文件已下载成功,是否需要安装".equals(shadowOf(dialog()).getMessage()));
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("该文件不存在，请从新下载", shadowOf(dialog()).getMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("a deleted update downloads again", link, shadowOf(home).getNextStartedService().getStringExtra("url"));

		SResources.X_newVersion = null;
		// Changing the row's field at index 3 to "1" turns the prompt into the no-longer-supported
		// message, and refusing it finishes the home screen.
		version[3] = "1";
		login();
		openHome();
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("不再被支持"));
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(home.isFinishing());
	}

	@Test
	public void backKeyAndMoresQuitCloseTheApp() {
		openHome();
		// The back key asks before quitting; confirming finishes the screen and stops
		// DownloadService.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("确定要退出酒店汇？", shadowOf(dialog()).getMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
		assertEquals(DownloadService.class.getName(), shadowOf(home).getNextStoppedService().getComponent().getClassName());

		openHome();
		// Exit on the More screen sends a CLEAR_TOP intent back to the home screen, and delivering
		// that intent finishes it.
		MoreAct more = start(MoreAct.class, null);
		click(more, R.id.inc_more_exit);
		press(AlertDialog.BUTTON_POSITIVE);
		Intent quit = shadowOf(more).getNextStartedActivity();
		assertEquals(HotelHomeAct.class.getName(), quit.getComponent().getClassName());
		assertTrue((quit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		homeScreen.newIntent(quit);
		assertTrue(home.isFinishing());
	}

	private boolean surveyAnswered() {
		// isShow defaults to true, so a preference that was never written counts as not answered.
		return !app.getSharedPreferences("Question", 0).getBoolean("isShow", true);
	}

	@Test
	public void aTypedHotelNameWithASpaceIsSearchedForWhole() {
		openHome();
		((TextView) home.findViewById(R.id.edit_hotelname)).setText("西湖 大酒店");
		click(home, R.id.btn_tab_simple);
		waitFor(() -> "无搜索结果".equals(ShadowToast.getTextOfLatestToast()));
	}
}
