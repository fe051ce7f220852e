/*
 * Persists Credit entries in the credit table and restores them. The save and update methods pass
 * the card number, validity year and month, verification code and typeNum through UiUtils.str2asc
 * before binding. getCreditList runs the stored values back through UiUtils.asc2str, so a change
 * on one side must be matched on the other. Rows are keyed by the autoincrement _id, which
 * getCreditList copies into Credit.id so the same objects can be handed to updateToCredit or
 * deleteToCredit. Every method opens and closes its own connection.
 */
package mitaza.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import mitaza.entity.Credit;
import mitaza.tools.UiUtils;

public class DBCredit {
    private DBOpenHelper openHelper;

    public DBCredit(Context context) {
        this.openHelper = new DBOpenHelper(context);
    }

    // Card fields are stored ASCII-encoded; the holder name is stored as is
    public void saveToCredit(Credit credit) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        String bankNum = UiUtils.str2asc(credit.bankNum);
        // String.valueOf lets the year and month reach str2asc as text whatever their field type
        // is.
        String validityYear = UiUtils.str2asc(String.valueOf(credit.validityYear));
        String validityMonth = UiUtils.str2asc(String.valueOf(credit.validityMonth));
        String verificationCode = UiUtils.str2asc(credit.verificationCode);
        String people = credit.people;
        String typeNum = UiUtils.str2asc(credit.typeNum);
        // The ten values are bound by position, so their order must follow the column list
        // exactly; bank, bankId, documentType and typeId are stored without encoding.
        db.execSQL("insert into credit (bank,bankId,bankNum,validityYear,validityMonth,verificationCode,documentType,typeId,people,typeNum)" +
                        "values(?,?,?,?,?,?,?,?,?,?)",
                new Object[]{credit.bank, credit.bankId, bankNum, validityYear, validityMonth,
                        verificationCode, credit.documentType, credit.typeId, people, typeNum});
        db.close();
    }

    public void updateToCredit(Credit credit) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        String bankNum = UiUtils.str2asc(credit.bankNum);
        String validityYear = UiUtils.str2asc(String.valueOf(credit.validityYear));
        String validityMonth = UiUtils.str2asc(String.valueOf(credit.validityMonth));
        String verificationCode = UiUtils.str2asc(credit.verificationCode);
        String people = credit.people;
        String typeNum = UiUtils.str2asc(credit.typeNum);
        // credit.id is bound last to fill the where clause; an id that matches no row changes
        // nothing and raises no error.
        db.execSQL("update credit set bank=?,bankId=?,bankNum=?,validityYear=?,validityMonth=?,verificationCode=?,documentType=?,typeId=?,people=?,typeNum=? where _id=?",
                new Object[]{credit.bank, credit.bankId, bankNum, validityYear, validityMonth,
                        verificationCode, credit.documentType, credit.typeId, people, typeNum, credit.id});
        db.close();
    }

    public List<Credit> getCreditList() {
        List<Credit> list = new ArrayList<>();
        SQLiteDatabase db = openHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from credit", null);
        while (cursor.moveToNext()) {
            Credit c = new Credit();
            // These raw columns hold the encoded text written by saveToCredit and are decoded only
            // when copied into the Credit fields below.
            String bankNum = cursor.getString(cursor.getColumnIndex("bankNum"));
            String validityYear = cursor.getString(cursor.getColumnIndex("validityYear"));
            String validityMonth = cursor.getString(cursor.getColumnIndex("validityMonth"));
            String verificationCode = cursor.getString(cursor.getColumnIndex("verificationCode"));
            String people = cursor.getString(cursor.getColumnIndex("people"));
            String typeNum = cursor.getString(cursor.getColumnIndex("typeNum"));
            // _id is the only link back to the row, since update and delete match on it alone.
            c.id = cursor.getInt(cursor.getColumnIndex("_id"));
            c.bank = cursor.getString(cursor.getColumnIndex("bank"));
            c.bankId = cursor.getInt(cursor.getColumnIndex("bankId"));
            c.bankNum = UiUtils.asc2str(bankNum);
            c.validityYear = UiUtils.asc2str(String.valueOf(validityYear));
            c.validityMonth = UiUtils.asc2str(String.valueOf(validityMonth));
            c.verificationCode = UiUtils.asc2str(String.valueOf(verificationCode));
            c.documentType = cursor.getString(cursor.getColumnIndex("documentType"));
            c.typeId = cursor.getInt(cursor.getColumnIndex("typeId"));
            c.people = UiUtils.asc2str(String.valueOf(people));
            c.people = String.valueOf(people);
            c.typeNum = UiUtils.asc2str(String.valueOf(typeNum));
            list.add(c);
        }
        cursor.close();
        db.close();
        return list;
    }

    public void deleteToCredit(Credit credit) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // Matches on the autoincrement _id, so only the single row read into this Credit is
        // removed.
        db.execSQL("delete from credit where _id=?", new Object[]{credit.id});
        db.close();
    }

    public void deleteToAllCredit() {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.execSQL("delete from credit", new Object[]{});
        db.close();
    }
}
