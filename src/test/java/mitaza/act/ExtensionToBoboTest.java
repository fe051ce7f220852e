/*
 * Tests the business directory ExtensionToBobo and the details screen ExtensionBusinessInfo
 * against the server, reusing DownloadTest's helpers for service intents and saved files. Row 0 of
 * the directory list is a header with partner-app links, and later rows hold businesses two to a
 * row, then an ad row. directory and flight open these screens from MoreAct. The dial, SMS and
 * share actions are checked through the activities they start. assertRedirect checks that outside
 * links go through the server's redirect page.
 */
package mitaza.act;

import static mitaza.act.DownloadTest.downloaded;
import static mitaza.act.DownloadTest.header;
import static mitaza.act.DownloadTest.runService;
import static mitaza.act.DownloadTest.serverFile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import mitaza.res.SResources;
import mitaza.service.DownloadService;

public class ExtensionToBoboTest extends mitaza.AppTest {
	@Test
	public void theDirectoryShowsBusinessesTwoARowAndItsAdAndItsLinksFetchThePartnerApps() throws Exception {
		ExtensionToBobo bobo = directory();
		ListView list = bobo.findViewById(R.id.listview);
		// Four rows: the header, one pair, a lone business and the ad row.
		assertEquals(4, list.getAdapter().getCount());
		View pair = list.getAdapter().getView(1, null, list);
		assertEquals("航空订票", text(pair, R.id.txt_name1));
		assertEquals("4008100001", text(pair, R.id.txt_phone1));
		assertEquals(View.VISIBLE, pair.findViewById(R.id.img_app1).getVisibility());
		assertEquals("出租车叫车", text(pair, R.id.txt_name2));
		assertEquals(View.GONE, pair.findViewById(R.id.img_app2).getVisibility());
		View single = list.getAdapter().getView(2, null, list);
		assertEquals("汽车租赁", text(single, R.id.txt_name1));
		// A lone business fills the left half; the right half is INVISIBLE rather than GONE, so it
		// keeps its space in the row.
		assertEquals(View.INVISIBLE, single.findViewById(R.id.lin_business2).getVisibility());

		View adRow = list.getAdapter().getView(3, null, list);
		ImageView ad = adRow.findViewById(R.id.img_ad);
		// The ad row hides the business layout and shows an image that loads later, so its height
		// of 40 is waited for.
		assertEquals(View.GONE, adRow.findViewById(R.id.lin).getVisibility());
		assertEquals(View.VISIBLE, ad.getVisibility());
		waitFor(() -> ((BitmapDrawable) ad.getDrawable()).getBitmap().getHeight() == 40);
		ad.performClick();
		assertRedirect(bobo, "http://localhost:8080/hotel/common/ad.html?id=1&ttid=");

		header(bobo).findViewById(R.id.lin_morebobo).performClick();
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(SResources.HOST_NAME + "/hotel/common/download/bobo.apk", download.getStringExtra("url"));
		// Only the started intent is read here; the service is not run, so nothing is downloaded.
		assertTrue(download.getBooleanExtra("isHome", false));

		// The pair view built earlier still works: its second business opens the details screen of
		// 出租车叫车.
		pair.findViewById(R.id.lin_business2).performClick();
		ExtensionBusinessInfo info = next(bobo, ExtensionBusinessInfo.class);
		assertEquals("出租车叫车", text(info.findViewById(R.id.inc_extension_info), R.id.txt_title));
	}

	@Test
	public void aBusinessShowsItsDetailsDialsTextsSharesOpensItsLinksAndDownloadsItsClientApp() throws Exception {
		ExtensionBusinessInfo info = flight();
		assertEquals("航空订票", text(info.findViewById(R.id.inc_extension_info), R.id.txt_title));
		assertEquals("国内机票预订，出票快捷", text(info.getWindow().getDecorView(), R.id.txt_intro));
		assertEquals("机票低至三折", text(info.getWindow().getDecorView(), R.id.txt_ad));
		assertEquals("下载航空订票客户端", text(info.getWindow().getDecorView(), R.id.txt_client));
		ImageView icon = info.findViewById(R.id.img_icon);
		// The icon is replaced once its image arrives, so both its type and its height are waited
		// for.
		waitFor(() -> icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap().getHeight() == 40);

		info.findViewById(R.id.btn_phone).performClick();
		// The phone popup lists two numbers; the first dials 4008100001 directly with ACTION_CALL.
		ViewGroup phones = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lin_phone);
		assertEquals(2, phones.getChildCount());
		phones.getChildAt(0).findViewById(R.id.btn_phone).performClick();
		Intent call = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008100001", call.getDataString());

