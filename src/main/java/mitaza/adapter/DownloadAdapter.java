/*
 * Feeds an expandable list of downloads in which group 0 holds unfinished downloads and group 1
 * finished ones, each group being a DownloadIntro whose client list supplies the child rows.
 * setDownloadList must be called before the list asks for counts or views, because most methods
 * index downloadList without a null check. Rows in group 0 show progress, status text and a status
 * button, and rows in group 1 show the file size and an install button. A button click reads its
 * positions back from view tags, then either sends a status-change intent to DownloadService or
 * opens the saved file, offering a re-download when the file is gone.
 */
package mitaza.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import mitaza.act.R;
import mitaza.engine.RemoteResRefresh;
import mitaza.entity.DownloadIntro;
import mitaza.entity.DownloadedClient;
import mitaza.service.DownloadService;
import mitaza.tools.UiUtils;

public class DownloadAdapter extends BaseExpandableListAdapter {

    private Context mContext;

    /**
     * Codes held in DownloadedClient.status that pick the icon, progress bar and button background
     * of a group 0 row; the same codes are sent to DownloadService in the "status" extra.
     */
    public static final int STATUS_PAUSE = 1;//暂停
    public static final int STATUS_CONTINUE = 2;//继续
    public static final int STATUS_RETRY = 3;//重试
    public static final int STATUS_DOWNLOADING = 4;//正在下载

    public DownloadAdapter(Context mContext) {
        super();
        this.mContext = mContext;
    }

    /**
     * Keeps a reference to the caller's list, not a copy, so each bind reads its current contents.
     */
    public void setDownloadList(List<DownloadIntro> downloadList) {
        this.downloadList = downloadList;
    }

    private List<DownloadIntro> downloadList;

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null when the list is null or empty or the group index is negative; the child
        // index is passed straight to that group's client list.
        if (downloadList == null || downloadList.size() < 1 || groupPosition > getGroupCount() || groupPosition < 0)
            return null;
        return downloadList.get(groupPosition).client.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain child positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // A new item_child_download view is inflated only when none is recycled, so each field
        // below must be set on every bind to overwrite what an earlier row left.
        if (convertView == null) {
            LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = factory.inflate(R.layout.item_child_download, null);
        }
        ImageView img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
        ImageView img_status = (ImageView) convertView.findViewById(R.id.img_status);
        TextView txt_name = (TextView) convertView.findViewById(R.id.txt_name);
        LinearLayout lin_progressbar = (LinearLayout) convertView.findViewById(R.id.lin_progressbar);
        ProgressBar progressbar_downloading = (ProgressBar) convertView.findViewById(R.id.progressbar_downloading);
        ProgressBar progressbar_continue = (ProgressBar) convertView.findViewById(R.id.progressbar_continue);
        ProgressBar progressbar_retry = (ProgressBar) convertView.findViewById(R.id.progressbar_retry);

        TextView txt_info = (TextView) convertView.findViewById(R.id.txt_info);
        TextView txt_status = (TextView) convertView.findViewById(R.id.txt_status);
        final Button btn_status = (Button) convertView.findViewById(R.id.btn_status);

        // An out-of-range child index returns the view without binding or tagging it.
        if (childPosition < 0 || childPosition >= downloadList.get(groupPosition).client.size()) return convertView;

        // The same positions are stored on the row and on the button; the click listener reads
        // them back from the button, and group headers use the same tag keys with child -1.
        convertView.setTag(R.id.tag_download_child, childPosition);
        convertView.setTag(R.id.tag_download_group, groupPosition);

        btn_status.setTag(R.id.tag_download_child, childPosition);
        btn_status.setTag(R.id.tag_download_group, groupPosition);

        DownloadIntro intro = downloadList.get(groupPosition);
        DownloadedClient client = intro.client.get(childPosition);
        txt_name.setText(client.clientName);

