/*
 * Tracks in-progress downloads in the downloading table, one logical entry per url. An entry is
 * inserted once with saveToDownloading; updateToDownloadingClient later fills in the temp and save
 * paths and the length, updateToDownloadedSize records progress together with status, and
 * updateToDownloading changes status alone. All updates and deletes match on url, not _id.
 * getDownloadingList rebuilds DownloadedClient objects, including _id, from every row.
 * DownloadedClient.fileLength is stored here in contentLength, whereas the downloaded table calls
 * the same value fileLength.
 */
package mitaza.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import mitaza.entity.DownloadedClient;

public class DBDownloading {
    private DBOpenHelper openHelper;

    public DBDownloading(Context context) {
        this.openHelper = new DBOpenHelper(context);
    }

    public void saveToDownloading(DownloadedClient downloadedClient) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // Nine values are bound by position, so their order must follow the column list;
        // fileLength goes into contentLength and status into downloadStatus.
        db.execSQL("insert into downloading (url,clientLogoUrl,tempFile,saveFile,clientName,contentLength,downloadedSize,downloadStatus,isDownloaded)values(?,?,?,?,?,?,?,?,?)",
                new Object[]{
                        downloadedClient.url,
                        downloadedClient.clientLogoUrl,
                        downloadedClient.tempFile,
                        downloadedClient.saveFile,
                        downloadedClient.clientName,
                        downloadedClient.fileLength,
                        downloadedClient.downloadedSize,
                        downloadedClient.status,
                        downloadedClient.isDownloaded
                });
        db.close();
    }

    public void updateToDownloading(DownloadedClient downloadedClient) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // Changes only the status; progress bytes stay as last written by updateToDownloadedSize.
        db.execSQL("update downloading set downloadStatus=? where url=?",
                new Object[]{
                        downloadedClient.status,
                        downloadedClient.url,
                });
        db.close();
    }

    public void updateToDownloadedSize(DownloadedClient downloadedClient) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // Writes progress and status in one statement, so the two are never stored out of step for
        // this url.
        db.execSQL("update downloading set downloadedSize=?,downloadStatus=? where url=?",
                new Object[]{
                        downloadedClient.downloadedSize,
                        downloadedClient.status,
                        downloadedClient.url,
                });
        db.close();
    }

    public void updateToDownloadingClient(DownloadedClient downloadedClient) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // Every row sharing this url is updated, since url carries no unique constraint.
        db.execSQL("update downloading set tempFile=?,saveFile=?,contentLength=?" +
                        "where url=?",
                new Object[]{
                        downloadedClient.tempFile,
                        downloadedClient.saveFile,
                        downloadedClient.fileLength,
                        downloadedClient.url,
                });
        db.close();
    }

    public List<DownloadedClient> getDownloadingList() {
        List<DownloadedClient> list = new ArrayList<>();
        SQLiteDatabase db = openHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from downloading", null);
        while (cursor.moveToNext()) {
            DownloadedClient downloadedClient = new DownloadedClient();
            downloadedClient.id = cursor.getInt(cursor.getColumnIndex("_id"));
            downloadedClient.url = cursor.getString(cursor.getColumnIndex("url"));
            downloadedClient.clientLogoUrl = cursor.getString(cursor.getColumnIndex("clientLogoUrl"));
            downloadedClient.tempFile = cursor.getString(cursor.getColumnIndex("tempFile"));
            downloadedClient.saveFile = cursor.getString(cursor.getColumnIndex("saveFile"));
            downloadedClient.clientName = cursor.getString(cursor.getColumnIndex("clientName"));
            // contentLength is a varchar column; getLong parses the stored text, and a missing
            // length reads as a number rather than failing.
            downloadedClient.fileLength = cursor.getLong(cursor.getColumnIndex("contentLength"));
            downloadedClient.downloadedSize = cursor.getInt(cursor.getColumnIndex("downloadedSize"));
            downloadedClient.status = cursor.getInt(cursor.getColumnIndex("downloadStatus"));
            // isDownloaded is read back as text whatever type was bound on insert.
            downloadedClient.isDownloaded = cursor.getString(cursor.getColumnIndex("isDownloaded"));
            list.add(downloadedClient);
        }
        cursor.close();
        db.close();
        return list;
    }

    public void deleteToDownloading(DownloadedClient downloadedClient) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // Removes all rows with this url, which also clears any duplicates left by repeated saves.
        db.execSQL("delete from downloading where url=?", new Object[]{downloadedClient.url});
        db.close();
    }

    public void deleteToAllDownloading() {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.execSQL("delete from downloading", new Object[]{});
        db.close();
    }
}
