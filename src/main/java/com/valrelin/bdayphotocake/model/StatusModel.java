/*
 * Serializable status entry with id, thumb and zip strings and int w, h, hide, order and time
 * values, all read-only except thumb.
 */
package com.valrelin.bdayphotocake.model;

import java.io.Serializable;

public class StatusModel implements Serializable {

    /**
     * Strings default to empty rather than null and every int to zero, and only setThumb can
     * change a field here.
     */
    private String id = "";
    private String thumb = "";
    private String zip = "";
    private int w;
    private int h;
    private int hide;
    private int order;
    private int time;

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
    public int getW() {
        return w;
    }
    public int getH() {
        return h;
    }
    public int getHide() {
        return hide;
    }
    public int getOrder() {
        return order;
    }
    public int getTime() {
        return time;
    }
}
