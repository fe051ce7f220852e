/*
 * Defines the SQLite file mitaza.db at schema version 2 with four tables: downloading, downloaded,
 * credit and contact. Each DB* class builds its own instance, and all of them reach the same file
 * because the name is fixed. SQLiteOpenHelper calls onCreate when the file is first made and
 * onUpgrade when the stored version is below VERSION.
 */
package mitaza.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
    private static final String DBNAME = "mitaza.db";
    /**
     * Raising this runs onUpgrade on existing installs; because that only reruns onCreate, columns
     * added to a table that already exists are not applied.
     */
    private static final int VERSION = 2;

    public DBOpenHelper(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets onUpgrade call this method again without failing on tables that are
        // already present.
        db.execSQL("CREATE TABLE IF NOT EXISTS downloading (" +
                "_id integer primary key autoincrement," +
                "url varchar(100)," +
                "clientLogoUrl varchar(100)," +
                "tempFile varchar(100)," +
                "saveFile varchar(100)," +
                "clientName varchar(100)," +
                "contentLength varchar(100)," +
                "downloadedSize INTEGER," +
                "downloadStatus INTEGER," +
                "isDownloaded varchar(100)" +
                ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS downloaded(" +
                "_id integer primary key autoincrement," +
                "url varchar(100)," +
                "clientLogoUrl varchar(100)," +
                "time varchar(100)," +
                "clientName varchar(100)," +
                "saveFile varchar(100)," +
                "fileLength varchar(100)" +
                ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS credit(" +
                "_id integer primary key autoincrement," +
                "bank varchar(100)," +
                "bankId INTEGER," +
                "bankNum varchar(100)," +
                "validityYear varchar(100)," +
                "validityMonth varchar(100)," +
                "verificationCode varchar(100)," +
                "documentType varchar(100)," +
                "typeId INTEGER," +
                "people varchar(100)," +
                "typeNum varchar(100)" +
                ")");
        // cont_id is a plain integer separate from _id, with no unique constraint, so it can
        // repeat.
        db.execSQL("CREATE TABLE IF NOT EXISTS contact(" +
                "_id integer primary key autoincrement," +
                "cont_id integer," +
                "username varchar(100)," +
                "userphone varchar(100)" +
                ")");
    }

    // Only creates the tables that are still missing; existing data is kept
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

}
