/*
 * Stores one row for each lead that is sent, in tblInquiryHistory through DBHelper, and reads the
 * rows back for display.
 */
package priteRex.Classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import priteRex.Objects.InquiryHistory;

import java.util.ArrayList;

/**
 * The franchises leads were sent to (tblInquiryHistory).
 */
public class InquiryHistoryClass {
    public DBHelper dbHelper;

    public InquiryHistoryClass(Context context) {
        dbHelper = new DBHelper(context);
    }

    public void addInquiry(String fboId, String name, String date, String investment, String message, String status, String uldid) {
        // Every call opens the database, inserts one row and closes it again.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues insertValues = new ContentValues();
        insertValues.put("FBOid", fboId);
        insertValues.put("Name", name);
        insertValues.put("Date", date);
        insertValues.put("Investment", investment);
        insertValues.put("Message", message);
        insertValues.put("Status", status);
        insertValues.put("ULDID", uldid);
        db.insert("tblInquiryHistory", null, insertValues);
        db.close();
    }

    /**
     * Every row as an InquiryHistory, newest first. The list is raw because its callers hold it
     * as a list of InquiryHistory or only count it.
     */
    public ArrayList getInquiry() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Reads only the five display columns; FBOid and ULDID are stored but not returned.
        // Sorting on rowid, which normally rises with each insert, puts the latest inquiry first.
        Cursor cursor = db.query("tblInquiryHistory", new String[]{"Name", "Date", "Investment", "Message", "Status"}, null, null, null, null, "rowid DESC");
        ArrayList<InquiryHistory> inquiries = new ArrayList<>();
        while (cursor.moveToNext()) {
            InquiryHistory inquiry = new InquiryHistory();
            // The indexes follow the order of the projection above: 0 is Name and 4 is Status.
            inquiry.setName(cursor.getString(0));
            inquiry.setDate(cursor.getString(1));
            inquiry.setInvestment(cursor.getString(2));
            inquiry.setMessage(cursor.getString(3));
            inquiry.setStatus(cursor.getString(4));
            inquiries.add(inquiry);
        }
        // The cursor is closed before the database it reads from.
        cursor.close();
        db.close();
        return inquiries;
    }
}
