/*
 * Serializable cake entry with id, thumb and zip strings and int x, y, w, h, order and hide
 * values, all read-only except thumb.
 */
package com.valrelin.bdayphotocake.model;

import java.io.Serializable;

public class CakeModel implements Serializable {

    /**
     * Strings start empty rather than null and every int starts at zero.
     */
    private String id = "";
    private String thumb = "";
    private String zip = "";
    private int x;
    private int y;
    private int w;
    private int h;
    private int order;
    private int hide;

    /**
     * The only mutator; it replaces thumb without any check.
     */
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

    public int getX() {
        return x;
    }
    public int getY() {
        return y;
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
}
