/*
 * Stores guest contacts in the contact table of the database defined by DBOpenHelper and reads
 * them back as GuestInfo objects. Each method opens its own writable connection, runs one
 * statement and closes it again, so no connection is shared and calls need no particular order.
 * Rows are matched by cont_id, which the caller supplies, not by the table's autoincrement _id.
 */
package mitaza.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import mitaza.entity.GuestInfo;

public class DBContact {
    private DBOpenHelper openHelper;

    public DBContact(Context context) {
        this.openHelper = new DBOpenHelper(context);
    }

    public void saveToGuestInfo(GuestInfo guestInfo) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // cont_id comes from guestInfo.id and is not unique, so saving the same id twice leaves
        // two rows that later update and delete calls both hit.
        db.execSQL("insert into contact (cont_id,username,userphone) values(?,?,?)",
                new Object[]{guestInfo.id, guestInfo.guestName, guestInfo.guestPhone});
        db.close();
    }

    public void updateToGuestInfo(GuestInfo guestInfo) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.execSQL("update contact set username=?,userphone=? where cont_id=?",
                new Object[]{guestInfo.guestName, guestInfo.guestPhone, guestInfo.id});
        db.close();
    }

    public List<GuestInfo> getGuestInfoList() {
        List<GuestInfo> list = new ArrayList<>();
        SQLiteDatabase db = openHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from contact", null);
        while (cursor.moveToNext()) {
            GuestInfo guestInfo = new GuestInfo();
            // cont_id is an integer column but GuestInfo.id is a String, so the value is read as
            // int and turned back into text below; an id saved as "007" comes back as "7".
            int id = cursor.getInt(cursor.getColumnIndex("cont_id"));
            String username = cursor.getString(cursor.getColumnIndex("username"));
            String usephone = cursor.getString(cursor.getColumnIndex("userphone"));

            guestInfo.id = String.valueOf(id);
            guestInfo.guestName = username;
            guestInfo.guestPhone = usephone;

            list.add(guestInfo);
        }
        cursor.close();
        db.close();
        return list;
    }

    public void delToGuestInfo(GuestInfo guestInfo) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.execSQL("delete from contact where cont_id=?", new Object[]{guestInfo.id});
        db.close();
    }

    public void delToAllGuestInfo() {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.execSQL("delete from contact", new Object[]{});
        db.close();
    }
}
