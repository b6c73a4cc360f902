/*
 * Defines the SQLite schema for a local cache database named fingpay_sdk, holding a key/value
 * table used like shared preferences and a table of bank records. SQLiteOpenHelper calls onCreate
 * on first open to run both CREATE statements, and onUpgrade when DATABASE_VERSION rises. Column
 * names and statements are public or protected constants that DataSource uses to build its
 * queries.
 */
package com.selbetix.fingpay.datacache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "fingpay_sdk";

    //Define Database version (increase it when you want to update db schema).
    public static final int DATABASE_VERSION = 1;

    //shared preferences table
    public static final String SHARED_PREF_KEY_ID = "SHARED_PREF_KEY_ID";
    public static final String SHARED_PREF_TABLE_NAME = "sharedpreferences";
    public static final String SHARED_PREF_COLUMN_KEY = "KEY";
    public static final String SHARED_PREF_COLUMN_VALUE = "VALUE";
    /**
     * Order matters: readers take index 0 as the key and index 1 as the value.
     */
    public static final String[] SHARED_PREF_COLUMNS = {SHARED_PREF_COLUMN_KEY, SHARED_PREF_COLUMN_VALUE};
    /**
     * KEY has no unique constraint, so one row per key is kept only by callers checking for an
     * existing row before inserting; both columns are not null, so a null value must be replaced
     * before insert.
     */
    public static final String SHARED_PREF_DATABASE_CREATE = "create table "
            + SHARED_PREF_TABLE_NAME
            + "(" + SHARED_PREF_KEY_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + SHARED_PREF_COLUMN_KEY + " text not null"
            + ", " + SHARED_PREF_COLUMN_VALUE + " text not null"
            + ");";

    //Banks table
    public static final String BANKS_TABLE_NAME = "BANKS";
    /**
     * Each bank column name is prefixed with the table name, so BANKS_COLUMN_ID is the literal
     * string BANKS_COLUMN_ID used in queries and cursor lookups.
     */
    protected static final String BANKS_KEY_ID = BANKS_TABLE_NAME + "_" + "KEY_ID";
    protected static final String BANKS_COLUMN_ID = BANKS_TABLE_NAME + "_" + "COLUMN_ID";
    protected static final String BANKS_COLUMN_ACTIVE_FLAG = BANKS_TABLE_NAME + "_" + "COLUMN_ACTIVE_FLAG";
    protected static final String BANKS_COLUMN_BANK_NAME = BANKS_TABLE_NAME + "_" + "COLUMN_BANK_NAME";
    protected static final String BANKS_COLUMN_BANK_IIN = BANKS_TABLE_NAME + "_" + "COLUMN_BANK_IIN";
    protected static final String BANKS_COLUMN_DETAILS = BANKS_TABLE_NAME + "_" + "COLUMN_DETAILS";
    protected static final String BANKS_COLUMN_REMARKS = BANKS_TABLE_NAME + "_" + "COLUMN_REMARKS";
    protected static final String BANKS_COLUMN_TIMESTAMP = BANKS_TABLE_NAME + "_" + "COLUMN_TIMESTAMP";

    public static final String BANKS_DATABASE_CREATE = "create table "
            + BANKS_TABLE_NAME
            + "(" + BANKS_KEY_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + BANKS_COLUMN_ID + " INTEGER"
            + ", " + BANKS_COLUMN_ACTIVE_FLAG + " INTEGER"
            + ", " + BANKS_COLUMN_BANK_NAME + " TEXT"
            + "," + BANKS_COLUMN_BANK_IIN + " TEXT"
            + "," + BANKS_COLUMN_DETAILS + " TEXT"
            + "," + BANKS_COLUMN_REMARKS + " TEXT"
            + "," + BANKS_COLUMN_TIMESTAMP + " TEXT"
            + " );";

    public String[] BANKSColumns = {BANKS_KEY_ID, BANKS_COLUMN_ID, BANKS_COLUMN_ACTIVE_FLAG, BANKS_COLUMN_BANK_NAME, BANKS_COLUMN_BANK_IIN, BANKS_COLUMN_DETAILS, BANKS_COLUMN_TIMESTAMP, BANKS_COLUMN_TIMESTAMP};

    public DataHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SHARED_PREF_DATABASE_CREATE);
        db.execSQL(BANKS_DATABASE_CREATE);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
        db.execSQL("DROP TABLE IF EXISTS " + SHARED_PREF_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + BANKS_TABLE_NAME);
        onCreate(db);
    }
}