        // An IOException while reading the cached logo is only printed, and binding of the rest of
        // the row goes on.
        try {
            // When there is no logo URL or it is not cached locally, the default icon is shown.
            if (client.clientLogoUrl != null && RemoteResRefresh.exists(client.clientLogoUrl)) {
                img_icon.setImageBitmap(RemoteResRefresh.getpic(client.clientLogoUrl));
            } else {
                img_icon.setImageResource(R.drawable.default_client);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only group 0 shows the progress area and status text; group 1 hides both.
        if (groupPosition == 0) {
            lin_progressbar.setVisibility(View.VISIBLE);
            txt_status.setVisibility(View.VISIBLE);

            long downloadSize = client.downloadedSize;
            long length = client.fileLength;

            int percent = 0;
            // Percent stays 0 when the total length is 0 or negative. The float cast avoids
            // integer division: 512 bytes of 2048 gives 0.25, then 25.
            if (length > 0) {

                float per = (float) downloadSize / length;
                percent = (int) (per * 100);
            }
            // All three bars receive the same percent because the status switch below decides
            // which one is visible.
            progressbar_downloading.setProgress(percent);
            progressbar_retry.setProgress(percent);
            progressbar_continue.setProgress(percent);

            String statusStr = "";

            // Each case sets the status icon, the single visible bar and the button background; a
            // status outside 1 to 4 changes none of them and leaves the status text empty.
            switch (client.status) {
                case STATUS_PAUSE:

                    img_status.setImageResource(R.drawable.status_downloading);
                    progressbar_downloading.setVisibility(View.VISIBLE);
                    progressbar_continue.setVisibility(View.GONE);
                    progressbar_retry.setVisibility(View.GONE);

                    btn_status.setBackgroundResource(R.drawable.btn_status_downloading_selector);
                    statusStr = "-正在等待";
                    break;

                case STATUS_CONTINUE:
                    img_status.setImageResource(R.drawable.status_continue);
                    progressbar_continue.setVisibility(View.VISIBLE);
                    progressbar_retry.setVisibility(View.GONE);
                    progressbar_downloading.setVisibility(View.GONE);

                    btn_status.setBackgroundResource(R.drawable.btn_status_continue_selector);
                    statusStr = "-正在等待";
                    break;

                case STATUS_RETRY:
                    img_status.setImageResource(R.drawable.status_retry);
                    progressbar_retry.setVisibility(View.VISIBLE);
                    progressbar_continue.setVisibility(View.GONE);
                    progressbar_downloading.setVisibility(View.GONE);

                    btn_status.setBackgroundResource(R.drawable.btn_status_retry_selector);
                    statusStr = "-下载失败";
                    break;
                case STATUS_DOWNLOADING:
                    img_status.setImageResource(R.drawable.status_downloading);
                    progressbar_downloading.setVisibility(View.VISIBLE);
                    progressbar_continue.setVisibility(View.GONE);
                    progressbar_retry.setVisibility(View.GONE);

                    btn_status.setBackgroundResource(R.drawable.btn_status_downloading_selector);
                    statusStr = "-正在下载";
                    break;
            }

            txt_status.setText(statusStr);

            // Builds "downloaded/total" with sizes formatted by UiUtils.getDirSize, using "0k"
            // when nothing has been downloaded and a fixed unknown label when the length is 0 or
            // less.
            String str = "";
            if (client.downloadedSize > 0) {
                String finishSize = UiUtils.getDirSize(downloadSize);
                str += finishSize;
            } else {
                str += "0k";
            }
            if (client.fileLength > 0) {
                String totalSize = UiUtils.getDirSize(length);
                str += "/" + totalSize;
            } else {
                str += "/未知";
            }
            txt_info.setText(str);

        } else if (groupPosition == 1) {

            img_status.setImageResource(R.drawable.status_downloaded);
            lin_progressbar.setVisibility(View.GONE);
            txt_status.setVisibility(View.GONE);

            // A finished row shows only the total size, or an unknown label when the length is 0
            // or less.
            if (client.fileLength <= 0) {
                txt_info.setText("文件大小(" + "未知" + ")");
            } else {
                String length = UiUtils.getDirSize(client.fileLength);
                txt_info.setText("文件大小(" + length + ")");
            }
            btn_status.setBackgroundDrawable(mContext.getResources().getDrawable(
                    R.drawable.btn_status_install));
        }

        // A new listener is attached on every bind; it takes the positions from the button's tags
        // at click time, not from this method's arguments.
        btn_status.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final int childPos = (Integer) btn_status.getTag(R.id.tag_download_child);
                final int groupPos = (Integer) btn_status.getTag(R.id.tag_download_group);

                Log.e("download", "listview childPos = " + childPos);

                final DownloadedClient downloadClient = downloadList.get(groupPos).client.get(childPos);
                // Group 0 clicks ask the service to change the item's status; group 1 clicks open
                // or re-download the finished file.
                if (groupPos == 0) {
                    int changeStatus = 0;  //Intent中的状态
                    boolean isItemDownloading = false;

                    // A running or a paused item asks for STATUS_CONTINUE, with isItemDownloading
                    // true only for the running one; a CONTINUE or RETRY item asks for
                    // STATUS_PAUSE; any other status sends 0.
                    if (downloadClient.status == STATUS_DOWNLOADING) {
                        changeStatus = STATUS_CONTINUE;
                        isItemDownloading = true;
                    } else if (downloadClient.status == STATUS_PAUSE) {
                        changeStatus = STATUS_CONTINUE;
                        isItemDownloading = false;
                    } else if (downloadClient.status == STATUS_CONTINUE || downloadClient.status == STATUS_RETRY) {
                        changeStatus = STATUS_PAUSE;
                    }
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // isChangeStatus marks the intent as a status change, and position carries the
                    // child index within group 0.
                    bundle.putBoolean("isChangeStatus", true);
                    bundle.putBoolean("isItemDownloading", isItemDownloading);
                    bundle.putInt("position", childPos);
                    bundle.putInt("status", changeStatus);
                    intent.putExtras(bundle);
                    intent.setClass(mContext, DownloadService.class);
                    mContext.startService(intent);
                } else if (groupPos == 1) {
                    String filePath = downloadClient.saveFile;

                    final String url = downloadClient.url;

                    // If the saved file still exists it is opened through UiUtils.openFile;
                    // otherwise a dialog offers to download it again.
                    File f = new File(filePath);
                    if (!f.exists()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle("提示");
                        builder.setMessage("该文件不存在，请从新下载");
                        builder.setPositiveButton("下载",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        // The re-download intent names the entry both by url and
                                        // by group 1 plus child index, with delete set to true and
                                        // isDeleteFile false.
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("url", url);
                                        bundle.putBoolean("delete", true);
                                        bundle.putInt("groupPos", 1);
                                        bundle.putInt("childPos", childPos);
                                        bundle.putString("deleteUrl", url);
                                        bundle.putBoolean("isDeleteFile", false);
                                        intent.putExtras(bundle);
                                        intent.setClass(mContext, DownloadService.class);
                                        mContext.startService(intent);
                                    }
                                });
                        // The cancel button does nothing beyond the dialog closing.
                        builder.setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();

                    } else {
                        UiUtils.openFile(f, mContext);
                    }
                }
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 when the group's client list is null or empty.
        return (downloadList.get(groupPosition).client != null && downloadList.get(groupPosition).client.size() > 0) ? downloadList.get(groupPosition).client
                .size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return downloadList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Reports 0 groups until a non-empty list has been set.
        return downloadList != null && downloadList.size() > 0 ? downloadList.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_group_downloadtitle, null);
        }

        ImageView img_pic = (ImageView) convertView.findViewById(R.id.img_pic);
        TextView txt_name = (TextView) convertView.findViewById(R.id.txt_name);
        TextView txt_des = (TextView) convertView.findViewById(R.id.txt_des);
        ImageView img_original = (ImageView) convertView.findViewById(R.id.img_original);

        // Child tag -1 marks this view as a group header for any code that reads these tags.
        convertView.setTag(R.id.tag_download_child, -1);
        convertView.setTag(R.id.tag_download_group, groupPosition);

        DownloadIntro download = downloadList.get(groupPosition);
        txt_name.setText(download.downloadCate);

        String str = "";
        // Groups 0 and 1 each get their own icon and label prefix; any other group gets only the
        // count text.
        if (groupPosition == 0) {
            img_pic.setImageResource(R.drawable.img_download);
            str = "正在下载文件数:";
        } else if (groupPosition == 1) {
            img_pic.setImageResource(R.drawable.img_downloaded);
            str = "已下载文件数:";
        }
        // Appends the number of clients, or "0" when the list is null or empty.
        if (download.client != null && download.client.size() > 0) {
            str += download.client.size();
        } else {
            str += "0";
        }
        txt_des.setText(str);

        // The down arrow shows only for an expanded group that has children; every other case
        // shows the right arrow.
        if (isExpanded
                && download.client != null
                && download.client.size() > 0) {

            img_original.setImageResource(R.drawable.img_down_selector);
        } else {

            img_original.setImageResource(R.drawable.img_right_selector);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they do not stay tied to an item when the lists change.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
