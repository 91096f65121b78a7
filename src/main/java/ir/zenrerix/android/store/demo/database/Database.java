/*
 * Keeps a local SQLite database with two tables: a settings table holding a registered flag, an
 * app key and a profile id, and a city table that stores each city next to its state id and state
 * name. open() must run before any other call, because it builds the helper and sets the shared db
 * field that every query and update uses; close() releases it through the helper. Lookups bind
 * their argument as a query parameter, walk a cursor and return a single value, a list, or a
 * "id/name~" string. delete_db rebuilds both tables with the same schema that DbHelper.onCreate
 * creates.
 */
package ir.zenrerix.android.store.demo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * SQLite storage for the registration settings and the city and state lookups.
 */
public class Database {

    // Database Version
    private static final int DB_VERSION = 1;

    // Database Name
    private static final String DB_NAME = "storeDb";

    // Table Names
    private static final String TABLE_SETTINGS = "tbl_settings";
    /**
     * States have no table of their own; they are read from this table by grouping its rows on
     * STATE_ID.
     */
    private static final String TABLE_CITY = "tbl_city";

    // Common column names
    private static final String ID = "id";

    // TABLE_SETTINGS - column names
    private static final String REGISTERED = "registered";
    private static final String APP_KEY = "app_key";
    private static final String PROFILE_ID = "profile_id";

    // TABLE_CITY - column names
    private static final String CITY = "city";
    private static final String STATE_ID = "state_id";
    private static final String STATE = "state";

    /**
     * Stays null until open() runs, so any query called before open() fails on this field.
     */
    private SQLiteDatabase db;
    /**
     * Kept only so open() can build the helper later.
     */
    private final Context cntx;
    private DbHelper helper;

    public Database(Context c) {
        cntx = c;
    }

    /**
     * getWritableDatabase runs DbHelper.onCreate the first time the file is created, so both
     * tables exist after this returns; returning this lets callers write new Database(c).open().
     */
    public Database open() throws SQLException {
        helper = new DbHelper(cntx);
        db = helper.getWritableDatabase();
        return this;

    }

    /**
     * Closing the helper closes the db handle it gave out, so open() must run again before further
     * queries.
     */
    public void close() {
        helper.close();
    }


