// Stand-in for Firebase Realtime Database: a path in the tree; a single-value read GETs "<url>/<path>.json" off the main thread and answers on it.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DatabaseReference {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final String url;
    private final String path;

    DatabaseReference(String url, String path) {
        this.url = url;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new DatabaseReference(url, path.isEmpty() ? child : path + "/" + child);
    }

    public DatabaseReference getRef() {
        return this;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            try {
                // Each read is a fresh request with no auth token and no cache. The SDK would
                // serve cached data or wait for a connection rather than fail.
                Object value = new JSONTokener(get(url + "/" + path + ".json")).nextValue();
                String key = path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
                DataSnapshot snapshot = new DataSnapshot(key, value);
                main.post(() -> listener.onDataChange(snapshot));
            } catch (Exception e) {
                // Every failure, an HTTP 401 from the rules or bad JSON included, is reported as
                // NETWORK_ERROR here; Firebase reports a rule denial as PERMISSION_DENIED.
                DatabaseError error = new DatabaseError(DatabaseError.NETWORK_ERROR, e.toString());
                main.post(() -> listener.onCancelled(error));
            }
        });
    }

    private static String get(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + address);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
