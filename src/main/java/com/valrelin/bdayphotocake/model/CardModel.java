/*
 * Serializable card entry with id, thumb and zip strings and int order and hide values, read-only
 * except thumb.
 */
package com.valrelin.bdayphotocake.model;

import java.io.Serializable;

public class CardModel implements Serializable {

    /**
     * Strings default to empty, not null, and the ints default to zero.
     */
    private String id = "";
    private String thumb = "";
    private String zip = "";
    private int order;
    private int hide;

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
    public int getHide() {
        return hide;
    }
    public int getOrder() {
        return order;
    }
}
