/*
 * Handles download broadcasts for an activity: the extras say whether the file exists and which
 * case applies, and the receiver shows either a toast or a dialog asking whether to install the
 * saved file. If the user chooses to install but the file has since disappeared, a second dialog
 * offers to download it again by starting DownloadService. That service uses the link given
 * through setUrl or setBusiness, so those setters should run before such a broadcast arrives.
 */
package mitaza.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;

import mitaza.act.R;
import mitaza.entity.Business;
import mitaza.tools.UiUtils;

public class UpdateReceiver extends BroadcastReceiver {
	/**
	 * Kept as a field rather than a local, so the install button's listener reads the path from
	 * the most recent broadcast when it is clicked.
	 */
	private String saveFile;
	private Activity mActivity;
	private String url;
	private Business business;
	public void setUrl(String url) {
		this.url = url;
	}
	public void setBusiness(Business business) {
		this.business = business;
	}
	public UpdateReceiver(Activity activity) {
		mActivity = activity;
	}
	/**
	 * Does nothing when the intent has no extras or isExists is false; an id other than 0, 1 or 2
	 * is also ignored.
	 */
	public void onReceive(Context context, Intent intent) {
		Bundle b = intent.getExtras();
		if (b != null) {
			boolean isExists = b.getBoolean("isExists");
			int id = b.getInt("id");
			saveFile = b.getString("saveFile");
			if (isExists) {
				if(id == 0){
					Toast.makeText(mActivity, "已添加至下载列表，请到更多—下载中心查看", Toast.LENGTH_SHORT).show();
				}else if(id == 1){
					// Case 1 means the download has finished, so the dialog offers to install the
					// file at saveFile.
					AlertDialog dialog = new AlertDialog.Builder(mActivity)
							.setTitle("提示")
							.setMessage("该文件已下载成功,是否需要安装")
							.setPositiveButton("安装",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											File f = new File(saveFile);
											// The file can vanish between the broadcast and the
											// click; in that case, instead of opening it, the user
											// is offered a fresh download.
											if (!f.exists()) {
												new AlertDialog.Builder(mActivity)
														.setTitle(
																"提示")
														.setMessage(
																"该文件不存在，请从新下载")
														.setPositiveButton(
																"下载",
																new DialogInterface.OnClickListener() {

																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		// Only url is checked here, so with no url set
																		// nothing is queued, even when business is set.
																		if (url == null
																				|| url.length() <= 0) {
																			return;
																		}
																		// 加入下载列表
																		Intent intent = new Intent();
																		Bundle bundle = new Bundle();
																		// The download link prefers business.clientLink,
																		// while deleteUrl below always uses url.
																		if(business != null){
																			bundle.putString("url", business.clientLink);
																		}else{
																			bundle.putString("url", url);
																		}
																		// 标记是否是删除图标
																		bundle.putBoolean("delete", true);
																		bundle.putInt("groupPos", 1);
																		bundle.putInt("childPos", -1);
																		bundle.putString("deleteUrl", url);
																		bundle.putBoolean("isDeleteFile",false);
																		intent.putExtras(bundle);
																		intent.setClass(mActivity, DownloadService.class);
																		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
																		mActivity.startService(intent);
																	}

																})
														.setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
													         public void onClick(DialogInterface dialog, int whichButton) {	
													         }	
													     })
														.create().show();
												// Returns so that a missing file is never passed to
												// openFile.
												return;
											}
											UiUtils.openFile(f,mActivity);
										}
									}).setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
								         public void onClick(DialogInterface dialog, int whichButton) {	
								         }	
								     }).create();
					dialog.show();
				}else if(id == 2){
					Toast.makeText(mActivity, "已添加至下载列表，请到更多—下载中心查看", Toast.LENGTH_SHORT).show();
				}
			}
			
		}
	}

}
