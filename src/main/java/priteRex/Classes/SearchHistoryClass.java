package priteRex.Classes;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The searches run so far (tblSearchHistory, newest first) and the last search (FranCostPref),
 * which the search forms start from.
 */
public class SearchHistoryClass {
    public DBHelper dbHelper;

    public SearchHistoryClass(Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * Keeps a search by its display name and its arguments as JSON; the same arguments saved
     * again move to the top instead of being listed twice.
     */
    public void setHistory(String displayName, String args, String time) {
        // Deleting before inserting gives a repeated search a new rowid, which puts it on top.
        // Arguments must match as exact strings, so the same JSON with other key order or spacing
        // becomes a new entry.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("tblSearchHistory", "Args=?", new String[]{args});
        ContentValues insertValues = new ContentValues();
        insertValues.put("displayName", displayName);
        insertValues.put("Args", args);
        insertValues.put("Time", time);
        db.insert("tblSearchHistory", null, insertValues);
        db.close();
    }

    /**
     * The display names of the saved searches, newest first.
     */
    public ArrayList<String> getHistory() {
        return getColumn("displayName");
    }

    /**
     * The arguments JSON of the saved searches, in the order of getHistory().
     */
    public ArrayList<String> getHistoryArgs() {
        // Indexes line up with getHistory() only if nothing is saved between the two calls, since
        // each runs its own query.
        return getColumn("Args");
    }

    private ArrayList<String> getColumn(String column) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // rowid DESC is insertion order reversed. An empty table gives an empty list. Each call
        // opens and closes the database.
        Cursor cursor = db.query("tblSearchHistory", new String[]{column}, null, null, null, null, "rowid DESC");
        ArrayList<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return values;
    }

    /**
     * displayNames is "<category>,<state>,<investment>".
     */
    public void setLastSearch(Context context, String catId, String stateCode, String minValue, String maxValue, String displayNames) {
        // commit() writes synchronously, so the next getLastSearch sees these values at once.
        context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE).edit()
                .putString("lastSearchCat", catId)
                .putString("lastSearchState", stateCode)
                .putString("lastSearchMin", minValue)
                .putString("lastSearchMax", maxValue)
                .putString("lastSearchNames", displayNames)
                .commit();
    }

    public String getLastSearchCat(Context context) {
        return getLastSearch(context, "lastSearchCat");
    }

    public String getLastSearchState(Context context) {
        return getLastSearch(context, "lastSearchState");
    }

    public String getLastSearchInvestmentMin(Context context) {
        return getLastSearch(context, "lastSearchMin");
    }

    public String getLastSearchInvestmentMax(Context context) {
        return getLastSearch(context, "lastSearchMax");
    }

    private String getLastSearch(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        // Empty string when no search has been saved yet.
        return settings.getString(key, "");
    }
}
