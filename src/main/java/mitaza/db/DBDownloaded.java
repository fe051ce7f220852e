/*
 * Records finished downloads in the downloaded table and lists them newest first. saveToDownloaded
 * appends a row, getDownloadedList returns all rows sorted by the time column, and the delete
 * methods match on url or clear the table. Each call opens and closes its own connection.
 */
package mitaza.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import mitaza.entity.DownloadedClient;

public class DBDownloaded {
    private DBOpenHelper openHelper;

    public DBDownloaded(Context context) {
        this.openHelper = new DBOpenHelper(context);
    }

    public void saveToDownloaded(DownloadedClient downloadedClient) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.execSQL("insert into downloaded(url,clientLogoUrl,time,clientName,saveFile,fileLength) values(?,?,?,?,?,?)" +
                        "",
                new Object[]{
                        downloadedClient.url,
                        downloadedClient.clientLogoUrl,
                        downloadedClient.time,
                        downloadedClient.clientName,
                        downloadedClient.saveFile,
                        downloadedClient.fileLength
                });
        db.close();
    }

    public List<DownloadedClient> getDownloadedList() {
        List<DownloadedClient> list = new ArrayList<>();
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // time is a varchar column, so the sort compares text: "9:00" ranks above "10:00" because
        // '9' is greater than '1', and only fixed-width values order as their times do.
        Cursor cursor = db.rawQuery("select * from downloaded order by time desc", null);
        while (cursor.moveToNext()) {
            DownloadedClient downloadedClient = new DownloadedClient();
            downloadedClient.url = cursor.getString(cursor.getColumnIndex("url"));
            downloadedClient.clientLogoUrl = cursor.getString(cursor.getColumnIndex("clientLogoUrl"));
            downloadedClient.saveFile = cursor.getString(cursor.getColumnIndex("saveFile"));
            downloadedClient.clientName = cursor.getString(cursor.getColumnIndex("clientName"));
            // fileLength is stored in a varchar column; getLong converts the stored text back into
            // a number.
            downloadedClient.fileLength = cursor.getLong(cursor.getColumnIndex("fileLength"));
            downloadedClient.time = cursor.getString(cursor.getColumnIndex("time"));
            list.add(downloadedClient);
        }
        cursor.close();
        db.close();
        return list;
    }

    public void deleteToDownloaded(DownloadedClient downloadedClient) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // url is not unique in this table, so every row with this url is removed.
        db.execSQL("delete from downloaded where url=?", new Object[]{downloadedClient.url});
        db.close();
    }
    public void deleteToAllDownloaded() {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.execSQL("delete from downloaded", new Object[]{});
        db.close();
    }
}
