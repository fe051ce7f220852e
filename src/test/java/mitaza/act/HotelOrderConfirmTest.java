/*
 * Follows a booking from the order form through the confirm screen to the success screen, then
 * checks what the server stored. The first test rebuilds the stored map as order XML and reads it
 * back with OrderXmlParser, so the saved fields must be in the form that parser expects. The
 * second test shows that a city without the car service hides that row, and that the server
 * rejects a card whose month is 0 before any order is stored.
 */
package mitaza.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import mitaza.entity.Credit;
import mitaza.entity.Orders;
import mitaza.xmlParsing.OrderXmlParser;

public class HotelOrderConfirmTest extends BookingFlow {
	@Test
	public void theConfirmedOrderIsStoredForThePersonalCentreAndTheSuccessScreenOffersTheCar() {
		HotelOrder order = bookWestLake();
		fill(order, "王五");
		click(order, R.id.btn_submit);
		HotelOrderConfirm confirm = opened(order, HotelOrderConfirm.class);
		assertEquals("西湖大酒店", content(confirm, R.id.order_hotel_name));
		assertEquals("18:00~21:00", content(confirm, R.id.order_checktime));
		assertEquals("王五", content(confirm, R.id.order_people));
		// West Lake's city offers the car service, so both screens show its row, and the success
		// screen does not yet show the booked-car state.
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.lin_yidaoservice).getVisibility());
		click(confirm, R.id.btn_submit);
		HotelOrderSuc suc = opened(confirm, HotelOrderSuc.class);
		assertEquals(View.VISIBLE, suc.findViewById(R.id.lin_yidaoservice).getVisibility());
		assertEquals(View.GONE, suc.findViewById(R.id.lin_yidao_suc).getVisibility());

		assertEquals(1, server.orders.size());
		Map<String, String> stored = server.orders.get(0);
		assertEquals("u10001", stored.get("username"));
		StringBuilder listed = new StringBuilder("<orders><order>");
		// Each stored key becomes an element of the same name inside a single order element.
		stored.forEach((key, value) -> listed.append('<').append(key).append('>').append(value).append("</").append(key).append('>'));
		List<Orders> orders = new OrderXmlParser().getOrderList(new ByteArrayInputStream(listed.append("</order></orders>").toString().getBytes(StandardCharsets.UTF_8)));
		Orders kept = orders.get(0);
		// guestList holds the in-house guest 王五 filled in on the form, while guest is the contact
		// 张三. No card was involved, so isHasVouchRule is 0.
		String[] got = {kept.hotel.hotelName, kept.hotel.addressDes, kept.room.roomStyle, kept.checkinDate, kept.checkoutDate, kept.inTime,
				kept.totalPrice, kept.roomCount + "", kept.guestList.get(0).guestName, kept.guest.guestName, kept.guest.guestPhone, kept.isHasVouchRule + ""};
		String[] wanted = {"西湖大酒店", "西湖区之江路10号", "豪华大床房", "2030-09-01", "2030-09-03", "18:00~21:00", "298.50", "1", "王五", "张三",
				"13800000000", "0"};
		for (int i = 0; i < wanted.length; i++) {
			assertEquals(wanted[i], got[i]);
		}
	}

	@Test
	public void aCityWithoutCarsHidesTheCarRowAndTheServerChecksTheCardsMonth() {
		// A one-night booking at hotel 1027 in 南京, a city where the car row stays hidden.
		HotelOrder order = book("1027", "南京饭店", "南京市中心之江路10号", "南京", "2030-09-01", "2030-09-02");
		fill(order, "王五");
		click(order, R.id.btn_submit);
		HotelOrderConfirm confirm = opened(order, HotelOrderConfirm.class);
		assertEquals(View.GONE, confirm.findViewById(R.id.lin_yidaoservice).getVisibility());

		Credit card = new Credit();
		card.bankNum = "6222020200112233";
		card.validityYear = "2031";
		card.validityMonth = "0";
		// A fresh confirm screen, started from the same intent plus a credit extra, submits the
		// order as guaranteed by that card.
		HotelOrderConfirm guaranteed = start(HotelOrderConfirm.class, new Intent(confirm.getIntent()).putExtra("credit", card));
		click(guaranteed, R.id.btn_submit);
		// Month "0" is refused with the card-validity toast, no next screen opens and the server
		// stores nothing.
		waitFor(() -> "信用卡有效期有误".equals(toast()));
		assertNull(shadowOf(guaranteed).peekNextStartedActivity());
		assertEquals(0, server.orders.size());
		card.validityMonth = "12";
		guaranteed = start(HotelOrderConfirm.class, new Intent(confirm.getIntent()).putExtra("credit", card));
		click(guaranteed, R.id.btn_submit);
		opened(guaranteed, HotelOrderSuc.class);
		assertEquals("1", server.orders.get(0).get("isHasVouchRule"));
		// With month 12 the order is stored as guaranteed, and the card is kept as its last four
		// digits followed by month/year.
		assertEquals("2233 12/2031", server.orders.get(0).get("creditCard"));
	}
}
