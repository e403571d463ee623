package com.valrelin.bdayphotocake;

import android.net.Uri;

import java.io.Serializable;

public class PhotoData implements Serializable {
    public String Data;
    public transient Uri VideoUri;
    public int Height;
    public int Width;

    /**
     * Argument order is width then height (width goes to Width, height to Height), unlike the field order.
     */
    public PhotoData(String path, Uri uri, int width, int height) {
        this.Data = path;
        this.VideoUri = uri;
        this.Height = height;
        this.Width = width;
    }

    public PhotoData(String path, Uri uri) {
        this.Data = path;
        this.VideoUri = uri;
    }
}
