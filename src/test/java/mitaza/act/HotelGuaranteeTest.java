/*
 * Saves a card with DBCredit, then books through the BookingFlow helpers with a 21:00 arrival, so
 * submitting opens HotelGuarantee. The test checks the amount and the condition, the refusal when
 * no card is chosen, picking the card in CreditList, and that HotelOrderConfirm receives the card.
 */
package mitaza.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import mitaza.db.DBCredit;
import mitaza.entity.Credit;

public class HotelGuaranteeTest extends BookingFlow {
	@Test
	public void theGuaranteeShowsTheTotalAndTheConditionAndGoesOnWithAPickedCard() {
		Credit card = new Credit();
		card.bank = "中国银行";
		card.bankNum = "6222020200112233";
		card.validityYear = "2031";
		card.validityMonth = "1";
		card.people = "张三";
		new DBCredit(app).saveToCredit(card);
		HotelOrder order = bookWestLake();
		fill(order, "王五");
		// 21:00 is after the 20:00 named in the condition, so the order needs a guarantee.
		arrive(order, 21, 0);
		click(order, R.id.btn_submit);
		HotelGuarantee guarantee = opened(order, HotelGuarantee.class);
		assertEquals("￥298.50", text(guarantee, R.id.txt_price));
		assertEquals("20:00以后到店或预订3间及以上须信用卡担保首晚房费", text(guarantee, R.id.txt_condition));
		click(guarantee, R.id.btn_submit);
		// Without a chosen card, submitting only shows a toast and opens nothing.
		assertEquals("请选择信用卡", toast());

		click(guarantee, R.id.lin_credit);
		CreditList list = opened(guarantee, CreditList.class);
		((ListView) list.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		// Hands the list's pick back to the guarantee screen, which then shows the card's details.
		finishTo(guarantee, list);
		assertEquals(View.VISIBLE, guarantee.findViewById(R.id.lin_bank).getVisibility());
		assertEquals("张三", text(guarantee, R.id.txt_name));
		assertEquals("中国银行", text(guarantee, R.id.txt_bank));
		// Only the ending of the shown number is checked.
		assertTrue(text(guarantee, R.id.txt_bank_num).endsWith("2233"));
		click(guarantee, R.id.btn_submit);
		HotelOrderConfirm confirm = opened(guarantee, HotelOrderConfirm.class);
		Intent handed = confirm.getIntent();
		assertEquals("6222020200112233", ((Credit) handed.getParcelableExtra("credit")).bankNum);
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.lin_yidaoservice).getVisibility());
	}
}
