/*
 * Tests the Contact screen in its two uses, with contacts kept on the server. With type 1 it is a
 * contact centre that adds, edits and deletes entries through a dialog. The stored result is
 * checked by asking the server for the user's contact list as XML. Without type it is a picker:
 * tapping a row finishes with RESULT_OK and the guest's name and phone. The save and fillIn
 * helpers open the add or edit dialog, set both fields and press the positive button.
 */
package mitaza.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

public class ContactTest extends BookingFlow {
	@Test
	public void theCentreAddsEditsAndDeletesContactsThatTheServerKeepsAndTheFormPicksThem() throws Exception {
		home();
		Contact centre = start(Contact.class, new Intent(app, Contact.class).putExtra("type", 1));
		ListView list = centre.findViewById(R.id.listview);
		// Waiting for the empty message first ensures the initial load has finished before any
		// dialog opens.
		waitFor(() -> "暂时没有联系人信息".equals(text(centre, R.id.txt_reservation)));

		// An empty name is refused with a toast and the dialog stays open, so fillIn can reuse the
		// same dialog for the retry.
		AlertDialog add = save(centre, null, "", "");
		assertEquals("姓名不为空", toast());
		assertTrue(add.isShowing());
		fillIn(add, "李四", "13900000000");
		waitFor(() -> "添加联系人成功".equals(toast()) && list.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, list.getVisibility());
		// Adding the same name and phone again is refused and the dialog stays showing.
		assertTrue(save(centre, null, "李四", "13900000000").isShowing());
		assertEquals("已存在该联系人", toast());
		// A contact with an empty phone is accepted, taking the list to two rows.
		save(centre, null, "王五", "");
		waitFor(() -> list.getAdapter().getCount() == 2);

		// Editing row 0 changes 李四's phone; the long press below targets row 1, 王五, for deletion.
		save(centre, 0, "李四", "13700000000");
		waitFor(() -> "修改成功".equals(toast()));
		longPress(list, 1);
		AlertDialog delete = dialog();
		assertEquals("是否删除联系人？", shadowOf(delete).getMessage().toString());
		delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "删除成功".equals(toast()) && list.getAdapter().getCount() == 1);
		// Reading the server's XML checks what was stored, not only what the list shows.
		String kept = ask("/hotel/user/getContactList.html?username=u10001");
		assertTrue(kept, kept.contains("<contactman>李四</contactman><mobile>13700000000</mobile>"));
		assertFalse(kept, kept.contains("王五"));

		close(centre);
		Contact picker = start(Contact.class, new Intent(app, Contact.class));
		ListView pick = picker.findViewById(R.id.listview);
		waitFor(() -> pick.getAdapter().getCount() == 1);
		pick.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("李四", shadowOf(picker).getResultIntent().getStringExtra("guestName"));
		assertEquals("13700000000", shadowOf(picker).getResultIntent().getStringExtra("guestPhone"));
	}

	/** Opens the add dialog (row null) or the edit dialog of the row, fills it and saves; returns the dialog. */
	private static AlertDialog save(Contact centre, Integer row, String name, String phone) {
		if (row == null) {
			// The add button is the right button of the included header bar.
			centre.findViewById(R.id.inc_special_more).findViewById(R.id.btn_right).performClick();
		} else {
			((ListView) centre.findViewById(R.id.listview)).performItemClick(null, row, row);
		}
		AlertDialog dialog = dialog();
		fillIn(dialog, name, phone);
		return dialog;
	}

	private static void fillIn(AlertDialog dialog, String name, String phone) {
		((EditText) dialog.findViewById(R.id.edit_name)).setText(name);
		((EditText) dialog.findViewById(R.id.edit_phone)).setText(phone);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A condition that is always true still passes through waitFor once after the positive
		// button is pressed.
		waitFor(() -> true);
	}

	@Test
	public void aContactNameOrPhoneWithASpaceOrAnAmpersandIsAddedAndEditedWhole() throws Exception {
		home();
		Contact centre = start(Contact.class, new Intent(app, Contact.class).putExtra("type", 1));
		ListView list = centre.findViewById(R.id.listview);
		waitFor(() -> "暂时没有联系人信息".equals(text(centre, R.id.txt_reservation)));
		save(centre, null, "Anna Lee", "139 0000 0000");
		waitFor(() -> "添加联系人成功".equals(toast()) && list.getAdapter().getCount() == 1);
		// The ampersand must reach the server whole: the stored XML holds it escaped as &amp;, and
		// the spaces in the phone are kept.
		save(centre, 0, "Anna & Lee", "139 0000 0000");
		waitFor(() -> "修改成功".equals(toast()));
		String kept = ask("/hotel/user/getContactList.html?username=u10001");
		assertTrue(kept, kept.contains("<contactman>Anna &amp; Lee</contactman><mobile>139 0000 0000</mobile>"));
	}
}
