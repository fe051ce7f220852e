/*
 * Exercises the shared personal-centre list in its order, favourites, review and cash-back modes
 * against records seeded in the test server. The helpers build the seed records, open a list from
 * its centre row, render single rows through the adapter, and confirm dialogs. The list pages by
 * ten, with a "more" footer row counted in the adapter. A change made on a detail screen must come
 * back to the list through the activity result. Server records are filtered by user name, so each
 * test also seeds a record for another user that must never appear.
 */
package mitaza.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import mitaza.AppTest;
import mitaza.entity.Hotel;
import mitaza.res.SResources;

public class MyCenterListTest extends AppTest {
	/**
	 * Builds a record from alternating key and value arguments. An odd number of arguments throws
	 * when the last key has no value, and a repeated key keeps its last value.
	 */
	private static Map<String, String> record(String... keysAndValues) {
		Map<String, String> record = new HashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			record.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return record;
	}

	/**
	 * All order fields are fixed except user, id, price, checkout date and state. Dates use the
	 * "T" separator, which the detail screen is expected to trim; for example,
	 * "2024-05-03T00:00:00" is shown as "2024-05-03".
	 */
	private static Map<String, String> order(String user, String id, String price, String outDate, String state) {
		return record("username", user, "orderId", id, "orderStatus", state, "bookTime", "2024-04-20 10:00", "inDate",
				"2024-05-01T00:00:00", "outDate", outDate + "T00:00:00", "inTime", "2024-05-01T18:00", "hotelId", "1007",
				"hotelName", "西湖大酒店", "hotelAddress", "西湖区之江路10号", "roomType", "标准间", "ratePlanName", "含早",
				"roomCount", "2", "orderPrice", price, "isDef", "0", "isHasVouchRule", "1", "lastCanelTime", "2024-05-01T18:00",
				"guests", "<guest><name>张三</name><mobile>138</mobile></guest><guest><name>李四</name><mobile>139</mobile></guest>",
				"contact", "<name>王五</name><phone>137</phone>");
	}

	/** Opens a row of the personal centre and builds the list it starts. */
	private ActivityController<MyCenterList> open(int row) {
		MyCenterAct center = start(MyCenterAct.class, null);
		center.findViewById(row).performClick();
		// The centre only starts the list, so the list is built from the intent the row click
		// queued. setup runs it through create, start and resume.
		return Robolectric.buildActivity(MyCenterList.class, shadowOf(center).getNextStartedActivity()).setup();
	}

