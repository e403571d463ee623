package com.valrelin.bdayphotocake.model;

import java.io.Serializable;

/**
 * One frame entry: CakeModel's fields plus the frame's full width and height, which x, y, w and h
 * (the photo hole) are measured against. Unset strings read as "" rather than null.
 */
public class FrameModel implements Serializable {

    private String id = "";
    private String thumb = "";
    private String zip = "";
    private int x;
    private int y;
    private int w;
    private int h;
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
    public int getWidth() {
        return width;
    }
    public int getHeight() {
        return height;
    }
}
