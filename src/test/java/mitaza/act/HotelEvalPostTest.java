/*
 * Tests HotelEvalPost. fill() types the title and content, submit() presses the title bar's right
 * button, and the picture comes from the gallery or the camera through the popup on img_pic. Each
 * test checks what lands in server.reviews; one also returns to HotelDetail and sees the new
 * review listed first.
 */
package mitaza.act;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import mitaza.AppTest;
import mitaza.entity.HotelEval;
import mitaza.res.SResources;

public class HotelEvalPostTest extends AppTest {
	private HotelEvalPost post;

	private void fill(String title, String content) {
		((TextView) post.findViewById(R.id.edit_title)).setText(title);
		((TextView) post.findViewById(R.id.edit_good)).setText(content);
	}

	private void submit() {
		post.findViewById(R.id.inc_hotel_eval).findViewById(R.id.btn_right).performClick();
	}

	private static byte[] read(String url) throws Exception {
		// Reads the whole response body. This serves both to fetch a picture from the image
		// service and to read back a stored review's imageId.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Picks a picture file (one the image service draws) through the gallery, as the picker answers. */
	private byte[] pickFromGallery() throws Exception {
		// Real picture bytes are fetched so the upload is a valid image and can be compared byte
		// for byte with what the server stores.
		byte[] png = read(SResources.HOST_NAME + "/hotel/image/getimage.html?id=1_7");
		File file = File.createTempFile("pick", ".png");
		Files.write(file.toPath(), png);
		post.findViewById(R.id.img_pic).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.addimg_useralbum).performClick();
		Intent pick = shadowOf(post).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT + " image/*", pick.getAction() + " " + pick.getType());
		// Answers the picker with RESULT_OK and a file Uri, as a gallery would.
		shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		return png;
	}

	private Map<String, String> lastReview() {
		// The newest stored review is the last entry.
		return server.reviews.get(server.reviews.size() - 1);
	}

	@Test
	public void aReviewWithAPictureIsSentStoredAndShownWhenTheDetailReturns() throws Exception {
		login();
		ActivityController<HotelDetail> screen = Robolectric.buildActivity(HotelDetail.class, HotelDetailTest.intent(server, "1007")).setup();
		HotelDetail detail = screen.get();
		detail.findViewById(R.id.btn_detail_comment).performClick();
		waitFor(() -> HotelDetailTest.reviews(detail) == 10);
		detail.findViewById(R.id.btn_eval).performClick();
		post = next(detail, HotelEvalPost.class);
		fill("湖边 晚上很安静", "房间宽敞&湖景漂亮");
		int[] bars = {R.id.ratingbar1, R.id.ratingbar2, R.id.ratingbar3, R.id.ratingbar4};
		for (int i = 0; i < bars.length; i++) {
			((RatingBar) post.findViewById(bars[i])).setRating(4 - i);
		}
		byte[] png = pickFromGallery();
		submit();
		waitFor(post::isFinishing);
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		Map<String, String> stored = lastReview();
		assertEquals("1007 u10001 湖边 晚上很安静 房间宽敞&湖景漂亮 4.0", stored.get("hotelId") + " " + stored.get("username") + " "
				+ stored.get("title") + " " + stored.get("content") + " " + stored.get("score"));
		assertArrayEquals(png, read(stored.get("imageId")));

		// Pausing and resuming the detail makes it fetch its reviews again, now with the new one
		// first.
		screen.pause().resume();
		ListView reviews = detail.findViewById(R.id.listview_score);
		waitFor(() -> HotelDetailTest.reviews(detail) > 0 && "湖边 晚上很安静".equals(((HotelEval) reviews.getAdapter().getItem(0)).evalTitle));
		assertEquals(stored.get("imageId"), ((HotelEval) reviews.getAdapter().getItem(0)).picPath);
	}

	@Test
	public void aMissingShortOrLongTitleOrContentIsRefusedAndAReviewWithoutAPictureIsSent() {
		login();
		post = start(HotelEvalPost.class, new Intent().putExtra("hotelId", "1007"));
		int stored = server.reviews.size();
		// Each row gives a title, a content and the toast expected. The title is checked before
		// the content, and two or 21 characters are refused in both fields.
		String[][] refused = {{"", "", "请输入点评标题"}, {"西湖", "", "标题内容不能少于4个字"}, {"很".repeat(21), "", "标题内容不能多于20个"},
				{"湖景很美", "", "请输入点评内容"}, {"湖景很美", "很好", "点评内容不能少于4个字"}, {"湖景很美", "好".repeat(21), "点评内容不能多于20个"}};
		for (String[] form : refused) {
			fill(form[0], form[1]);
			submit();
			assertEquals(form[2], ShadowToast.getTextOfLatestToast());
		}
		// Lets any queued work run before checking that nothing was stored and that the screen
		// stays open.
		waitFor(() -> true);
		assertEquals(stored, server.reviews.size());
		assertFalse(post.isFinishing());

		// Twenty characters is accepted, so the upper limit includes 20.
		fill("湖景很美", "好".repeat(20));
		submit();
		waitFor(post::isFinishing);
		// No picture was picked, so no imageId is stored and the lookup yields null.
		assertEquals("湖景很美 " + "好".repeat(20) + " null", lastReview().get("title") + " " + lastReview().get("content") + " "
				+ lastReview().get("imageId"));
	}

	@Test
	public void aCancelledCameraShotKeepsThePictureChosenBefore() throws Exception {
		login();
		// Storage is reported as mounted so that the take-photo path runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		post = start(HotelEvalPost.class, new Intent().putExtra("hotelId", "1007"));
		byte[] png = pickFromGallery();
		post.findViewById(R.id.img_pic).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.addimg_takephoto).performClick();
		Intent shot = shadowOf(post).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// The capture request names an output target for the shot.
		assertNotNull(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// A cancelled shot comes back with no data; the picture picked earlier must still be the
		// one uploaded.
		shadowOf(post).receiveResult(shot, Activity.RESULT_CANCELED, null);
		fill("湖景很美", "早餐丰富");
		submit();
		waitFor(post::isFinishing);
		assertArrayEquals(png, read(lastReview().get("imageId")));
	}
}
