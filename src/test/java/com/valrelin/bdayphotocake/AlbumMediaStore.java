package com.valrelin.bdayphotocake;

import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * The system's MediaStore images table with the columns the home album reads (bucket, date added,
 * size), registered over StorageRule's: rows are added as the media scanner would after a save;
 * queries run the app's own selection and sort order.
 */
public class AlbumMediaStore extends ContentProvider {
    static SQLiteDatabase db;
    /** When set, deleting a row throws as Android 10+ does for files the app may not delete itself. */
    static boolean denyDelete;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, width INTEGER, height INTEGER, bucket_display_name TEXT, title TEXT, date_added INTEGER)");
        denyDelete = false;
        return true;
    }

    /** Scans a saved file into the table. */
    static void scan(File file, long dateAdded) {
        ContentValues v = new ContentValues();
        v.put("_data", file.getPath());
        v.put("bucket_display_name", file.getParentFile().getName());
        v.put("title", file.getName());
        v.put("date_added", dateAdded);
        db.insert("images", null, v);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query("images", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        if (denyDelete) {
            throw new SecurityException("not the owner of " + uri);
        }
        String id = uri.getLastPathSegment();
        Cursor c = db.query("images", new String[]{"_data"}, "_id = ?", new String[]{id}, null, null, null);
        if (c.moveToFirst()) {
            new File(c.getString(0)).delete();
        }
        c.close();
        return db.delete("images", "_id = ?", new String[]{id});
    }

    /** MediaStore.createDeleteRequest: the system's confirmation screen, as a PendingIntent. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, new Intent(method), PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
