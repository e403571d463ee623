/*
 * Serializable sticker entry exposing one image URL, which the adapter loads through Glide.
 */
package com.valrelin.bdayphotocake.sticker;

import java.io.Serializable;

public class StickerModel implements Serializable {

    private String url="";
    public String getUrl() {
        return this.url;
    }

}
