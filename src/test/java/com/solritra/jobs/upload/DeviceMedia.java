package com.solritra.jobs.upload;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The device's media store as MediaScanner reads it: the "media" provider's files table holds the
 * paths of the files a test writes, and each file's tags are what the system's retriever reads.
 */
public class DeviceMedia extends ContentProvider {

    private SQLiteDatabase files;

    /** Installs the store, empty. */
    static void install() {
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
    }

    /**
     * Writes a file at the path under the device's storage and adds it to the store, with its tags
     * as pairs of a MediaMetadataRetriever key and a value.
     */
    static File add(String path, Object... tags) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("audio of " + path).getBytes(StandardCharsets.UTF_8));
        for (int i = 0; i < tags.length; i += 2) {
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), (Integer) tags[i], (String) tags[i + 1]);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Files.getContentUri("external"), row);
        return file;
    }

    @Override
    public boolean onCreate() {
        files = SQLiteDatabase.create(null);
        files.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return files.query("files", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, files.insert("files", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
