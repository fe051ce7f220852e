/*
 * Books a car transfer alongside a hotel order, in the two places it can be started. From the
 * order confirmation, a ticked car is posted together with the order. From the success screen, a
 * car is booked on its own and leads to its own success page. The shared booking-flow steps build
 * a West Lake booking up to the confirmation, and assertCar checks the single car record the test
 * server kept.
 */
package mitaza.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;

public class YidaoServiceTest extends BookingFlow {
	private static final String AGREEMENT = "易到用车为您提供酒店接送服务：司机将按您预留的手机号联系您，费用按实际里程和时长结算，预订后可随时取消。";

	@Test
	public void aCarTickedOnTheConfirmationIsPostedWithTheOrderInTheChosenType() {
		// The booking is filled with "王五" as the guest. The car form, however, starts with "张三"
		// and a phone number, so those prefilled values come from another part of the booking.
		HotelOrderConfirm confirm = confirmed();
		click(confirm, R.id.lin_yidao);
		YidaoService yidao = opened(confirm, YidaoService.class);
		waitFor(() -> AGREEMENT.equals(text(yidao, R.id.txt_yidao_content)));
		assertEquals("张三", text(yidao, R.id.edit_concact));
		assertEquals("13800000000", text(yidao, R.id.edit_phone));
		assertEquals("西湖大酒店", text(yidao, R.id.txt_hotelname));
		((RadioButton) yidao.findViewById(R.id.radioBtn_hotel_2)).setChecked(true);
		click(yidao, R.id.btn_submit);
		finishTo(confirm, yidao);
		// Returning from a submitted car form ticks the confirmation's car checkbox, and
		// submitting the order then posts the car with it.
		assertTrue(((CheckBox) confirm.findViewById(R.id.chexkbox)).isChecked());
		click(confirm, R.id.btn_submit);
		HotelOrderSuc suc = opened(confirm, HotelOrderSuc.class);
		waitFor(() -> suc.findViewById(R.id.lin_yidao_suc).getVisibility() == View.VISIBLE);
		assertEquals(1, server.orders.size());
		// Exactly one order and one car are stored, so the car went out once with the order and
		// not as a second request.
		assertCar("2", "张三", "13800000000");
	}

	@Test
	public void aCarBookedFromTheSuccessScreenShowsItsSuccessPageAndTheSuccessScreenShowsIt() {
		HotelOrderConfirm confirm = confirmed();
		click(confirm, R.id.btn_submit);
		HotelOrderSuc suc = opened(confirm, HotelOrderSuc.class);
		click(suc, R.id.lin_yidao);
		YidaoService first = opened(suc, YidaoService.class);
		waitFor(() -> AGREEMENT.equals(text(first, R.id.txt_yidao_content)));
		// The first form is closed without submitting, so it must leave no car record behind. This
		// is checked by the single record asserted later.
		close(first);
		click(suc, R.id.lin_yidao);
		YidaoService yidao = opened(suc, YidaoService.class);
		waitFor(() -> AGREEMENT.equals(text(yidao, R.id.txt_yidao_content)));
		((RadioButton) yidao.findViewById(R.id.radioBtn_hotel_1)).setChecked(true);
		((TextView) yidao.findViewById(R.id.edit_concact)).setText("李四");
		((TextView) yidao.findViewById(R.id.edit_phone)).setText("13900000000");
		click(yidao, R.id.btn_submit);
		YidaoSubSuc done = opened(yidao, YidaoSubSuc.class);
		// Booking from the success page shows its car confirmation and hides the link to book
		// another car.
		assertEquals(View.VISIBLE, suc.findViewById(R.id.lin_yidao_suc).getVisibility());
		assertEquals(View.GONE, suc.findViewById(R.id.lin_yidaoservice).getVisibility());
		// The car record carries the edited contact name and phone, not the prefilled ones.
		assertCar("1", "李四", "13900000000");
		click(done, R.id.btn_sure);
		opened(done, HotelHomeAct.class);
	}

	/**
	 * Fills the booking with a guest and submits it, returning the confirmation screen the submit
	 * opened.
	 */
	private HotelOrderConfirm confirmed() {
		HotelOrder order = bookWestLake();
		fill(order, "王五");
		click(order, R.id.btn_submit);
		return opened(order, HotelOrderConfirm.class);
	}

	private void assertCar(String type, String name, String phone) {
		assertEquals(1, server.cars.size());
		Map<String, String> car = server.cars.get(0);
		assertEquals("u10001", car.get("username"));
		assertEquals(phone, car.get("cellphone"));
		assertEquals(type, car.get("type"));
		// ext is a JSON string holding the contact name and the hotel's name and address joined by
		// "-".
		assertEquals("{\"name\":\"" + name + "\",\"hotel\":\"西湖大酒店-西湖区之江路10号\"}", car.get("ext"));
	}
}
