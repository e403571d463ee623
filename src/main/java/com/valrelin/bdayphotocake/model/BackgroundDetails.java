/*
 * Holds a chosen background's ID and zip URL as two package-private strings with getters and
 * setters.
 */
package com.valrelin.bdayphotocake.model;

import java.io.Serializable;

public class BackgroundDetails implements Serializable {

    String FrameID;
    String ZipURLs;

    /**
     * The BackgroundID accessors read and write the FrameID field.
     */
    public String getBackgroundID() {
        return FrameID;
    }

    public void setBackgroundID(String FrameID) {
        this.FrameID = FrameID;
    }

    public String getZipURLs() {
        return ZipURLs;
    }

    public void setZipURLs(String ZipURLs) {
        this.ZipURLs = ZipURLs;
    }
}
