/*
 * Tests HotelDetail. intent() builds, from the server's hotel table, the extras the results list
 * hands on. The tests check the room list and booking, a change of checkout date, the intro's
 * picture viewer, paging through reviews, map centring, favourites and the home button. They also
 * open the screen with only a hotel id, which leaves it to load the rest itself.
 */
package mitaza.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import mitaza.AppTest;
import mitaza.entity.DateInfo;
import mitaza.entity.Hotel;
import mitaza.entity.HotelEval;
import mitaza.entity.Room;
import mitaza.server.Server;
import mitaza.tools.UiUtils;

public class HotelDetailTest extends AppTest {
	/** What the results list hands on for a row of its search for today and tomorrow in 杭州. */
	static Intent intent(Server server, String id) {
		// Reads the hotel row by column position: 1 is the id, 2 the name, 5 the price, 6 and 7
		// the coordinates, 9 the address and 10 the score. get() throws when no row has the id.
		String[] row = server.data.all("hotel").stream().filter(h -> h[1].equals(id)).findFirst().get();
		Hotel hotel = new Hotel();
		hotel.hotelId = id;
		hotel.hotelName = row[2];
		hotel.price = row[5];
		hotel.latitude = row[6];
		hotel.longitude = row[7];
		hotel.addressDes = row[9];
		hotel.hotelScore = row[10];
		hotel.city = "杭州";
		return new Intent().putExtra("hotel", hotel).putExtra("cityName", "杭州").putExtra("inDate", UiUtils.getCurDate())
				.putExtra("outDate", UiUtils.getDateAfter(1));
	}

