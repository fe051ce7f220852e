/*
 * Checks the order form's field checks in the order they fire, its contact picker, the guest rows
 * that follow the room count, the arrival window and the server's answer on whether a card
 * guarantee is needed. That answer decides whether submitting opens HotelGuarantee or
 * HotelOrderConfirm. The window is the arrival time plus three hours and wraps past midnight; its
 * default start is read from SResources.MHOUR and MMINUTE.
 */
package mitaza.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;

import mitaza.entity.Hotel;
import mitaza.entity.Orders;
import mitaza.entity.Room;
import mitaza.entity.VouchInfo;
import mitaza.functionEngine.HotelEngine;
import mitaza.res.SResources;

public class HotelOrderTest extends BookingFlow {
	@Test
	public void theFormChecksItsRowsPicksContactsAndAsksTheServerWhetherACardIsNeeded() throws Exception {
		// A saved contact gives the contact picker a first row to choose.
		savedContact("李四", "13900000000");
		HotelOrder order = bookWestLake();
		assertEquals("18:00~21:00", label(order, R.id.order_times));
		// The empty form first fails on the contact name, then on the phone, then on the guest
		// name.
		click(order, R.id.btn_submit);
		assertEquals("请输入联系人姓名", toast());

		click(order, R.id.order_guest_name);
		pickFirstContact(order);
		assertEquals("李四", label(order, R.id.order_guest_name));
		assertEquals("13900000000", label(order, R.id.order_mobile));
		type(order, R.id.order_mobile, "");
		click(order, R.id.btn_submit);
		assertEquals("请输入联系电话", toast());
		type(order, R.id.order_mobile, "13900000000");
		click(order, R.id.btn_submit);
		assertEquals("请输入入住人姓名", toast());

		ViewGroup guests = order.findViewById(R.id.lin_other_guest_group);
		// Three rooms give three guest rows; with only one filled in, the room-count toast
		// appears.
		rooms(order, 3);
		assertEquals(3, guests.getChildCount());
		type(order, R.id.lin_other_guest_group, 0, "王五");
		click(order, R.id.btn_submit);
		assertEquals("入住人数必须与房间数一致，请继续输入", toast());
		rooms(order, 2);
		assertEquals(2, guests.getChildCount());
		guests.getChildAt(1).performClick();
		pickFirstContact(order);
		assertEquals("李四", label(guests.getChildAt(1)));

		// Arriving at 21:30 gives a window ending at 0:30. The server asks for a card, so
		// submitting opens HotelGuarantee with the order, the vouch description and the car flag.
		arrive(order, 21, 30);
		assertEquals("21:30~0:30", label(order, R.id.order_times));
		click(order, R.id.btn_submit);
		HotelGuarantee guarantee = opened(order, HotelGuarantee.class);
		Orders sent = guarantee.getIntent().getParcelableExtra("order");
		assertEquals("王五", sent.guestList.get(0).guestName);
		assertEquals("李四", sent.guestList.get(1).guestName);
		assertEquals(2, sent.roomCount);
		assertEquals("21:30~0:30", sent.inTime);
		assertEquals("20:00以后到店或预订3间及以上须信用卡担保首晚房费",
				((VouchInfo) guarantee.getIntent().getParcelableExtra("vouchInfo")).description);
		assertTrue(guarantee.getIntent().getBooleanExtra("isShowYidaoService", false));

		// At 9:05 no card is needed, so the same form goes straight to the confirm screen.
		arrive(order, 9, 5);
		click(order, R.id.btn_submit);
		HotelOrderConfirm confirm = opened(order, HotelOrderConfirm.class);
		assertEquals("9:05~12:05", ((Orders) confirm.getIntent().getParcelableExtra("order")).inTime);
		// A new form started from the same intent shows the contact from the last submission
		// again.
		HotelOrder again = start(HotelOrder.class, order.getIntent());
		assertEquals("李四", label(again, R.id.order_guest_name));
		assertEquals("13900000000", label(again, R.id.order_mobile));
	}

	@Test
	public void theArrivalWindowWrapsPastMidnight() {
		HotelOrder order = bookWestLake();
		arrive(order, 21, 0);
		assertEquals("21:00~0:00", label(order, R.id.order_times));
		// These statics set the default arrival time of a newly started form: 22:05 plus three
		// hours is 1:05.
		SResources.MHOUR = 22;
		SResources.MMINUTE = 5;
		assertEquals("22:05~1:05", label(start(HotelOrder.class, order.getIntent()), R.id.order_times));
	}

	@Test
	public void aLateArrivalAsksForACardGuaranteeOfTheFirstNight() {
		HotelOrder screen = bookWestLake();
		HotelEngine engine = new HotelEngine(screen);
		// The counter sits in an array so the anonymous handler can increment it.
		int[] replies = {0};
		// A handler on the main looper lets waitFor run the reply on the test thread.
		engine.setObserver("hotelIsVouch", new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				replies[0]++;
			}
		});
		Orders order = new Orders();
		order.hotel = new Hotel();
		order.hotel.hotelId = "1008";
		order.room = new Room();
		order.room.roomTypeId = "1";
		order.checkinDate = "2030-09-30";
		order.checkoutDate = "2030-10-02";
		// An arrival at 20:00 is inside the described rule (20:00 or later), so one room still
		// needs a guarantee.
		order.inTime = "20:00~23:00";
		order.roomCount = 1;
		engine.getVouchInfo(screen, order);
		waitFor(() -> replies[0] > 0);
		assertEquals(1, engine.vouch.isVouch);
		assertEquals("20:00以后到店或预订3间及以上须信用卡担保首晚房费", engine.vouch.description);
	}

	/**
	 * Opens the contact picker, waits for its list, takes the first row and returns to the order
	 * form.
	 */
	private void pickFirstContact(HotelOrder order) {
		Contact contact = opened(order, Contact.class);
		ListView list = contact.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() > 0);
		list.performItemClick(null, 0, 0);
		finishTo(order, contact);
	}

	/**
	 * Reads the secondlabel text inside one guest row.
	 */
	private static String label(android.view.View row) {
		return ((android.widget.TextView) row.findViewById(R.id.secondlabel)).getText().toString();
	}
}
