/*
 * Pairs a chosen frame's ID with its zip URL; FrameFragment fills both from the tapped item and
 * reads them while downloading.
 */
package com.valrelin.bdayphotocake.model;

import java.io.Serializable;

public class FrameDetails implements Serializable {
    String FrameID;
    String ZipURLs;

    public String getFrameID() {
        return FrameID;
    }

    public void setFrameID(String FrameID) {
        this.FrameID = FrameID;
    }

    public String getZipURLs() {
        return ZipURLs;
    }

    public void setZipURLs(String ZipURLs) {
        this.ZipURLs = ZipURLs;
    }
}
