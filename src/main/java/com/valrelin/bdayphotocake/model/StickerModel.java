/*
 * Serializable wrapper exposing one read-only string, turl, empty by default.
 */
package com.valrelin.bdayphotocake.model;

import java.io.Serializable;

public class StickerModel implements Serializable {

    private String turl = "";

    public String getTurl() {
        return turl;
    }
}
