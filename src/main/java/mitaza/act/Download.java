/*
 * Shows downloads in an expandable list with two groups: in-progress entries at index 0 and
 * finished ones at index 1, each filled from its own database helper. onCreate builds the views
 * and the two fixed group entries before it registers a receiver, so refresh() always finds both
 * groups present. refresh runs on every resume and on every "msgDataChanged" broadcast. Deletions
 * never touch the databases here: a long-press and the clear button both end in delete(), which
 * passes the group index, target url and file flag to DownloadService.
 */
package mitaza.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mitaza.adapter.DownloadAdapter;
import mitaza.db.DBDownloaded;
import mitaza.db.DBDownloading;
import mitaza.entity.DownloadIntro;
import mitaza.entity.DownloadedClient;
import mitaza.service.DownloadService;

public class Download extends Activity implements View.OnClickListener {
	private Button btn_back;
	private Button btn_clear;
	private TextView txt_title;
	private ExpandableListView expandList;
	private DownloadAdapter adapter;
	/**
	 * Holds exactly two DownloadIntro entries once initData has run; indexes 0 and 1 are the group
	 * positions that refresh, showDeleteDialog and delete all rely on.
	 */
	private List<DownloadIntro> downloadList = new ArrayList<DownloadIntro>();
	private DBDownloading dbDownloading;
	private DBDownloaded dbDownloaded;
	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);
		dbDownloading = new DBDownloading(this);
		dbDownloaded = new DBDownloaded(this);
		// Order matters: initData needs expandList from initControl, and the receiver is
		// registered last so a broadcast cannot reach refresh before the two groups exist.
		initControl();
		initData();
		bindObserver();
	}

	private void initControl() {
		initTitle();
		expandList = (ExpandableListView) findViewById(R.id.expandList);
		expandList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Only rows with a non-negative child tag count as deletable; group headers and
				// untagged views return false, which leaves the long-press unconsumed.
				Object childPos = view.getTag(R.id.tag_download_child);
				if (childPos == null || (Integer) childPos < 0) return false;
				showDeleteDialog((Integer) view.getTag(R.id.tag_download_group), (Integer) childPos);
				return true;
			}
		});
	}

	private void initTitle() {
		View view = findViewById(R.id.inc_more_download);
		btn_back = (Button) view.findViewById(R.id.btn_left);
		btn_clear = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		btn_back.setText(R.string.title_btn_back);
		btn_clear.setText(R.string.title_btn_clear);
		txt_title.setText(R.string.title_txt_download);
		btn_back.setOnClickListener(this);
		btn_clear.setOnClickListener(this);
	}

	private void initData() {
		String[] cates = {"正在下载", "下载完成"};
		for (String cate : cates) {
			DownloadIntro intro = new DownloadIntro();
			intro.downloadCate = cate;
			downloadList.add(intro);
		}
		adapter = new DownloadAdapter(this);
		adapter.setDownloadList(downloadList);
		expandList.setAdapter(adapter);
		// Both groups start expanded; their children appear once refresh fills the client lists.
		expandList.expandGroup(0);
		expandList.expandGroup(1);
	}

	private void refresh() {
		// Replaces each group's client list wholesale with a fresh database read rather than
		// merging, then redraws once for both.
		downloadList.get(0).client = dbDownloading.getDownloadingList();
		downloadList.get(1).client = dbDownloaded.getDownloadedList();
		adapter.notifyDataSetChanged();
	}

	private void bindObserver() {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refresh();
			}
		};
		// The filter matches on the action string only; onDestroy must unregister this same
		// receiver object.
		registerReceiver(mReceiver, new IntentFilter("msgDataChanged"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs straight after onCreate, so this is where the lists are first loaded, and
		// again each time the user comes back to the screen.
		refresh();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		} else if (v == btn_clear) {
			View view = getLayoutInflater().inflate(R.layout.mydialog_download, null);
			final CheckBox chexkbox_downloading = (CheckBox) view.findViewById(R.id.chexkbox_downloading);
			final CheckBox chexkbox_downloaded = (CheckBox) view.findViewById(R.id.chexkbox_downloaded);
			new AlertDialog.Builder(this).setTitle(R.string.delete_all).setView(view)
					.setPositiveButton(R.string.title_btn_sure, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Each checked box sends its own request with a null url instead of
							// one entry's url, and it always asks for files to be deleted too;
							// with both boxes unchecked, nothing is sent.
							if (chexkbox_downloading.isChecked()) delete(0, null, true);
							if (chexkbox_downloaded.isChecked()) delete(1, null, true);
						}
					}).setNegativeButton(R.string.dialog_btn_cancel, null).create().show();
		}
	}

	private void showDeleteDialog(final int groupPos, int childPos) {
		// groupPos and childPos come from the row's view tags, so they must match the current
		// client list or this lookup throws.
		final DownloadedClient client = downloadList.get(groupPos).client.get(childPos);
		View view = getLayoutInflater().inflate(R.layout.mydialog_clear, null);
		final CheckBox chexkbox = (CheckBox) view.findViewById(R.id.chexkbox);
		new AlertDialog.Builder(this).setTitle(client.clientName).setView(view)
				.setPositiveButton(R.string.title_btn_sure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Uses the client captured when the dialog opened, so the url sent is the
						// one named in the title even if refresh swaps the list while the dialog
						// is open.
						delete(groupPos, client.url, chexkbox.isChecked());
					}
				}).setNegativeButton(R.string.dialog_btn_cancel, null).create().show();
	}

	/**
	 * Only builds and sends a service request; the list changes when refresh runs again, either on
	 * a msgDataChanged broadcast or on the next resume.
	 */
	private void delete(int groupPos, String deleteUrl, boolean isDeleteFile) {
		Intent intent = new Intent(this, DownloadService.class);
		intent.putExtra("delete", true);
		intent.putExtra("groupPos", groupPos);
		intent.putExtra("deleteUrl", deleteUrl);
		intent.putExtra("isDeleteFile", isDeleteFile);
		startService(intent);
	}
}
