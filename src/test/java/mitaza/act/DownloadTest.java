/*
 * Tests the download centre and DownloadService against the server at SResources.HOST_NAME.
 * Screens start the service by intent, and runService hands the queued intents to one service
 * instance so its state carries across steps. In the Download screen's ExpandableListView, group 0
 * holds downloads in progress or paused and group 1 holds finished ones; count and row read both
 * through the adapter. Files are saved under hotel/download on external storage, with a .dat
 * partial file while unfinished. pausedPartial seeds the database and a partial file to start from
 * a paused state.
 */
package mitaza.act;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import mitaza.AppTest;
import mitaza.adapter.DownloadAdapter;
import mitaza.db.DBDownloaded;
import mitaza.db.DBDownloading;
import mitaza.entity.DownloadedClient;
import mitaza.res.SResources;
import mitaza.service.DownloadService;

public class DownloadTest extends AppTest {
	@Test
	public void partnerAppsDownloadWithProgressPauseContinueOpenAndAreDeleted() throws Exception {
		MoreAct more = start(MoreAct.class, null);
		more.findViewById(R.id.inc_more_download).performClick();
		Download download = next(more, Download.class);
		more.findViewById(R.id.inc_more_phone).performClick();
		ExtensionToBobo bobo = next(more, ExtensionToBobo.class);
		header(bobo).findViewById(R.id.lin_morebobo).performClick();
		// Single-element arrays let the anonymous receiver share the service and record the first
		// progress seen; 0 means none yet.
		DownloadService[] service = {runService(null)};
		int[] shown = {0};
		// Taps the row's button on the first screen update that shows progress, as a user does while it downloads.
		download.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Once shown[0] holds a progress above zero, later broadcasts skip the block, so
				// the pause tap happens only once.
				if (shown[0] == 0 && count(download, 0) == 1 && progress(row(download, 0, 0)) > 0) {
					View row = row(download, 0, 0);
					shown[0] = progress(row);
					assertEquals("bobo.apk", text(row, R.id.txt_name));
					assertEquals("-正在下载", text(row, R.id.txt_status));
					row.findViewById(R.id.btn_status).performClick();
					// The tap queues a service intent, which is handed straight to the running
					// service from inside the receiver so the pause lands mid-download.
					service[0].onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
				}
			}
		}, new IntentFilter("msgDataChanged"));
		waitFor(() -> "已添加至下载列表，请到更多—下载中心查看".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> shown[0] > 0);
		View pausedRow = row(download, 0, 0);
		assertEquals(View.VISIBLE, pausedRow.findViewById(R.id.progressbar_continue).getVisibility());
		assertTrue(((ProgressBar) pausedRow.findViewById(R.id.progressbar_continue)).getProgress() < 100);
		// An unchanged partial-file size after 300 ms shows the download really stopped.
		File temp = downloaded("bobo.apk.dat");
		long paused = temp.length();
		Thread.sleep(300);
		assertEquals(paused, temp.length());

		// The second partner link adds tran.apk, which runs to the end and moves to the finished
		// group.
		header(bobo).findViewById(R.id.lin_moretrans).performClick();
		runService(service[0]);
		waitFor(() -> count(download, 1) == 1);
		assertEquals("文件大小(40.00K)", text(row(download, 1, 0), R.id.txt_info));
		// Tapping a finished row opens the saved file as an Android package for install.
		row(download, 1, 0).findViewById(R.id.btn_status).performClick();
		Intent open = shadowOf(download).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(downloaded("tran.apk")), open.getData());
		assertEquals("application/vnd.android.package-archive", open.getType());

		// Continuing bobo.apk finishes it: the in-progress group empties, the saved bytes match
		// the server's and the partial file is gone.
		row(download, 0, 0).findViewById(R.id.btn_status).performClick();
		runService(service[0]);
		waitFor(() -> count(download, 1) == 2);
		assertEquals(0, count(download, 0));
		assertArrayEquals(serverFile("bobo.apk"), Files.readAllBytes(downloaded("bobo.apk").toPath()));
		assertFalse(temp.exists());

		ExpandableListView list = download.findViewById(R.id.expandList);
		// The long-click listener is called directly with the built row; ticking the checkbox asks
		// for the file to be deleted too.
		list.getOnItemLongClickListener().onItemLongClick(list, row(download, 1, 0), 0, 0);
		AlertDialog one = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) one.findViewById(R.id.chexkbox)).setChecked(true);
		one.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		runService(service[0]);
		waitFor(() -> count(download, 1) == 1);
		assertEquals("tran.apk", text(row(download, 1, 0), R.id.txt_name));
		assertFalse(downloaded("bobo.apk").exists());

		// The right button offers to delete everything; ticking chexkbox_downloaded includes the
		// finished group, emptying it and removing tran.apk.
		download.findViewById(R.id.btn_right).performClick();
		AlertDialog all = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) all.findViewById(R.id.chexkbox_downloaded)).setChecked(true);
		all.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		runService(service[0]);
		waitFor(() -> count(download, 1) == 0);
		assertFalse(downloaded("tran.apk").exists());
	}

	@Test
	public void aPausedPartialFileResumesFromItsEndAndAMissingDownloadedFileMovesBackToDownloading() throws Exception {
		File temp = pausedPartial("tran.apk", 20000);
		Download download = start(Download.class, null);
		// Sizes are shown in kilobytes with two decimals: 20000 / 1024 = 19.53, and 40.00K matches
		// 40960 bytes.
		assertEquals("19.53K/40.00K", text(row(download, 0, 0), R.id.txt_info));
		row(download, 0, 0).findViewById(R.id.btn_status).performClick();
		DownloadService service = runService(null);
		waitFor(() -> count(download, 1) == 1);
		byte[] expected = serverFile("tran.apk");
		// The download resumes at byte 20000: the first 20000 bytes are the seeded zeros and the
		// rest come from the server, so a restart from zero would fail this check.
		Arrays.fill(expected, 0, 20000, (byte) 0);
		assertArrayEquals(expected, Files.readAllBytes(downloaded("tran.apk").toPath()));
		assertFalse(temp.exists());

		assertTrue(downloaded("tran.apk").delete());
		row(download, 1, 0).findViewById(R.id.btn_status).performClick();
		AlertDialog missing = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("该文件不存在，请从新下载", shadowOf(missing).getMessage().toString());
		// Confirming the missing-file dialog moves the entry back to the in-progress list; the
		// database counts are checked right after the service handles it, before it finishes
		// again.
		missing.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		runService(service);
		assertEquals(1, new DBDownloading(app).getDownloadingList().size());
		assertEquals(0, new DBDownloaded(app).getDownloadedList().size());
		waitFor(() -> count(download, 1) == 1);
		assertArrayEquals(serverFile("tran.apk"), Files.readAllBytes(downloaded("tran.apk").toPath()));
	}

	@Test
	public void deletingAPausedDownloadWithItsFileRemovesRowAndPartialFile() throws Exception {
		File temp = pausedPartial("tran.apk", 20000);
		Download download = start(Download.class, null);
		ExpandableListView list = download.findViewById(R.id.expandList);
		list.getOnItemLongClickListener().onItemLongClick(list, row(download, 0, 0), 0, 0);
		AlertDialog one = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) one.findViewById(R.id.chexkbox)).setChecked(true);
		one.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		runService(null);
		waitFor(() -> count(download, 0) == 0);
		assertFalse(temp.exists());
	}

	@Test
	public void aRefusedDownloadShowsFailedAndWritesNoFile() throws Exception {
		Download download = start(Download.class, null);
		// This request is expected to fail; the row shows the failed status and its partial file
		// is never created.
		Intent add = new Intent(app, DownloadService.class).putExtra("url", "/hotel/user/delContact.html?id=none");
		Robolectric.setupService(DownloadService.class).onStartCommand(add, 0, 1);
		waitFor(() -> count(download, 0) == 1 && "-下载失败".equals(text(row(download, 0, 0), R.id.txt_status)));
		assertFalse(new File(new DBDownloading(app).getDownloadingList().get(0).tempFile).exists());
	}

	/** A download paused after its first bytes (zeros here), as DownloadService leaves it in the database. */
	private File pausedPartial(String name, int bytes) throws IOException {
		File temp = downloaded(name + ".dat");
		temp.getParentFile().mkdirs();
		Files.write(temp.toPath(), new byte[bytes]);
		DownloadedClient client = new DownloadedClient();
		client.url = "/hotel/common/download/" + name;
		client.clientName = name;
		// STATUS_CONTINUE with downloadedSize equal to the file length marks the entry as paused
		// at the file's end.
		client.status = DownloadAdapter.STATUS_CONTINUE;
		client.downloadedSize = bytes;
		DBDownloading downloading = new DBDownloading(app);
		downloading.saveToDownloading(client);
		// The file paths and server length are written through an update after the first save,
		// before the screen reads the entry.
		client.tempFile = temp.getPath();
		client.saveFile = downloaded(name).getPath();
		client.fileLength = serverFile(name).length;
		downloading.updateToDownloadingClient(client);
		return temp;
	}

	/** Waits for the screens to start the service, then hands it their intents as the system does, creating it on the first. */
	static DownloadService runService(DownloadService service) {
		// Waits until at least one intent is queued, then drains them all; the service is created
		// on the first intent when null is passed, and the returned instance should be passed back
		// in later calls.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			if (service == null) {
				service = Robolectric.setupService(DownloadService.class);
			}
			service.onStartCommand(intent, 0, 1);
		}
		return service;
	}

	static View header(ExtensionToBobo bobo) {
		ListView list = bobo.findViewById(R.id.listview);
		// The header is built fresh from adapter row 0, and clicks reach its listeners without it
		// being on screen.
		return list.getAdapter().getView(0, null, list);
	}

	static File downloaded(String name) {
		return new File(Environment.getExternalStorageDirectory(), "hotel/download/" + name);
	}

	static byte[] serverFile(String name) throws IOException {
		// The expected bytes are read straight from the server, so comparisons need no stored
		// copy.
		try (InputStream in = new URL(SResources.HOST_NAME + "/hotel/common/download/" + name).openStream()) {
			return in.readAllBytes();
		}
	}

	private static int count(Download download, int group) {
		return ((ExpandableListView) download.findViewById(R.id.expandList)).getExpandableListAdapter().getChildrenCount(group);
	}

	private static View row(Download download, int group, int child) {
		ExpandableListView list = download.findViewById(R.id.expandList);
		// Child views are built from the adapter's current data, not taken from the laid-out list.
		return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
	}

	private static int progress(View row) {
		return ((ProgressBar) row.findViewById(R.id.progressbar_downloading)).getProgress();
	}
}
