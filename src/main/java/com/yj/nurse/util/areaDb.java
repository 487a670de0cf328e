/*
 * Holds the city list in a local SQLite file. The inner Helper creates the area table and fills it
 * from the raw CSV resource the first time the file is opened. Callers call open before getall,
 * which returns a Cursor over all rows in insertion order, and call close when done. Before open,
 * db is null.
 */
package com.yj.nurse.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yj.nurse.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 城市表: _id, province 省, code 城市代码, name 城市名; 首次打开时由 res/raw/area.csv (省,代码,城市名) 建立
 */
public class areaDb {

    private static final String TABLE = "area";

    private final Context context;
    private final Helper helper;
    private SQLiteDatabase db;

    public areaDb(Context context) {
        // The application context is kept so the helper holds no Activity. It must be set before
        // Helper is built, because Helper reads this field.
        this.context = context.getApplicationContext();
        this.helper = new Helper();
    }

    public areaDb open() {
        // The first call creates the file and runs Helper.onCreate.
        db = helper.getReadableDatabase();
        return this;
    }

    /** 全部城市, 第 2 列为城市代码, 第 3 列为城市名 */
    public Cursor getall() {
        // _id follows the CSV line order, because rows are inserted one by one into an
        // AUTOINCREMENT key.
        return db.query(TABLE, new String[]{"_id", "province", "code", "name"}, null, null, null, null, "_id");
    }

    public void close() {
        helper.close();
    }

    private class Helper extends SQLiteOpenHelper {

        private Helper() {
            super(context, "area.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, province TEXT, code INTEGER, name TEXT)");
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        context.getResources().openRawResource(R.raw.area), "UTF-8"));
                for (String line; (line = reader.readLine()) != null; ) {
                    String[] row = line.split(",");
                    // Lines without exactly three comma-separated fields are skipped, such as a
                    // city name that contains a comma.
                    if (row.length == 3) {
                        ContentValues values = new ContentValues();
                        values.put("province", row[0]);
                        // A non-numeric code throws and, once wrapped below, aborts the creation.
                        // SQLiteOpenHelper runs onCreate inside a transaction, so the table is not
                        // kept and the next open tries again.
                        values.put("code", Integer.parseInt(row[1]));
                        values.put("name", row[2]);
                        db.insert(TABLE, null, values);
                    }
                }
                reader.close();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