	private static View row(ListView list, int position) {
		// Passing null as the recycled view makes the adapter inflate a fresh row, so this
		// reflects the adapter's current data, not a view already on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the button click posted before the caller checks
		// anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitForDialog(String message) {
		// The dialog message is a CharSequence that may be styled text, so it is converted to a
		// String before it is compared with equals.
		waitFor(() -> message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	@Test
	public void ordersPageOnMoreUntilTheEndAndACancelShowsInTheRowAfterTheBackKey() {
		String user = login().username;
		MyCenterList none = open(R.id.inc_center_order).get();
		// With no orders seeded, the list screen shows its empty text instead of rows.
		waitFor(() -> none.findViewById(R.id.txt_reservation).getVisibility() == View.VISIBLE);
		assertEquals("暂时还未预订酒店哦~", text(none, R.id.txt_reservation));

		for (int i = 1; i <= 12; i++) {
			server.orders.add(order(user, "A" + i, "358.6", "2024-05-03", "已确认"));
		}
		server.orders.add(order("someone", "B1", "100", "2024-05-03", "已确认"));
		ActivityController<MyCenterList> controller = open(R.id.inc_center_order);
		MyCenterList screen = controller.get();
		ListView list = screen.findViewById(R.id.listview);
		// Twelve orders belong to the user and one belongs to someone else, so the first page
		// holds 10 orders plus the footer row, which makes 11.
		waitFor(() -> list.getAdapter().getCount() == 11);
		View footer = row(list, 10);
		assertEquals(View.VISIBLE, footer.getVisibility());
		assertEquals("更多订单", text(footer, R.id.txt_morename));
		assertEquals("西湖大酒店", text(row(list, 0), R.id.txt_order_title));

		list.performItemClick(row(list, 0), 0, 0);
		ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
		// The list is paused while the detail screen is in front, as on a device, so the later
		// resume is where it must pick up the result.
		controller.pause();
		MyOrderInfo info = Robolectric.buildActivity(MyOrderInfo.class, opened.intent).setup().pause().resume().get();
		int[] rows = {R.id.order_num, R.id.order_status, R.id.order_date, R.id.order_price, R.id.order_pay,
				R.id.order_hotel_name, R.id.order_hotel_address, R.id.order_checkin, R.id.order_checkout, R.id.order_checktime,
				R.id.order_roomstyle, R.id.order_roomcount, R.id.order_lastCanelTime, R.id.order_people, R.id.order_contact,
				R.id.order_phone};
		// This array is parallel to rows. For example, price "358.6" is shown as "￥358", the
		// check-in time "2024-05-01T18:00" as "18:00", room type and rate plan are joined with
		// "-", two rooms as "2间", and the two guest names are joined with ";".
		String[] shown = {"A1", "已确认", "2024-04-20 10:00", "￥358", "前台自付", "西湖大酒店", "西湖区之江路10号", "2024-05-01",
				"2024-05-03", "18:00", "标准间-含早", "2间", "2024-05-01 18:00", "张三;李四", "王五", "137"};
		for (int i = 0; i < rows.length; i++) {
			assertEquals(shown[i], text(info.findViewById(rows[i]), R.id.txt_content));
		}

		info.findViewById(R.id.btn_cancel).performClick();
		// The first confirm accepts the cancel question. The second dismisses the success dialog
		// once it has appeared.
		confirm();
		waitForDialog("订单取消成功");
		confirm();
		assertEquals("已取消", text(info.findViewById(R.id.order_status), R.id.txt_content));
		assertEquals(View.GONE, info.findViewById(R.id.btn_cancel).getVisibility());
		assertEquals("已取消", server.orders.get(0).get("orderStatus"));
		info.onBackPressed();
		assertTrue(info.isFinishing());
		// The result is delivered before the list resumes, matching Android's order of
		// onActivityResult before onResume, so the row must already show the new state.
		shadowOf(screen).receiveResult(opened.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		controller.resume();
		assertEquals("已取消", text(row(list, 0), R.id.txt_status));

		footer.performClick();
		// The second page adds orders 11 and 12, so the count becomes 12 orders plus the footer,
		// which makes 13, and position 11 is order A12.
		waitFor(() -> list.getAdapter().getCount() == 13);
		assertEquals("A12", ((mitaza.entity.Orders) list.getAdapter().getItem(11)).orderId);
		footer.performClick();
		// A further "more" finds nothing new, so the footer is removed and the count drops to the
		// 12 orders alone.
		waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals(12, list.getAdapter().getCount());

		MyCenterList again = open(R.id.inc_center_order).get();
		ListView fetched = again.findViewById(R.id.listview);
		waitFor(() -> fetched.getAdapter().getCount() == 11);
		fetched.performItemClick(row(fetched, 0), 0, 0);
		// This newly fetched list reads the order's state from the server, so a hidden cancel
		// button shows the cancel was stored there and not only in the earlier screen.
		MyOrderInfo cancelled = start(MyOrderInfo.class, shadowOf(again).getNextStartedActivityForResult().intent);
		assertEquals("a cancelled order offers no second cancel", View.GONE, cancelled.findViewById(R.id.btn_cancel).getVisibility());
	}

	@Test
	public void aCancelTheServerRefusesKeepsTheStateAndShowsItsMessage() {
		String user = login().username;
		server.orders.add(order(user, "A1", "300", "2024-05-03", "已确认"));
		MyCenterList screen = open(R.id.inc_center_order).get();
		ListView list = screen.findViewById(R.id.listview);
		// The count includes the footer row, so one order gives 2.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.performItemClick(row(list, 0), 0, 0);
		MyOrderInfo info = start(MyOrderInfo.class, shadowOf(screen).getNextStartedActivityForResult().intent);
		// The order is cancelled on the server behind the open detail screen, so the app's cancel
		// request is refused.
		server.orders.get(0).put("orderStatus", "已取消");
		info.findViewById(R.id.btn_cancel).performClick();
		confirm();
		waitFor(() -> "该订单无法取消".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal must not be reported as success, and the screen keeps the old state and its
		// cancel button.
		assertNotEquals("订单取消成功", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertEquals("已确认", text(info.findViewById(R.id.order_status), R.id.txt_content));
		assertEquals(View.VISIBLE, info.findViewById(R.id.btn_cancel).getVisibility());
	}

	@Test
	public void favouritesPageOpenTheMyHotelSearchDeleteOneClearAllAndReturnAPick() {
		String user = login().username;
		for (int i = 1; i <= 11; i++) {
			server.favourites.add(record("username", user, "favorId", "F" + i, "hotelId", String.valueOf(1000 + i), "name", "酒店" + i));
		}
		server.favourites.add(record("username", "someone", "favorId", "G1", "hotelId", "1001", "name", "别人的"));
		MyCenterList screen = open(R.id.inc_center_collection).get();
		ListView list = screen.findViewById(R.id.listview);
		// Eleven favourites belong to the user, so the first page is 10 plus the footer row. After
		// "more" the count is 11 favourites plus the footer, which makes 12.
		waitFor(() -> list.getAdapter().getCount() == 11);
		View footer = row(list, 10);
		assertEquals("更多收藏", text(footer, R.id.txt_morename));
		footer.performClick();
		waitFor(() -> list.getAdapter().getCount() == 12);

		list.performItemClick(row(list, 0), 0, 0);
		Intent search = shadowOf(screen).getNextStartedActivity();
		assertEquals(HotelHomeAct.class.getName(), search.getComponent().getClassName());
		assertEquals("酒店1", search.getStringExtra("myHotelName"));
		// The search intent is delivered to an already running home screen through newIntent,
		// which must switch it to the "my hotel" tab and fill in the name.
		HotelHomeAct home = Robolectric.buildActivity(HotelHomeAct.class).setup().newIntent(search).get();
		assertEquals("tab_search_myhotel", ((TabHost) home.findViewById(R.id.tabhost)).getCurrentTabTag());
		assertEquals("酒店1", text(home, R.id.txt_myhotel));

		// Long-pressing position 1, hotel 2, deletes it after confirmation. The count drops to 11,
		// hotel 3 moves up to position 1, and the server goes from 12 records to 11.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
		confirm();
		waitFor(() -> list.getAdapter().getCount() == 11);
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals("酒店3", text(row(list, 1), R.id.txt_name));
		assertEquals(11, server.favourites.size());

		// "Clear all" removes only this user's favourites, so the other user's record is the one
		// left on the server.
		screen.findViewById(R.id.inc_order_form).findViewById(R.id.btn_right).performClick();
		confirm();
		waitFor(() -> list.getVisibility() == View.GONE);
		assertEquals("暂时还未收藏酒店哦~", text(screen, R.id.txt_reservation));
		assertEquals(1, server.favourites.size());

		server.favourites.add(record("username", user, "favorId", "F12", "hotelId", "1007", "name", "西湖大酒店"));
		// collType 1 opens the favourites as a picker. Two rows are the one favourite plus the
		// footer, and picking one returns its hotel name with RESULT_OK.
		Activity pick = start(MyCenterList.class, new Intent().putExtra("type", 2).putExtra("collType", 1));
		ListView picks = pick.findViewById(R.id.listview);
		waitFor(() -> picks.getAdapter().getCount() == 2);
		picks.performItemClick(row(picks, 0), 0, 0);
		assertTrue(pick.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		assertEquals("西湖大酒店", shadowOf(pick).getResultIntent().getStringExtra("hotelName"));
	}

	@Test
	public void myReviewsListAndTheirHotelOpensItsDetail() {
		String user = login().username;
		server.reviews.add(record("username", user, "hotelId", "1007", "commentId", "C1", "created", "1714521600",
				"title", "湖景很好", "content", "早餐丰富", "score", "4.5", "imageId", "5"));
		MyCenterList screen = open(R.id.inc_center_eval).get();
		ListView list = screen.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() == 2);
		View row = row(list, 0);
		assertEquals("西湖大酒店", text(row, R.id.txt_hotelName));
		assertEquals("湖景很好", text(row, R.id.txt_title));
		// The review record has no city field, so the location line has to come from elsewhere
		// than the review itself.
		assertEquals("地理位置:杭州", text(row, R.id.txt_location));
		row.findViewById(R.id.lin_hotel).performClick();
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(HotelDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("1007", ((Hotel) detail.getParcelableExtra("hotel")).hotelId);
	}

	@Test
	public void cashBackShowsTheServersAmountsAndOpensItsPageThroughTheRedirect() throws Exception {
		String user = login().username;
		// The three orders differ in checkout date (past or far future) and state (confirmed or
		// cancelled), and the expected totals are checked against all of them.
		server.orders.add(order(user, "A1", "1000", "2020-01-02", "已确认"));
		server.orders.add(order(user, "A2", "400", "2099-01-02", "已确认"));
		server.orders.add(order(user, "A3", "600", "2020-01-02", "已取消"));
		MyCenterList screen = open(R.id.inc_center_refund).get();
		waitFor(() -> screen.findViewById(R.id.btn_refund).getVisibility() == View.VISIBLE);
		assertEquals("总返现:￥70", text(screen, R.id.txt_allrefund));
		assertEquals("可返现:￥50", text(screen, R.id.txt_available));

		screen.findViewById(R.id.btn_refund).performClick();
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		Uri redirect = page.getData();
		assertEquals(SResources.HOST_NAME + "/hotel/common/redirect.html", redirect.toString().split("\\?")[0]);
		// The query after its first four characters is URL-decoded into the inner link. That link
		// must be the refund page for this user followed by further parameters.
		String inner = URLDecoder.decode(redirect.getEncodedQuery().substring(4), "UTF-8");
		assertTrue(inner, inner.startsWith(SResources.LINK_REFUND_TO_WAP + "?username=" + user + "&"));
		// Only the path from "/hotel/" onward is kept and put on the test server's host, so the
		// page is fetched locally and must show the same two amounts as the app.
		try (InputStream in = new URL(SResources.HOST_NAME + inner.substring(inner.indexOf("/hotel/"))).openStream()) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html, html.contains("总返现:￥70") && html.contains("可返现:￥50"));
		}
	}
}