		info.findViewById(R.id.btn_sms).performClick();
		ViewGroup sms = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lin_sms);
		sms.getChildAt(0).findViewById(R.id.btn_phone).performClick();
		// The SMS popup's first entry prepares a message to its number with the booking text
		// already filled in.
		assertSms(info, "smsto:1065810001", "订票 北京 上海");
		info.findViewById(R.id.btn_share).performClick();
		// Sharing sends an SMS with no recipient; the body joins the name, both numbers and a
		// closing tag.
		assertSms(info, "smsto:", "航空订票,订票电话:4008100001退改签:4008100002【波波 旅行电话导航】");

		icon.performClick();
		assertRedirect(info, "http://localhost:8080/hotel/common/business.html?id=11&ttid=");

		info.findViewById(R.id.txt_client).performClick();
		DownloadService service = runService(null);
		waitFor(() -> "已添加至下载列表，请到更多—下载中心查看".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> downloaded("flight.apk").exists());
		assertArrayEquals(serverFile("flight.apk"), Files.readAllBytes(downloaded("flight.apk").toPath()));
		// The download is recorded under the link text, not the file name.
		assertEquals("下载航空订票客户端", new mitaza.db.DBDownloaded(app).getDownloadedList().get(0).clientName);
	}

	@Test
	public void aClientAppAskedForAgainOffersToInstallAndAMissingFileDownloadsAgain() throws Exception {
		ExtensionBusinessInfo info = flight();
		info.findViewById(R.id.txt_client).performClick();
		DownloadService service = runService(null);
		waitFor(() -> downloaded("flight.apk").exists());

		// Asking for an app that is already downloaded offers to install it instead of downloading
		// again.
		info.findViewById(R.id.txt_client).performClick();
		runService(service);
		AlertDialog install = latestDialog("该文件已下载成功,是否需要安装");
		install.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
		Intent open = shadowOf(info).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", open.getType());
		assertEquals(downloaded("flight.apk").getPath(), open.getData().getPath());

		// With the file deleted, the install offer still appears, but accepting it leads to the
		// missing-file dialog, whose confirm starts a new download.
		assertTrue(downloaded("flight.apk").delete());
		info.findViewById(R.id.txt_client).performClick();
		runService(service);
		latestDialog("该文件已下载成功,是否需要安装").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog missing = latestDialog("该文件不存在，请从新下载");
		missing.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		runService(service);
		waitFor(() -> downloaded("flight.apk").exists());
	}

	private ExtensionToBobo directory() {
		MoreAct more = start(MoreAct.class, null);
		more.findViewById(R.id.inc_more_phone).performClick();
		return next(more, ExtensionToBobo.class);
	}

	private ExtensionBusinessInfo flight() {
		ExtensionToBobo bobo = directory();
		ListView list = bobo.findViewById(R.id.listview);
		list.getAdapter().getView(1, null, list).findViewById(R.id.lin_business1).performClick();
		return next(bobo, ExtensionBusinessInfo.class);
	}

	private static AlertDialog latestDialog(String message) {
		// Both showing and message are checked, because the latest dialog may still be an earlier
		// one.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void assertSms(Activity from, String to, String body) {
		Intent sms = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(to, sms.getDataString());
		assertEquals(body, sms.getStringExtra("sms_body"));
	}

	/** The link opens in the browser through the redirect URL, which the server answers with the page. */
	private static void assertRedirect(Activity from, String page) throws Exception {
		Intent view = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		String url = view.getDataString();
		assertTrue(url, url.startsWith(SResources.HOST_NAME + "/hotel/common/redirect.html?url=" + URLEncoder.encode(page, "UTF-8")));
		HttpURLConnection redirect = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so the 302 status and its Location header can be read.
		redirect.setInstanceFollowRedirects(false);
		assertEquals(302, redirect.getResponseCode());
		assertTrue(redirect.getHeaderField("Location").startsWith(page));
	}
}
