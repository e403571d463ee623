package com.valrelin.bdayphotocake;

import android.net.Uri;

import java.io.Serializable;

public class PhotoData implements Serializable {
    public String Data;
    public transient Uri VideoUri;
    public int Height;
    public int Width;

    /**
     * Argument order is width then height (i goes to Width, i2 to Height), unlike the field order.
     */
    public PhotoData(String str, Uri uri, int i, int i2) {
        this.Data = str;
        this.VideoUri = uri;
        this.Height = i2;
        this.Width = i;
    }

    public PhotoData(String str, Uri uri) {
        this.Data = str;
        this.VideoUri = uri;
    }
}
