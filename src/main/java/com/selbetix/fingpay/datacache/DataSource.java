/*
 * Wraps the fingpay_sdk database from DataHelper with two inner helpers: ShardPreferences, a
 * string key/value store, and Banks, a cache of bank master records. Both share the outer database
 * field, and each public operation opens it, does its work and closes the helper again, so no call
 * relies on a connection staying open between calls. open and openRead reacquire a connection
 * whenever the field is null or closed, which lets nested calls such as set calling exists and
 * then create keep working after an inner close.
 */
package com.selbetix.fingpay.datacache;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.selbetix.fingpay.data.BankDetailsMasterDataModel;
import com.selbetix.fingpay.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DataSource {
    // Database fields
    private SQLiteDatabase database;
    private DataHelper dbHelper;

    public ShardPreferences shardPreferences;
    public Banks banks;

    public DataSource(Context context) {
        try {
            dbHelper = new DataHelper(context);
            shardPreferences = new ShardPreferences();
            banks = new Banks();
        } catch (SQLiteException | VerifyError e) {

        }
    }

    @SuppressLint("NewApi")
    public void open() throws SQLException {
        // Reopens when there is no connection yet or the last one was closed; an already open
        // connection is reused.
        if ((database != null && database.isOpen() == false) || database == null) {
            try {
                database = dbHelper.getWritableDatabase();
            } catch (Exception e) {
            }
        }
    }

    public void openRead() throws SQLException {
        // Same reopen rule as open, but asking the helper for a readable connection.
        if ((database != null && database.isOpen() == false) || database == null) {
            database = dbHelper.getReadableDatabase();
        }

    }

    /**
     * Closing the helper closes the database it handed out, leaving the field a closed handle
     * until the next open.
     */
    public void close() {
        if (database != null && database.isOpen()) {
            dbHelper.close();
        }
    }

    public class ShardPreferences {

        /**
         * Upsert: a value rejected by Utils.isValidString is stored as an empty string because the
         * column is not null, and a rejected key makes the call do nothing. exists chooses between
         * insert and update, keeping one row per key although the schema allows duplicates.
         */
        public void set(String key, String value) {
            open();
            try {

                if (!Utils.isValidString(value)) {
                    value = "";
                }

                if (Utils.isValidString(key)) {
                    // exists closes the helper before returning, so create and update each call
                    // open again for a fresh connection.
                    int itemId = exists(key);
                    if (itemId == -1) {
                        create(key, value);
                    } else {
                        update(key, value);
                    }
                }
            } catch (Exception e) {
            }
            close();
        }

        /**
         * Rewrites the value of every row with a matching key; a key with no row stays unstored.
         */
        public void update(String key, String value) {
            open();
            try {
                ContentValues values = new ContentValues();
                values.put(DataHelper.SHARED_PREF_COLUMN_VALUE, value);
                database.update(DataHelper.SHARED_PREF_TABLE_NAME, values, DataHelper.SHARED_PREF_COLUMN_KEY + " = ?", new String[]{key});
            } catch (Exception e) {
            }
            close();
        }

        public void create(String key, String value) {
            open();
            try {
                ContentValues values = new ContentValues();
                values.put(DataHelper.SHARED_PREF_COLUMN_KEY, key);
                values.put(DataHelper.SHARED_PREF_COLUMN_VALUE, value);
                database.insert(DataHelper.SHARED_PREF_TABLE_NAME, null, values);
            } catch (Exception e) {
            }
            close();
        }

        /**
         * Removes all rows with the key; no match is not an error.
         */
        public void delete(String key) {
            open();
            try {
                database.delete(DataHelper.SHARED_PREF_TABLE_NAME, DataHelper.SHARED_PREF_COLUMN_KEY + " = ?", new String[]{key});
            } catch (Exception e) {
            }
            close();
        }

        /**
         * Returns every pair in table order, relying on the KEY, VALUE column order that
         * cursorToItem reads; on a query error the items gathered so far are returned.
         */
        public List<SharedPreferenceItem> getAll() {
            openRead();
            List<SharedPreferenceItem> items = new ArrayList<SharedPreferenceItem>();
            Cursor cursor = null;
            try {
                cursor = database.query(DataHelper.SHARED_PREF_TABLE_NAME, DataHelper.SHARED_PREF_COLUMNS, null, null, null, null, null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    SharedPreferenceItem item = cursorToItem(cursor);

                    items.add(item);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                cursor = null;
            }
            if (cursor != null)
                cursor.close();
            close();
            return items;
        }

        /**
         * Returns the first matching value, or an empty string when no row matches or the query
         * fails, so a missing key looks the same as a stored empty value.
         */
        public String getValue(String key) {
            openRead();
            String selectQuery = "";
            String result = "";
            Cursor cursor = null;
            try {
                selectQuery = "SELECT  " + DataHelper.SHARED_PREF_COLUMN_VALUE + " FROM " + DataHelper.SHARED_PREF_TABLE_NAME + " WHERE " + DataHelper.SHARED_PREF_COLUMN_KEY + " = ?";

                cursor = database.rawQuery(selectQuery, new String[]{key});

                if (cursor.moveToFirst()) {
                    result = cursor.getString(0);
                }
            } catch (Exception e) {
                cursor = null;
            }

            if (cursor != null)
                cursor.close();
            close();
            return result;
        }

        /**
         * Returns the SHARED_PREF_KEY_ID of the first matching row, or -1 when there is none or
         * the query fails; set treats -1 as the cue to insert.
         */
        public int exists(String key) {
            openRead();
            String selectQuery = "";
            int result = -1;
            try {
                selectQuery = "SELECT  " + DataHelper.SHARED_PREF_KEY_ID + " FROM " + DataHelper.SHARED_PREF_TABLE_NAME + " WHERE " + DataHelper.SHARED_PREF_COLUMN_KEY + " = ?";

                Cursor cursor = database.rawQuery(selectQuery, new String[]{key});

                if (cursor.moveToFirst()) {
                    result = cursor.getInt(0);
                }
            } catch (Exception e) {
            }
            close();
            return result;
        }

        private SharedPreferenceItem cursorToItem(Cursor cursor) {
            return new SharedPreferenceItem(cursor.getString(0), cursor.getString(1));
        }
    }

    public class Banks {

        /**
         * Deletes every bank row but keeps the table; with AUTOINCREMENT, new ids continue past
         * the old highest one.
         */
        public void truncateTable() {
            open();
            if (database != null) {
                String deleteQuery = "DELETE FROM " + DataHelper.BANKS_TABLE_NAME;
                database.execSQL(deleteQuery);
            }
            close();
        }

        public void clearAll() {
            open();

            String deleteQuery = "DELETE FROM " + DataHelper.BANKS_TABLE_NAME;
            database.execSQL(deleteQuery);

            close();
        }

        /**
         * Replaces the cache with the list and returns how many inserts succeeded, or -1 when the
         * list fails Utils.isValidArrayList. Old rows are deleted in a separate step before the
         * insert transaction begins.
         */
        public int cacheBanks(List<BankDetailsMasterDataModel> list) {
            int count = 0;

            if (!Utils.isValidArrayList((ArrayList) list)) {
                return -1;
            }
            truncateTable();

            open();
            // All inserts share one transaction, marked successful after the loop whatever the
            // single results, so every row that did insert is committed.
            database.beginTransaction();
            for (BankDetailsMasterDataModel data : list) {
                ContentValues values = new ContentValues();
                values.put(DataHelper.BANKS_COLUMN_ID, data.getId());
                values.put(DataHelper.BANKS_COLUMN_ACTIVE_FLAG, data.getActiveFlag());
                values.put(DataHelper.BANKS_COLUMN_BANK_NAME, data.getBankName());
                values.put(DataHelper.BANKS_COLUMN_BANK_IIN, data.getIinno());
                values.put(DataHelper.BANKS_COLUMN_DETAILS, data.getDetails());
                values.put(DataHelper.BANKS_COLUMN_REMARKS, data.getRemarks());
                values.put(DataHelper.BANKS_COLUMN_TIMESTAMP, data.getTimestamp());

                long insertId = database.insert(DataHelper.BANKS_TABLE_NAME, null, values);

                // insert returns -1 on failure, so only stored rows count: with 3 banks and one
                // failed insert the method returns 2.
                if (insertId > -1) {
                    ++count;
                }
            }
            database.setTransactionSuccessful();
            database.endTransaction();
            close();
            return count;
        }

        /**
         * Builds a new model per cached row; an empty table gives an empty list. Column indexes
         * are looked up by name once, on the first row, so the SELECT * column order does not
         * matter.
         */
        public ArrayList<BankDetailsMasterDataModel> getAllBankss() {
            ArrayList<BankDetailsMasterDataModel> list = new ArrayList<BankDetailsMasterDataModel>();
            BankDetailsMasterDataModel data;
            openRead();
            String selectQuery = "SELECT * FROM " + DataHelper.BANKS_TABLE_NAME;
            Cursor c = database.rawQuery(selectQuery, null);

            int idxId, idxActiveFlag, idxBankName, idxDetails, idxBankIIN, idxTimestamp, idxRemarks;

            if (c.moveToFirst()) {
                idxId = c.getColumnIndex(DataHelper.BANKS_COLUMN_ID);
                idxActiveFlag = c.getColumnIndex(DataHelper.BANKS_COLUMN_ACTIVE_FLAG);
                idxBankName = c.getColumnIndex(DataHelper.BANKS_COLUMN_BANK_NAME);
                idxBankIIN = c.getColumnIndex(DataHelper.BANKS_COLUMN_BANK_IIN);
                idxDetails = c.getColumnIndex(DataHelper.BANKS_COLUMN_DETAILS);
                idxRemarks = c.getColumnIndex(DataHelper.BANKS_COLUMN_REMARKS);
                idxTimestamp = c.getColumnIndex(DataHelper.BANKS_COLUMN_TIMESTAMP);

                do {
                    data = new BankDetailsMasterDataModel();
                    data.setId(c.getInt(idxId));
                    data.setActiveFlag(c.getInt(idxActiveFlag));
                    data.setBankName(c.getString(idxBankName));
                    data.setIinno(c.getString(idxBankIIN));
                    data.setDetails(c.getString(idxDetails));
                    data.setRemarks(c.getString(idxRemarks));
                    data.setTimestamp(c.getString(idxTimestamp));
                    list.add(data);
                } while (c.moveToNext());
            }
            close();
            return list;
        }
    }
}
