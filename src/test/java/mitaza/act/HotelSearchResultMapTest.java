/*
 * Checks the results map opened from a 杭州 search of 14 hotels: pins, the bubble that opens a
 * hotel, the buttons that recentre and page, destination search by typed name, history or long
 * press, and clearing back to the city results. The map's private state, such as m_mapLocations
 * and the isEnd flags, is read by reflection. SResources.type_search tells the two modes apart: 1
 * for the city search, 2 for around a destination. Screen points come from the map's projection
 * after the UiUtils offset used for drawing.
 */
package mitaza.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import mitaza.AppTest;
import mitaza.entity.Hotel;
import mitaza.entity.SearchInfo;
import mitaza.res.SResources;
import mitaza.tools.UiUtils;

public class HotelSearchResultMapTest extends AppTest {
	/**
	 * Map screen opened by openMap.
	 */
	private HotelSearchResultMap map;
	/**
	 * Its MapView, used for projections and touch events.
	 */
	private MapView view;

	/** Searches 杭州 (14 hotels) from the home screen and opens the map from the results list. */
	private void openMap() {
		login();
		HotelHomeAct home = start(HotelHomeAct.class, null);
		((TextView) home.findViewById(R.id.txt_city)).setText("杭州");
		home.findViewById(R.id.btn_tab_simple).performClick();
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		HotelSearchResultList list = next(home, HotelSearchResultList.class);
		list.findViewById(R.id.inc_hotel_searchresult).findViewById(R.id.btn_right).performClick();
		map = next(list, HotelSearchResultMap.class);
		view = map.findViewById(R.id.map_view);
	}

