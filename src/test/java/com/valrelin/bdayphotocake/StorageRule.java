package com.valrelin.bdayphotocake;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * Storage for one test: a stand-in for the device's media provider (Robolectric has none), one
 * images table with the columns the album reads; FileProvider's roots and Glide, which static
 * fields keep from test to test although every test has its own application and data folders.
 * {@link #savePhoto} saves a PNG in StartActivity.appFolderPath as SaveActivity does and adds the
 * row the media scanner would add.
 */
public class StorageRule extends ExternalResource {
    @Override
    protected void before() throws Exception {
        Robolectric.setupContentProvider(Provider.class, MediaStore.AUTHORITY);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Glide.tearDown();
    }

    @Override
    protected void after() {
        Glide.tearDown();
    }

    public static File savePhoto(String name, int color) throws Exception {
        File file = TestUtil.writePng(TestUtil.solid(60, 60, color), new File(StartActivity.appFolderPath + File.separator + name + ".png"));
        scan(file);
        return file;
    }

    /** The row the media scanner adds for a saved file: its path, title and display name. */
    public static void scan(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.TITLE, file.getName().replaceFirst("\\.png$", ""));
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static class Provider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, _display_name TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query("images", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("images", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
