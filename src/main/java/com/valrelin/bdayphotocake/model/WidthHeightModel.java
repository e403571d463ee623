/*
 * Mutable pair of public int height and width, both starting at zero.
 */
package com.valrelin.bdayphotocake.model;

public class WidthHeightModel {
    public int height, width;
    public WidthHeightModel(){
        height = 0;
        width = 0;
    }
}
