/*
 * Background service that keeps a queue of file downloads in two local tables, one for entries
 * still downloading and one for finished ones, and runs at most one transfer at a time. Each start
 * request may change an entry's status, delete entries or add a link, then always tries to start
 * the next waiting entry. A transfer runs on an HttpThread that reports through the handler, which
 * records paths, sizes and progress and, on completion, moves the entry to the finished table.
 * Changes are announced by broadcast.
 */
package mitaza.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.io.File;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import mitaza.adapter.DownloadAdapter;
import mitaza.db.DBDownloaded;
import mitaza.db.DBDownloading;
import mitaza.engine.FileEngine;
import mitaza.engine.HttpThread;
import mitaza.entity.DownloadedClient;
import mitaza.res.SResources;

public class DownloadService extends Service {
	private DBDownloading dbDownloading;
	private DBDownloaded dbDownloaded;
	/**
	 * Entry being transferred, or null when idle; whenever it is non-null, httpThread is the
	 * thread started for it.
	 */
	private DownloadedClient current;
	private HttpThread httpThread;
	/**
	 * Counts connections; each transfer gets the next value, and the handler drops messages whose
	 * what differs, so late messages from a cancelled transfer change nothing.
	 */
	private int command = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		dbDownloading = new DBDownloading(this);
		dbDownloaded = new DBDownloaded(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle b = intent.getExtras();
		if (b != null) {
			if (b.getBoolean("isChangeStatus")) {
				changeStatus(b.getInt("position"), b.getInt("status"), b.getBoolean("isItemDownloading"));
			} else {
				if (b.getBoolean("delete")) {
					delete(b.getInt("groupPos"), b.getString("deleteUrl"), b.getBoolean("isDeleteFile"));
				}
				String url = b.getString("url");
				if (url != null && url.length() > 0) {
					String action = "msgDataChanged";
					if (b.getBoolean("isHome")) {
						action = "isExist";
					}
					addDownload(url, b.getString("clientName"), action);
				}
			}
		}
		// Runs after every command; it returns at once if a transfer is already going.
		startNext();
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (current != null) {
			stopCurrent();
		}
		super.onDestroy();
	}

	private void addDownload(String url, String clientName, String action) {
		// id ends as 0 for a new link, 1 if it is already finished (saveFile is then its stored
		// file), 2 if it is already queued.
		int id = 0;
		String saveFile = null;
		for (DownloadedClient c : dbDownloaded.getDownloadedList()) {
			if (url.equals(c.url)) {
				id = 1;
				saveFile = c.saveFile;
			}
		}
		if (id == 0) {
			for (DownloadedClient c : dbDownloading.getDownloadingList()) {
				if (url.equals(c.url)) {
					id = 2;
				}
			}
		}
		// A new entry is stored as paused; startNext treats paused like downloading, so it is
		// picked up as soon as nothing else runs.
		if (id == 0) {
			DownloadedClient client = new DownloadedClient();
			client.url = url;
			client.clientName = clientName;
			if (clientName == null) {
				client.clientName = FileEngine.getFileName(url, null);
			}
			client.status = DownloadAdapter.STATUS_PAUSE;
			dbDownloading.saveToDownloading(client);
		}
		Intent intent = new Intent(action);
		intent.putExtra("isExists", true);
		intent.putExtra("id", id);
		intent.putExtra("saveFile", saveFile);
		sendBroadcast(intent);
	}

	private void delete(int groupPos, String deleteUrl, boolean isDeleteFile) {
		List<DownloadedClient> list;
		// groupPos 0 means the downloading table, any other value the finished one; a null
		// deleteUrl removes every entry of that table.
		if (groupPos == 0) {
			list = dbDownloading.getDownloadingList();
		} else {
			list = dbDownloaded.getDownloadedList();
		}
		for (DownloadedClient c : list) {
			if (deleteUrl != null && !deleteUrl.equals(c.url)) {
				continue;
			}
			String file = c.saveFile;
			if (groupPos == 0) {
				// A queued entry's running transfer is stopped before its row goes, and its file
				// on disk is the partial temp file rather than the saved one.
				if (current != null && current.url.equals(c.url)) {
					stopCurrent();
				}
				dbDownloading.deleteToDownloading(c);
				file = c.tempFile;
			} else {
				dbDownloaded.deleteToDownloaded(c);
			}
			if (isDeleteFile && file != null) {
				new File(file).delete();
			}
		}
		sendBroadcast(new Intent("msgDataChanged"));
	}

