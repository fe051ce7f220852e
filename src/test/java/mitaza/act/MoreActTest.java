/*
 * Checks the "more" screen's entries. Feedback is posted with its text and phone number, stored by
 * the test server, confirmed by a toast, and closes its screen. "About" shows the version. "Share"
 * builds an SMS intent with a recommendation body. "Help" reopens the guide, which on the back key
 * closes without starting anything and leaves the "more" screen open.
 */
package mitaza.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import mitaza.AppTest;

public class MoreActTest extends AppTest {
	@Test
	public void feedbackIsSentStoredAndClosesTheScreen() {
		MoreAct more = start(MoreAct.class, null);
		more.findViewById(R.id.inc_more_feedback).performClick();
		FeedBack feedback = next(more, FeedBack.class);
		((EditText) feedback.findViewById(R.id.content)).setText("房间图片 & 价格不一致？");
		((EditText) feedback.findViewById(R.id.phonenum)).setText("13800000000");
		feedback.findViewById(R.id.inc_more_feedback).findViewById(R.id.btn_right).performClick();
		waitFor(feedback::isFinishing);
		assertEquals("您的反馈意见已经提交成功", ShadowToast.getTextOfLatestToast());
		// Exactly one record is expected, so a screen that posts twice fails here as well as one
		// that never posts.
		assertEquals(1, server.feedback.size());
		assertEquals("房间图片 & 价格不一致？", server.feedback.get(0).get("content"));
		assertEquals("13800000000", server.feedback.get(0).get("mobile"));
	}

	@Test
	public void aboutShowsTheVersionShareComposesTheSmsAndHelpClosesBackToMore() {
		MoreAct more = start(MoreAct.class, null);
		more.findViewById(R.id.inc_more_about).performClick();
		About about = next(more, About.class);
		assertEquals("1.0", text(about.getWindow().getDecorView(), R.id.txt_v));

		more.findViewById(R.id.inc_more_share).performClick();
		Intent share = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, share.getAction());
		// "smsto:" with no number leaves the recipient for the user to pick, and only the start of
		// the body is checked.
		assertEquals("smsto:", share.getDataString());
		assertTrue(share.getStringExtra("sms_body").startsWith("我推荐您下载《酒店汇》"));

		// The guide is opened with the help flag set to false, so the back-key behaviour is
		// checked in that state. commit writes synchronously, so the flag is stored before the
		// click.
		app.getSharedPreferences("Help", Context.MODE_PRIVATE).edit().putBoolean("isShow", false).commit();
		more.findViewById(R.id.inc_more_help).performClick();
		NewUserGuideAct guide = next(more, NewUserGuideAct.class);
		guide.onBackPressed();
		assertTrue(guide.isFinishing());
		// Nothing was started on back, so the guide simply closes and leaves "more" as the visible
		// screen.
		assertNull(shadowOf(guide).getNextStartedActivity());
		assertFalse(more.isFinishing());
	}
}
