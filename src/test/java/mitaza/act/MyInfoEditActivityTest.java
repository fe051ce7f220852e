/*
 * Covers editing the user profile and the avatar. The profile screen, reached from the personal
 * centre, shows the logged-in user and keeps it across recreation. Its edit screen rejects an
 * email address without "@" and leaves the stored profile unchanged. A valid save stores the
 * fields, closes the editor and shows them when the profile resumes. The avatar can come from an
 * album picture or a camera photo, and either way it is shown and uploaded byte for byte.
 */
package mitaza.act;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import mitaza.AppTest;
import mitaza.entity.UserInfo;

public class MyInfoEditActivityTest extends AppTest {
	@Test
	public void theProfileShowsTheUserAndASaveChecksTheMailStoresTheFieldsAndShowsThemOnReturn() {
		login();
		MyCenterAct center = start(MyCenterAct.class, null);
		center.findViewById(R.id.inc_center_myinfo).performClick();
		ActivityController<MyInformationActivity> profile = Robolectric.buildActivity(MyInformationActivity.class,
				shadowOf(center).getNextStartedActivity()).setup();
		MyInformationActivity info = profile.get();
		assertEquals("u10001", text(info, R.id.txt_account));
		assertEquals("旅客10001", text(info, R.id.txt_nickname));
		assertEquals("保密", text(info, R.id.txt_gender));
		assertEquals("杭州", text(info, R.id.txt_hometown));
		// Recreating the activity rebuilds it as a rotation would, so the user must be shown again
		// after the screen is rebuilt.
		profile.recreate();
		info = profile.get();
		assertEquals("a turned screen still shows the user", "u10001", text(info, R.id.txt_account));

		info.findViewById(R.id.inc_my_info).findViewById(R.id.btn_right).performClick();
		// The profile is paused while the editor is in front, so its later resume is where the
		// saved values must appear.
		profile.pause();
		ActivityController<MyInfoEditActivity> controller = Robolectric.buildActivity(MyInfoEditActivity.class,
				shadowOf(info).getNextStartedActivity()).setup();
		MyInfoEditActivity edit = controller.get();
		assertTrue(((RadioButton) edit.findViewById(R.id.radioBtn_secrecy)).isChecked());
		((EditText) edit.findViewById(R.id.edit_nickname)).setText("小明 & 朋友");
		((RadioButton) edit.findViewById(R.id.radioBtn_GG)).setChecked(true);
		((EditText) edit.findViewById(R.id.edit_mail)).setText("xiaoming.example.com");
		edit.findViewById(R.id.inc_my_infoedit).findViewById(R.id.btn_right).performClick();
		assertEquals("请输入正确的电子邮件地址", ShadowToast.getTextOfLatestToast());
		// Nothing reached the server, because the stored email read back through a new login is
		// still empty.
		assertEquals("", login().email);

		// The pause and resume cycle lets the same editor save again with its form kept, instead
		// of opening a fresh one.
		controller.pause().resume();
		((EditText) edit.findViewById(R.id.edit_mail)).setText("xiaoming@example.com");
		edit.findViewById(R.id.inc_my_infoedit).findViewById(R.id.btn_right).performClick();
		waitFor(edit::isFinishing);
		assertEquals("用户资料修改成功", ShadowToast.getTextOfLatestToast());
		profile.resume();
		// The nickname contains an ampersand, so a match here and in the stored user shows it
		// survived encoding both ways.
		assertEquals("小明 & 朋友", text(info, R.id.txt_nickname));
		assertEquals("男", text(info, R.id.txt_gender));
		assertEquals("xiaoming@example.com", text(info, R.id.txt_mail));
		UserInfo stored = login();
		assertEquals("小明 & 朋友", stored.nickname);
		assertEquals("xiaoming@example.com", stored.email);
	}

	@Test
	public void anAlbumPictureOrAPhotoIsShownAndUploadedAsTheAvatar() throws Exception {
		login();
		start(MyCenterAct.class, null);
		MyInfoEditActivity edit = start(MyInfoEditActivity.class, null);
		ImageView avatar = edit.findViewById(R.id.img_avatar);
		File file = new File(edit.getFilesDir(), "album.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The arrays are parallel: pass 0 picks from the album (Uri result, GET_CONTENT) and pass
		// 1 takes a photo (bitmap "data" extra, IMAGE_CAPTURE).
		int[] buttons = {R.id.btn_more2, R.id.btn_more1};
		Intent[] results = {new Intent().setData(Uri.fromFile(file)),
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))};
		ByteArrayOutputStream photo = new ByteArrayOutputStream();
		((Bitmap) results[1].getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, photo);
		byte[][] pictures = {Files.readAllBytes(file.toPath()), photo.toByteArray()};
		String[] actions = {Intent.ACTION_GET_CONTENT, MediaStore.ACTION_IMAGE_CAPTURE};
		for (int i = 0; i < 2; i++) {
			// Clearing the image first means a non-null drawable after the result proves this pass
			// set it.
			avatar.setImageDrawable(null);
			edit.findViewById(R.id.lin_avatar).performClick();
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			popup.getContentView().findViewById(buttons[i]).performClick();
			assertFalse(popup.isShowing());
			ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
			assertEquals(actions[i], picker.intent.getAction());
			// The toast is reset before the result arrives, so the wait below only accepts the
			// upload toast from this pass.
			ShadowToast.reset();
			shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, results[i]);
			assertNotNull(avatar.getDrawable());
			waitFor(() -> "用户头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
			// The avatar address is read from the app's user, so a match shows the address was
			// updated and the uploaded bytes are stored unchanged.
			try (InputStream in = new URL(app.getUserInfo().avatar.picUrl).openStream()) {
				assertArrayEquals(pictures[i], in.readAllBytes());
			}
		}
	}
}
