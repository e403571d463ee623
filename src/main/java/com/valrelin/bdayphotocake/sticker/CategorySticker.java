package com.valrelin.bdayphotocake.sticker;

import java.io.Serializable;

public class CategorySticker implements Serializable {

    /**
     * The category name, also the node under /Sticker that holds its stickers.
     */
    private String name = "";

    public String getName() {
        return this.name;
    }

}