	private void changeStatus(int position, int status, boolean isItemDownloading) {
		List<DownloadedClient> list = dbDownloading.getDownloadingList();
		// position indexes the downloading table as read now; an out-of-range value is ignored
		// without a broadcast.
		if (position < 0 || position >= list.size()) {
			return;
		}
		DownloadedClient client = list.get(position);
		if (isItemDownloading && current != null && httpThread.getUrl().equals(client.url)) {
			stopCurrent();
		}
		client.status = status;
		dbDownloading.updateToDownloading(client);
		sendBroadcast(new Intent("msgDataChanged"));
	}

	private void stopCurrent() {
		httpThread.cancel();
		dbDownloading.updateToDownloadedSize(current);
		current = null;
	}

	private void startNext() {
		if (current != null) {
			return;
		}
		for (DownloadedClient c : dbDownloading.getDownloadingList()) {
			if (c.status == DownloadAdapter.STATUS_PAUSE || c.status == DownloadAdapter.STATUS_DOWNLOADING) {
				current = c;
				c.status = DownloadAdapter.STATUS_DOWNLOADING;
				dbDownloading.updateToDownloading(c);
				long start = 0;
				Header[] headers = null;
				if (c.tempFile != null) {
					// The resume point is the length of the partial file; with 4096 bytes on disk
					// the request carries "Range: bytes=4096-".
					start = new File(c.tempFile).length();
				}
				if (start > 0) {
					headers = new Header[] { new BasicHeader("Range", "bytes=" + start + "-") };
				}
				String url = c.url;
				// Stored links may be relative; the connection uses the full address, but
				// HttpThread keeps the stored form, which changeStatus compares against.
				if (!url.startsWith("http")) {
					url = SResources.HOST_NAME + url;
				}
				httpThread = new HttpThread(c.url);
				httpThread.connect(this, url, ++command, handler, headers, start, start);
				sendBroadcast(new Intent("msgDataChanged"));
				return;
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != command || current == null) {
				return;
			}
			Bundle data = msg.getData();
			if (data.getBoolean("wrongurl")) {
				current.status = DownloadAdapter.STATUS_RETRY;
				dbDownloading.updateToDownloadedSize(current);
				current = null;
				startNext();
			} else if (data.getBoolean("done")) {
				// Any older saved file is removed first so the temp file can take its name.
				File save = new File(current.saveFile);
				save.delete();
				new File(current.tempFile).renameTo(save);
				current.fileLength = save.length();
				current.time = String.valueOf(System.currentTimeMillis());
				dbDownloading.deleteToDownloading(current);
				dbDownloaded.saveToDownloaded(current);
				current = null;
				startNext();
			} else if (data.getBoolean("first")) {
				current.tempFile = data.getString("tempfile");
				current.saveFile = data.getString("savefile");
				current.fileLength = data.getLong("length");
				dbDownloading.updateToDownloadingClient(current);
			} else if (data.containsKey("percent")) {
				current.downloadedSize = data.getLong("finishedSize");
				// percent arrives as a fraction: 0.537 becomes 53, and the table and listeners are
				// updated only when that whole number changes.
				int percent = (int) (data.getFloat("percent") * 100);
				if (percent == current.percent) {
					return;
				}
				current.percent = percent;
				dbDownloading.updateToDownloadedSize(current);
			} else {
				// Messages of other kinds cause no broadcast.
				return;
			}
			sendBroadcast(new Intent("msgDataChanged"));
		}
	};
}
