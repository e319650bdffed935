/*
 * Opens the app's local SQLite database at schema version 9 and defines its six tables: cart,
 * search history, messages, inquiry history, notifications and favourites. SQLiteOpenHelper calls
 * onCreate when the file has no schema yet, and onUpgrade when the stored version is lower than 9.
 * onUpgrade drops every table and then reuses onCreate, so an upgrade discards all stored rows
 * instead of migrating them.
 */
package priteRex.Classes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnefen.fboapps.MainActivity;

public class DBHelper extends SQLiteOpenHelper {

    public static final String LOG_TAG = DBHelper.class.getSimpleName();

    public DBHelper(Context context) {
        // Raising the version number passed here is what makes installed copies run onUpgrade,
        // which wipes every table below.
        super(context, "franchiseopportunities.db", null, 9);
    }

    /**
     * This is called the first time a database is accessed. There should be code in here to create
     * a new database.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(TABLE_CART_CREATE);
        db.execSQL(TABLE_SEARCH_HISTORY_CREATE);
        db.execSQL(TABLE_MESSAGING_CREATE);
        db.execSQL(TABLE_INQUIRY_HISTORY_CREATE);
        db.execSQL(TABLE_Notifications_CREATE);
        db.execSQL(TABLE_Fav_CREATE);
    }

    // Drops every table and recreates them.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
        // Neither oldVersion nor currentVersion is read, so every upgrade takes the same drop-all
        // route. IF EXISTS keeps a drop from failing when that table was never made.
        db.execSQL("DROP TABLE IF EXISTS tblCart");
        MainActivity.getActivity().Logger("tblCart Upgraded!");
        db.execSQL("DROP TABLE IF EXISTS tblSearchHistory");
        MainActivity.getActivity().Logger("tblSearchHistory Upgraded!");
        db.execSQL("DROP TABLE IF EXISTS tblMessages");
        MainActivity.getActivity().Logger("tblMessages Upgraded!");
        db.execSQL("DROP TABLE IF EXISTS tblInquiryHistory");
        MainActivity.getActivity().Logger("tblInquiryHistory Upgraded!");
        db.execSQL("DROP TABLE IF EXISTS tblNotifications");
        db.execSQL("DROP TABLE IF EXISTS tblFav");
        // Recreating after the drops restores the schema, and because each create statement uses
        // IF NOT EXISTS, running onCreate here cannot collide with a table that survived.
        onCreate(db);
    }
    public static final String TABLE_CART_CREATE =
            "CREATE TABLE IF NOT EXISTS tblCart(id TEXT, fboId TEXT, fname TEXT, description TEXT,minCap TEXT, maxCap TEXT, gPath TEXT, gName TEXT,isAvailable TEXT)";

    public static final String TABLE_SEARCH_HISTORY_CREATE =
            "CREATE TABLE IF NOT EXISTS tblSearchHistory(displayName TEXT, Args TEXT, Time TEXT)";

    public static final String TABLE_MESSAGING_CREATE =
            "CREATE TABLE IF NOT EXISTS tblMessages(msgNo TEXT, Title TEXT, Message TEXT, ButtonNames TEXT)";

    public static final String TABLE_INQUIRY_HISTORY_CREATE =
            "CREATE TABLE IF NOT EXISTS tblInquiryHistory(FBOid TEXT, Name TEXT, Date TEXT, Investment TEXT, Message TEXT, Status TEXT, ULDID Text)";

    /**
     * An INTEGER PRIMARY KEY column becomes the row id, so an insert that leaves id null gets the
     * next number from SQLite.
     */
    public static final String TABLE_Notifications_CREATE = "CREATE TABLE IF NOT EXISTS tblNotifications(id INTEGER PRIMARY KEY, Type TEXT, Data TEXT, Title TEXT, Body TEXT)";

    public static final String TABLE_Fav_CREATE = "CREATE TABLE IF NOT EXISTS tblFav(id INTEGER PRIMARY KEY, FBOid TEXT)";


}
