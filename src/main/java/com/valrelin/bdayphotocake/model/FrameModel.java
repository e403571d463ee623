package com.valrelin.bdayphotocake.model;

/**
 * One frame entry: CakeModel's fields plus the frame's full width and height, which x, y, w and h
 * (the photo hole) are measured against. Unset strings read as "" rather than null.
 */
public class FrameModel extends CakeModel {

    private int width;
    private int height;

    public int getWidth() {
        return width;
    }
    public int getHeight() {
        return height;
    }
}
