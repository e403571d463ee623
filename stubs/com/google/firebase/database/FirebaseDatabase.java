// Stand-in for Firebase Realtime Database: reads the JSON tree over HTTP (REST "<url>/<path>.json") from the URL in the string resource firebase_database_url.
package com.google.firebase.database;

import android.content.Context;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final String url;

    private FirebaseDatabase(String url) {
        this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** The URL comes from the string resource firebase_database_url, as for the real SDK. */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            try {
                Context context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                int id = context.getResources().getIdentifier("firebase_database_url", "string", context.getPackageName());
                instance = new FirebaseDatabase(context.getString(id));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No application to read firebase_database_url from", e);
            }
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(url, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }
}
