// Small replacement for the ActiveAndroid ORM written for this project (a stand-in, not the library).
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.util.Log;

/** Opens the database and exposes logging and transaction switches. */
public final class ActiveAndroid {
    static final String DEFAULT_DB_NAME = "Application.db";

    private static volatile SQLiteOpenHelper sHelper;

    private ActiveAndroid() {
    }

    /** Uses the manifest meta-data "AA_DB_NAME" as the file name, or DEFAULT_DB_NAME. */
    public static void initialize(Context context) {
        String name = DEFAULT_DB_NAME;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getString("AA_DB_NAME") != null) {
                name = info.metaData.getString("AA_DB_NAME");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // keep the default name
        }
        initialize(new Configuration.Builder(context).setDatabaseName(name).create());
    }

    /** Opens (creating if needed) the database. Tables are created when a model class is first used. */
    public static synchronized void initialize(Configuration configuration) {
        if (sHelper != null) {
            sHelper.close();
        }
        Tables.forgetCreated();
        SQLiteOpenHelper helper = new Helper(configuration.context, configuration.databaseName);
        helper.getWritableDatabase();
        sHelper = helper;
    }

    public static void setLoggingEnabled(boolean enabled) {
        Log.setEnabled(enabled);
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        SQLiteDatabase db = getDatabase();
        db.endTransaction();
        if (!db.inTransaction()) {
            // A rolled back transaction also undoes CREATE TABLE statements run inside it.
            Tables.forgetCreated();
        }
    }

    /** The open database; initialize must have been called. */
    public static SQLiteDatabase getDatabase() {
        return sHelper.getWritableDatabase();
    }

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context, String name) {
            super(context, name, null, 1);
        }

        @Override
        public void onConfigure(SQLiteDatabase db) {
            db.setForeignKeyConstraintsEnabled(true);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