	/**
	 * A missing field or a refused access becomes an AssertionError, so the check fails instead of
	 * throwing a checked exception.
	 */
	private Object field(String name) {
		try {
			Field f = HotelSearchResultMap.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(map);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	private List<Hotel> pins() {
		return (List<Hotel>) field("m_mapLocations");
	}

	private Point pixels(GeoPoint point) {
		return view.getProjection().toPixels(point, null);
	}

	private void touch(int action, long down, long at, Point p) {
		// Sends one motion event at the given screen point with no meta keys.
		view.dispatchTouchEvent(MotionEvent.obtain(down, at, action, p.x, p.y, 0));
	}

	private void click(int id) {
		map.findViewById(id).performClick();
	}

	private Intent listButton() {
		// The list button must return to HotelSearchResultList with CLEAR_TOP, and its intent is
		// returned for the caller to check.
		map.findViewById(R.id.inc_hotel_searchresult_map).findViewById(R.id.btn_right).performClick();
		Intent intent = shadowOf(map).getNextStartedActivity();
		assertEquals(HotelSearchResultList.class.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		return intent;
	}

	/** The destination dialog shown after the given one. */
	private static AlertDialog placesDialog(AlertDialog before) {
		// Passing null accepts the first list dialog; passing the earlier one waits for a new one.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void theSearchsHotelsArePinsWhoseBubbleOpensTheDetailAndTheButtonsMoveAndPage() {
		openMap();
		assertEquals(10, pins().size());
		Hotel hotel = pins().get(3);
		long t = SystemClock.uptimeMillis();
		// Scaling degrees by 1E6 and applying offSetToAdd gives the pixel at which the pin is
		// drawn; a down and an up there 50 ms apart are a tap.
		Point at = pixels(UiUtils.offSetToAdd(new GeoPoint((int) (Double.parseDouble(hotel.latitude) * 1E6),
				(int) (Double.parseDouble(hotel.longitude) * 1E6))));
		touch(MotionEvent.ACTION_DOWN, t, t, at);
		touch(MotionEvent.ACTION_UP, t, t + 50, at);
		assertEquals(hotel.hotelName, ((TextView) map.findViewById(R.id.mappop_note)).getText().toString());
		assertEquals(View.VISIBLE, ((View) map.findViewById(R.id.lin_hotel).getParent()).getVisibility());
		click(R.id.mappop_action);
		Intent detail = shadowOf(map).getNextStartedActivity();
		assertEquals(HotelDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(hotel.hotelId, ((Hotel) detail.getParcelableExtra("hotel")).hotelId);

		Point centre = new Point(view.getWidth() / 2, view.getHeight() / 2);
		click(R.id.current_pos);
		// current_pos puts the located city, after offSetToAddWgs, at the map's centre pixel.
		assertEquals(centre, pixels(UiUtils.offSetToAddWgs(new GeoPoint((int) (SResources.LOCATIONCITYLAT * 1E6),
				(int) (SResources.LOCATIONCITYLNG * 1E6)))));

		// Paging adds the remaining 4 hotels, and the next press sets isEnd with no id repeated.
		click(R.id.more_hotel);
		waitFor(() -> pins().size() == 14);
		click(R.id.more_hotel);
		waitFor(() -> (Boolean) field("isEnd"));
		assertEquals(14, pins().stream().map(h -> h.hotelId).distinct().count());
		assertEquals("杭州", ((SearchInfo) listButton().getParcelableExtra("searchInfo")).city);
	}

	@Test
	public void aPickedDestinationSearchesAroundItWithTheSearchsCityAndDatesPagesWithoutRepeatsToTheEndAndClearReturns() {
		openMap();
		click(R.id.edit_searchmap);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		((TextView) popup.getContentView().findViewById(R.id.edit_search)).setText("西湖");
		popup.getContentView().findViewById(R.id.imgbtn_search).performClick();
		// Searching 西湖 offers two places; picking the first sets type_search to 2 and loads 10
		// hotels around it.
		AlertDialog dialog = placesDialog(null);
		ListView places = dialog.getListView();
		assertEquals(2, places.getAdapter().getCount());
		assertEquals("西湖", ((Hotel) places.getAdapter().getItem(0)).addressDes);
		assertEquals("西湖文化广场", ((Hotel) places.getAdapter().getItem(1)).addressDes);
		shadowOf(dialog).clickOnItem(0);
		waitFor(() -> SResources.type_search == 2 && pins().size() == 10);
		click(R.id.destination);
		assertEquals(new Point(view.getWidth() / 2, view.getHeight() / 2), pixels(UiUtils.offSetToAdd(SResources.des_geoPoint)));

		click(R.id.more_hotel);
		waitFor(() -> pins().size() == 14);
		click(R.id.more_hotel);
		waitFor(() -> (Boolean) field("isEnd_des"));
		assertEquals(14, new HashSet<>(pins().stream().map(h -> h.hotelId).collect(Collectors.toList())).size());
		SearchInfo around = listButton().getParcelableExtra("searchInfo");
		// The search around the place keeps the city, takes the place's coordinates, and uses
		// today and tomorrow.
		assertEquals("杭州 30.2590 120.1400 " + UiUtils.getCurDate() + " " + UiUtils.getDateAfter(1),
				around.city + " " + around.lat + " " + around.lon + " " + around.startDate + " " + around.endDate);

		click(R.id.edit_searchmap);
		// The history keeps the earlier search once; tapping it opens the places dialog again,
		// which is then dismissed.
		ListView history = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		assertEquals(1, history.getAdapter().getCount());
		assertEquals("西湖", history.getAdapter().getItem(0));
		history.performItemClick(null, 0, 0);
		placesDialog(dialog).dismiss();
		click(R.id.edit_searchmap);
		popup = shadowOf(app).getLatestPopupWindow();
		((TextView) popup.getContentView().findViewById(R.id.edit_search)).setText("西湖 文化");
		popup.getContentView().findViewById(R.id.imgbtn_search).performClick();
		waitFor(() -> "未找到相关目的地信息".equals(ShadowToast.getTextOfLatestToast()));

		click(R.id.clear_edit);
		// Clearing returns to the city search with its 10 pins and sets the destination point back
		// to 30274100, which is not the picked place's 30.2590.
		assertEquals(1, SResources.type_search);
		assertEquals(10, pins().size());
		assertEquals(30274100, SResources.des_geoPoint.getLatitudeE6());
	}

	@Test
	public void aLongPressSetsTheDestinationAndSearchesAroundIt() {
		openMap();
		Point centre = new Point(view.getWidth() / 2, view.getHeight() / 2);
		// The point under the centre, converted back with offSetToLower, is what the long press
		// should search around.
		GeoPoint pressed = UiUtils.offSetToLower(view.getProjection().fromPixels(centre.x, centre.y));
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, t, centre);
		// Holding the press for one second makes it a long press, with no up event sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> SResources.type_search == 2 && pins().size() == 10);
		SearchInfo around = listButton().getParcelableExtra("searchInfo");
		// The search uses the pressed point's coordinates in degrees, the search's city and a
		// distance of 10.
		assertEquals(pressed.getLatitudeE6() / 1E6 + " " + pressed.getLongitudeE6() / 1E6 + " 杭州 10",
				around.lat + " " + around.lon + " " + around.city + " " + around.distance);
	}
}
