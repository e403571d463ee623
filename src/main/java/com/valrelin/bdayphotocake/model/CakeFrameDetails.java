/*
 * Groups seven public, mutable ints for a cake frame (Image, X, Y, W, H and the frame's width and
 * height), all set by one constructor.
 */
package com.valrelin.bdayphotocake.model;

import java.io.Serializable;

public class CakeFrameDetails implements Serializable {

    public int FrameWidth;
    public int FrameHeight;
    public int Image;
    public int X;
    public int Y;
    public int W;
    public int H;

    /**
     * The frame width and height come last in the argument list, after the X, Y, W, H values.
     */
    public CakeFrameDetails(int Image, int X, int Y, int W, int H, int FrameWidth, int FrameHeight) {
        this.Image = Image;
        this.X = X;
        this.Y = Y;
        this.W = W;
        this.H = H;
        this.FrameWidth = FrameWidth;
        this.FrameHeight = FrameHeight;
    }
}