    /**
     * Drops and recreates both tables, discarding every row; the settings table comes back with no
     * row. The column lists must stay identical to onCreate.
     */
    public void delete_db() {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SETTINGS);
        db.execSQL("CREATE TABLE " + TABLE_SETTINGS + " (" + REGISTERED + " INTEGER, " + APP_KEY + " TEXT, " + PROFILE_ID + " INTEGER)");

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CITY);
        db.execSQL("CREATE TABLE " + TABLE_CITY + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + CITY + " TEXT, "
                + STATE_ID + " INTEGER, " + STATE + " TEXT)");

    }

    /**
     * Returns the id of the first row whose city matches exactly, or 0 when no row matches.
     */
    public int getID(String city) {

        String query = "SELECT " + ID + " FROM " + TABLE_CITY + " WHERE " + CITY + " = ?";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(city)});
        if (cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(ID));
            cursor.close();
            return id;
        } else {
            cursor.close();
            return 0;
        }

    }

    /**
     * Returns city names for the state in ascending id order, or an empty list when the state has
     * no cities.
     */
    public ArrayList<String> get_cities_by_state_id(String state_id) {
        String selecQuery = "SELECT " + CITY + " FROM " + TABLE_CITY + " WHERE " + STATE_ID + " = ? ORDER BY " + ID + " ASC";

        Cursor cursor = db.rawQuery(selecQuery, new String[]{String.valueOf(state_id)});
        ArrayList<String> result = new ArrayList<>();

        int iDistrict = cursor.getColumnIndex(CITY);
        if (cursor.moveToFirst()) {
            do {
                result.add(cursor.getString(iDistrict));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * Worked example: rows (5,"A") and (7,"B") make result go from null to "null5/A~" and then
     * "null5/A~7/B~". replaceAll then returns "5/A~7/B~".
     */
    public String get_cities(String state_id) {
        String selecQuery = "SELECT " + CITY + " , " + ID + " FROM " + TABLE_CITY + " WHERE " + STATE_ID + " = ? ORDER BY " + ID + " ASC";

        Cursor cursor = db.rawQuery(selecQuery, new String[]{String.valueOf(state_id)});
        String result = null;

        int iID = cursor.getColumnIndex(ID);
        int iDistrict = cursor.getColumnIndex(CITY);
        if (cursor.moveToFirst()) {
            do {
                // "id/city~" entries; the leading "null" is stripped below
                result += cursor.getString(iID) + "/" + cursor.getString(iDistrict) + "~";
            } while (cursor.moveToNext());
        }

        cursor.close();
        return result.replaceAll("null", "");

    }

    /**
     * Every row overwrites result, so the state name of the highest-id row for this state_id is
     * returned.
     */
    public String get_state(String state_id) {
        String selecQuery = "SELECT " + STATE + " FROM " + TABLE_CITY + " WHERE " + STATE_ID + " = ? ORDER BY " + ID + " ASC";

        Cursor cursor = db.rawQuery(selecQuery, new String[]{String.valueOf(state_id)});
        String result = null;

        int iState = cursor.getColumnIndex(STATE);
        if (cursor.moveToFirst()) {
            do {
                result = cursor.getString(iState);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return result.replaceAll("null", "");
    }

    /**
     * GROUP BY yields one row per state_id, ordered ascending. Each entry is built as
     * "state_id/state~", using the same null-prefix stripping as get_cities.
     */
    public String get_states() {
        String selecQuery = "SELECT " + STATE_ID + " , " + STATE + " FROM " + TABLE_CITY + " GROUP BY " + STATE_ID + " ORDER BY " + STATE_ID + " ASC";

        Cursor cursor = db.rawQuery(selecQuery, null);
        String result = null;

        int iState_id = cursor.getColumnIndex(STATE_ID);
        int iState = cursor.getColumnIndex(STATE);
        if (cursor.moveToFirst()) {
            do {
                // "state_id/state~" entries; the leading "null" is stripped below
                result += cursor.getString(iState_id) + "/" + cursor.getString(iState) + "~";
            } while (cursor.moveToNext());
        }

        cursor.close();
        return result.replaceAll("null", "");
    }

    /**
     * LIMIT 1 makes the loop run at most once. The method returns null when no row has this state
     * name.
     */
    public String get_state_id(String state) {
        String selecQuery = "SELECT " + STATE_ID + " FROM " + TABLE_CITY + " WHERE " + STATE + " = ? LIMIT 1";

        Cursor cursor = db.rawQuery(selecQuery, new String[]{String.valueOf(state)});
        String result = null;
        int iStateId = cursor.getColumnIndex(STATE_ID);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            result = cursor.getString(iStateId);
        }
        cursor.close();
        return result;
    }

    /**
     * Without a LIMIT the loop keeps the last match, which is the highest id because of the ORDER
     * BY. The method returns null when no row matches.
     */
    public String get_city_id(String city) {
        String selecQuery = "SELECT " + ID + " FROM " + TABLE_CITY + " WHERE " + CITY + " = ? ORDER BY " + ID + " ASC";

        Cursor cursor = db.rawQuery(selecQuery, new String[]{String.valueOf(city)});
        String result = null;
        int iID = cursor.getColumnIndex(ID);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            result = cursor.getString(iID);
        }
        cursor.close();
        return result;
    }

    /**
     * id is the primary key, so at most one row matches. The method returns null for an unknown
     * id.
     */
    public String get_city_by_id(String city_id) {
        String selecQuery = "SELECT " + CITY + " FROM " + TABLE_CITY + " WHERE " + ID + " = ? ORDER BY " + ID + " ASC";

        Cursor cursor = db.rawQuery(selecQuery, new String[]{String.valueOf(city_id)});
        String result = null;
        int iCity = cursor.getColumnIndex(CITY);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            result = cursor.getString(iCity);
        }
        cursor.close();
        return result;
    }

    /**
     * Maps a city id to its state id. The method returns null when the id is not in the table.
     */
    public String get_state_id_by_city(String city_id) {
        String selecQuery = "SELECT " + STATE_ID + " FROM " + TABLE_CITY + " WHERE " + ID + " = ? LIMIT 1";

        Cursor cursor = db.rawQuery(selecQuery, new String[]{String.valueOf(city_id)});
        String result = null;
        int iStateId = cursor.getColumnIndex(STATE_ID);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            result = cursor.getString(iStateId);
        }
        cursor.close();
        return result;
    }

    /**
     * Appends the flag of every settings row as decimal text. With one row holding 1 it returns
     * "1", and with no rows it returns "".
     */
    public String get_registered_status() {
        String[] col = {REGISTERED};
        Cursor c = db.query(TABLE_SETTINGS, col, null, null, null, null, null);
        String result = "";
        int iRegistered = c.getColumnIndex(REGISTERED);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            result += c.getInt(iRegistered);
        }
        c.close();
        return result;
    }

    /**
     * Uses the same concatenation as get_registered_status: one row holding 42 gives "42", and no
     * rows gives "".
     */
    public String get_profile_id() {
        String[] col = {PROFILE_ID};
        Cursor c = db.query(TABLE_SETTINGS, col, null, null, null, null, null);
        String result = "";
        int iProfileID = c.getColumnIndex(PROFILE_ID);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            result += c.getInt(iProfileID);
        }
        c.close();
        return result;
    }

    /**
     * Concatenates the key of every settings row. The method returns "" when the table is empty.
     */
    public String get_app_key() {
        String[] col = {APP_KEY};
        Cursor c = db.query(TABLE_SETTINGS, col, null, null, null, null, null);
        String result = "";
        int iAppKey = c.getColumnIndex(APP_KEY);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            result += c.getString(iAppKey);
        }
        c.close();
        return result;
    }

    /**
     * The update has no where clause, so it rewrites every settings row. It inserts nothing, so an
     * empty settings table stays empty.
     */
    public void set_register(int id, String app_key) {
        ContentValues cvUpdate = new ContentValues();
        cvUpdate.put(REGISTERED, 1);
        cvUpdate.put(APP_KEY, app_key);
        cvUpdate.put(PROFILE_ID, id);

        db.update(TABLE_SETTINGS, cvUpdate, null, null);
    }

    /**
     * Writes 0, "0" and 0 to every row, so for a single row get_registered_status then reads "0"
     * and get_app_key reads "0".
     */
    public void logout() {
        ContentValues cvUpdate = new ContentValues();
        cvUpdate.put(REGISTERED, 0);
        cvUpdate.put(APP_KEY, "0");
        cvUpdate.put(PROFILE_ID, 0);

        db.update(TABLE_SETTINGS, cvUpdate, null, null);
    }

    /**
     * Creates the schema when the database file is first opened under DB_NAME.
     */
    private static class DbHelper extends SQLiteOpenHelper {

        public DbHelper(Context context) {
            // The open call compares DB_VERSION with the version stored in the file to decide
            // whether to call onCreate or onUpgrade.
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_SETTINGS + " (" + REGISTERED + " INTEGER, " + APP_KEY + " TEXT, " + PROFILE_ID + " INTEGER)");
            db.execSQL("CREATE TABLE " + TABLE_CITY + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + CITY + " TEXT, "
                    + STATE_ID + " INTEGER, " + STATE + " TEXT)");
        }

        /**
         * The body is empty, so raising DB_VERSION would bump the stored version without changing
         * either table.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only one schema version exists.
        }

    }
}