	/** The reviews shown, without the list's footer. */
	static int reviews(HotelDetail detail) {
		ListView list = detail.findViewById(R.id.listview_score);
		// The adapter's count includes the footer, so it is taken off. Before the reviews load
		// there is no adapter, and the result is 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void roomsForTheDatesTheIntroWithPicturesReviewsMapFavouriteAndHome() {
		login();
		String today = UiUtils.getCurDate(), tomorrow = UiUtils.getDateAfter(1);
		// An existing order for "豪华套房" on these dates makes that room show as full (isfull 1), so
		// tapping it below starts nothing.
		server.orders.add(Map.of("hotelId", "1007", "roomType", "豪华套房", "inDate", today + "T18:00",
				"outDate", tomorrow, "roomCount", "1", "orderStatus", "新订单"));
		HotelDetail detail = start(HotelDetail.class, intent(server, "1007"));
		ListView rooms = detail.findViewById(R.id.listview_room);
		waitFor(() -> rooms.getAdapter().getCount() == 3);
		assertEquals("用户评分：3.5", text(detail.findViewById(R.id.txt_score)));
		assertEquals("豪华套房", ((Room) rooms.getAdapter().getItem(2)).roomStyle);
		assertEquals(1, ((Room) rooms.getAdapter().getItem(2)).isfull);
		rooms.performItemClick(null, 2, 2);
		assertNull(shadowOf(detail).getNextStartedActivity());
		rooms.performItemClick(null, 0, 0);
		Intent booking = shadowOf(detail).getNextStartedActivity();
		assertEquals(HotelOrder.class.getName(), booking.getComponent().getClassName());
		Room room = booking.getParcelableExtra("room");
		// For one night, price and total are both 298. After the checkout moves to the day after
		// tomorrow, the total becomes 596, that is 2 × 298.
		assertEquals("标准间 298 298", room.roomStyle + " " + room.price + " " + room.totalPrice);
		assertEquals(today + " " + tomorrow + " 1007 西湖大酒店 西湖区之江路10号 杭州", booking.getStringExtra("inDate") + " "
				+ booking.getStringExtra("outDate") + " " + booking.getStringExtra("hotelId") + " " + booking.getStringExtra("hotelname")
				+ " " + booking.getStringExtra("hotelAddress") + " " + booking.getStringExtra("city"));

		detail.findViewById(R.id.btn_changedate).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((RadioButton) dialog.findViewById(R.id.radioBtn_out)).setChecked(true);
		DateInfo out = new DateInfo(2, 1);
		((DatePicker) dialog.findViewById(R.id.data_picker)).updateDate(out.getYear(), out.getMonth() - 1, out.getDay());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits for the count and the new total together, because the room list is refilled after
		// the date changes.
		waitFor(() -> rooms.getAdapter().getCount() == 3 && "596".equals(((Room) rooms.getAdapter().getItem(0)).totalPrice));
		assertTrue(text(detail.findViewById(R.id.txt_checkout)).startsWith(UiUtils.getDateAfter(2)));

		detail.findViewById(R.id.btn_detail_intro).performClick();
		LinearLayout intro = detail.findViewById(R.id.lin_intro);
		Gallery gallery = detail.findViewById(R.id.gallery);
		waitFor(() -> intro.getChildCount() == 6 && gallery.getAdapter().getCount() == 4);
		assertEquals("酒店地址 西湖区之江路10号", text(intro.getChildAt(0).findViewById(R.id.txt_hoteltitle)) + " "
				+ text(intro.getChildAt(0).findViewById(R.id.txt_intro)));
		// The viewer numbers pictures from 1, so position 1 shows "2/4". Right moves one picture
		// on and left moves one back.
		gallery.performItemClick(gallery, 1, 1);
		View viewer = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("2/4", text(viewer.findViewById(R.id.txt_count)));
		viewer.findViewById(R.id.btn_right).performClick();
		assertEquals("3/4", text(viewer.findViewById(R.id.txt_count)));
		viewer.findViewById(R.id.btn_left).performClick();
		assertEquals("2/4", text(viewer.findViewById(R.id.txt_count)));

		detail.findViewById(R.id.btn_detail_comment).performClick();
		waitFor(() -> reviews(detail) == 10);
		ListAdapter shown = ((ListView) detail.findViewById(R.id.listview_score)).getAdapter();
		assertEquals("总体满意", ((HotelEval) shown.getItem(0)).evalTitle);

		detail.findViewById(R.id.btn_detail_map).performClick();
		MapView map = detail.findViewById(R.id.map_detail);
		waitFor(() -> map.getWidth() > 0);
		assertEquals(1, map.getOverlays().size());
		// Exactly one overlay is expected, and the map's centre pixel must be the projection of
		// the hotel's point after offSetToAdd.
		assertEquals(new Point(map.getWidth() / 2, map.getHeight() / 2),
				map.getProjection().toPixels(UiUtils.offSetToAdd(new GeoPoint(30262100, 120147100)), null));

		detail.findViewById(R.id.btn_coll).performClick();
		// Two taps give two toasts, the latest reading "收藏成功", yet the server holds a single
		// favourite.
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		detail.findViewById(R.id.btn_coll).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals("[{favorId=1, hotelId=1007, name=西湖大酒店, username=u10001}]", server.favourites.toString());

		detail.findViewById(R.id.inc_hotel_detail).findViewById(R.id.btn_right).performClick();
		assertEquals(HotelHomeAct.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aHotelIdAloneShowsTheMapAndBooksARoom() {
		login();
		// Only the id is given, yet rooms, the map overlay and the booking extras still come
		// through.
		HotelDetail detail = start(HotelDetail.class, new Intent().putExtra("hotelId", "1007"));
		ListView rooms = detail.findViewById(R.id.listview_room);
		waitFor(() -> rooms.getAdapter().getCount() == 3);
		detail.findViewById(R.id.btn_detail_map).performClick();
		assertEquals(1, ((MapView) detail.findViewById(R.id.map_detail)).getOverlays().size());
		rooms.performItemClick(null, 0, 0);
		Intent booking = shadowOf(detail).getNextStartedActivity();
		assertEquals(HotelOrder.class.getName(), booking.getComponent().getClassName());
		assertEquals("1007 标准间", booking.getStringExtra("hotelId") + " " + booking.<Room>getParcelableExtra("room").roomStyle);
	}

	@Test
	public void moreReviewsAsksForThoseBeforeTheLastShownUntilNoneAreLeft() {
		login();
		HotelDetail detail = start(HotelDetail.class, intent(server, "1007"));
		detail.findViewById(R.id.btn_detail_comment).performClick();
		waitFor(() -> reviews(detail) == 10);
		ListAdapter shown = ((ListView) detail.findViewById(R.id.listview_score)).getAdapter();
		// The last adapter position is the footer view itself. Clicking it asks for more reviews.
		View footer = shown.getView(shown.getCount() - 1, null, null);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		waitFor(() -> reviews(detail) == 12);
		// The second page holds the two older reviews, ids 2 and 1 in descending order. The
		// captured adapter is still the one shown after the reload.
		assertEquals("2 1", ((HotelEval) shown.getItem(10)).commentId + " " + ((HotelEval) shown.getItem(11)).commentId);
		footer.performClick();
		// When no older reviews remain, the footer hides and the count stays at 12.
		waitFor(() -> footer.getVisibility() == View.GONE);
		assertEquals(12, reviews(detail));
	}
}
