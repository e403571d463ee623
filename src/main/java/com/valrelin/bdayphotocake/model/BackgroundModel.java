/*
 * Serializable record of a background's id, thumb and zip strings, plus int hide, width and height
 * values.
 */
package com.valrelin.bdayphotocake.model;

import java.io.Serializable;

public class BackgroundModel implements Serializable {

    /**
     * Strings start empty, not null, and only thumb has a setter, so code here can change no other
     * field.
     */
    private String id = "";
    private String thumb = "";
    private String zip = "";
    private int hide;
    private int width;
    private int height;

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getId() {
        return id;
    }

    public String getThumb() {
        return thumb;
    }

    public String getZip() {
        return zip;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getHide() {
        return hide;
    }
}
