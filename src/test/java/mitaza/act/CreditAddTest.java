/*
 * Tests the saved bank cards kept in DBCredit. CreditList with type 1 lists the cards, and its
 * right button opens CreditAdd. CreditAdd checks its fields one at a time on save, naming the
 * first missing or bad one in a toast. A saved card reopens in CreditAdd for editing, and a long
 * press asks to delete it. The second test seeds a card expiring this month and checks that its
 * month is marked in the validity dialog.
 */
package mitaza.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import mitaza.db.DBCredit;
import mitaza.entity.Credit;

public class CreditAddTest extends BookingFlow {
	@Test
	public void theCentreAddsEditsAndDeletesSavedCardsAfterCreditAddsChecks() {
		// The validity dialog is expected to open on the year of next month; pressing right moves
		// one year on and cell 0 is January. So if now is December, next month is January of next
		// year, and the picked value is January of the year after that.
		Calendar firstOffered = Calendar.getInstance();
		firstOffered.add(Calendar.MONTH, 1);
		String year = String.valueOf(firstOffered.get(Calendar.YEAR) + 1);
		CreditList list = start(CreditList.class, new Intent(app, CreditList.class).putExtra("type", 1));
		ListView rows = list.findViewById(R.id.listview);
		assertEquals(View.VISIBLE, list.findViewById(R.id.txt_prompt).getVisibility());
		list.findViewById(R.id.inc_credit_list).findViewById(R.id.btn_right).performClick();
		CreditAdd add = opened(list, CreditAdd.class);
		// Each step holds the toast expected after pressing save; steps with more entries first
		// type their text into the named row. Because each save reports only the next problem, the
		// order of the steps is fixed: a short card number, then a missing date, and so on.
		String[][] steps = {{"请输入卡号"}, {"请输入有效的银行卡号！", "inc_credit_num", "6222 0202"},
				{"请选择有效期", "inc_credit_num", "6222020200112233"}, {"请输入持卡人姓名"},
				{"请输入证件号码", "inc_credit_people", "张三"}, {"保存成功", "inc_credit_certnum", "E1234567"}};
		for (String[] step : steps) {
			if (step.length > 1) {
				type(add, step[1], step[2]);
			} else if (step[0].equals("请输入持卡人姓名")) {
				click(add, R.id.inc_credit_date);
				ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
				((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview_calender)).performItemClick(null, 0, 0);
				assertEquals(year + "年1月", content(add, R.id.inc_credit_date));
				click(add, R.id.inc_credit_bank);
				shadowOf(dialog()).clickOnItem(1);
				click(add, R.id.inc_credit_cert);
				shadowOf(dialog()).clickOnItem(1);
				((EditText) add.findViewById(R.id.edit_num)).setText("123");
			}
			add.findViewById(R.id.inc_credit_add).findViewById(R.id.btn_right).performClick();
			assertEquals(step[0], toast());
		}
		finishTo(list, add);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(View.GONE, list.findViewById(R.id.txt_prompt).getVisibility());
		Credit card = new DBCredit(app).getCreditList().get(0);
		// Stored fields are compared in the same order as wanted, with bankId and typeId joined as
		// one string.
		String[] stored = {card.bank, card.bankNum, card.validityYear, card.validityMonth, card.verificationCode, card.documentType,
				card.people, card.typeNum, card.bankId + "," + card.typeId};
		String[] wanted = {"中国建设银行", "6222020200112233", year, "1", "123", "护照", "张三", "E1234567", "1,1"};
		for (int i = 0; i < wanted.length; i++) {
			assertEquals(wanted[i], stored[i]);
		}

		rows.performItemClick(null, 0, 0);
		CreditAdd edit = opened(list, CreditAdd.class);
		assertEquals(year + "年1月", content(edit, R.id.inc_credit_date));
		assertEquals("中国建设银行", content(edit, R.id.inc_credit_bank));
		// Pressing left from the saved year back to the current year and picking cell 0 chooses
		// January of this year. The assertions below expect this choice to be refused and the
		// saved year to remain.
		click(edit, R.id.inc_credit_date);
		for (int shown = Integer.parseInt(year); shown > Calendar.getInstance().get(Calendar.YEAR); shown--) {
			ShadowDialog.getLatestDialog().findViewById(R.id.left).performClick();
		}
		((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview_calender)).performItemClick(null, 0, 0);
		// The dialog stays open after the refused pick, so it is dismissed by hand before the
		// holder is changed.
		ShadowDialog.getLatestDialog().dismiss();
		type(edit, "inc_credit_people", "李四");
		edit.findViewById(R.id.inc_credit_add).findViewById(R.id.btn_right).performClick();
		assertEquals("编辑成功", toast());
		finishTo(list, edit);
		List<Credit> cards = new DBCredit(app).getCreditList();
		assertEquals(1, cards.size());
		// Editing keeps the same row id rather than adding a second card.
		assertEquals(card.id, cards.get(0).id);
		assertEquals("李四", cards.get(0).people);
		assertEquals("a past month refused in the dialog is not saved", year, cards.get(0).validityYear);
		assertEquals("1", cards.get(0).validityMonth);

		// The long press needs a laid-out child row, so the test waits for one.
		waitFor(() -> rows.getChildCount() == 1);
		longPress(rows, 0);
		// A long press starts no screen; it only raises the delete dialog.
		assertNull(shadowOf(list).peekNextStartedActivity());
		AlertDialog delete = dialog();
		assertEquals("是否删除信息卡信息?", shadowOf(delete).getMessage().toString());
		delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertEquals(0, new DBCredit(app).getCreditList().size());
		assertEquals(0, rows.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.findViewById(R.id.txt_prompt).getVisibility());
		assertFalse(list.isFinishing());
	}

	private static void type(CreditAdd screen, String row, String text) {
		// The row include's id is resolved from its name at runtime, and its txt_content field is
		// the EditText that is set.
		int id = screen.getResources().getIdentifier(row, "id", screen.getPackageName());
		((EditText) screen.findViewById(id).findViewById(R.id.txt_content)).setText(text);
	}

	@Test
	public void aCardExpiringThisMonthHasThatMonthPickedInTheValidityDialog() {
		Calendar now = Calendar.getInstance();
		Credit card = new Credit();
		card.bank = "中国工商银行";
		card.bankNum = "6222020200112233";
		card.validityYear = String.valueOf(now.get(Calendar.YEAR));
		// Calendar months start at 0, so the stored month is 1-based while the adapter position
		// below uses the 0-based value.
		card.validityMonth = String.valueOf(now.get(Calendar.MONTH) + 1);
		card.verificationCode = "123";
		card.documentType = "身份证";
		card.people = "张三";
		card.typeNum = "E1234567";
		new DBCredit(app).saveToCredit(card);
		CreditList list = start(CreditList.class, new Intent(app, CreditList.class).putExtra("type", 1));
		((ListView) list.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		CreditAdd edit = opened(list, CreditAdd.class);
		click(edit, R.id.inc_credit_date);
		GridView months = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview_calender);
		TextView month = months.getAdapter().getView(now.get(Calendar.MONTH), null, months).findViewById(R.id.calendar_day);
		// The current month's cell is drawn in white, the colour checked for the month already
		// chosen.
		assertEquals(edit.getResources().getColor(R.color.white), month.getCurrentTextColor());
	}
}
