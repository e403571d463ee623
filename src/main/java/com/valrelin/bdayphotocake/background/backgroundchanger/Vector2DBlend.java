/*
 * A PointF used as a span vector; angleBetween normalizes both arguments in place and returns v2's
 * direction minus v1's in degrees, which falls between -360 and 360.
 */
package com.valrelin.bdayphotocake.background.backgroundchanger;

import android.graphics.PointF;

public class Vector2DBlend extends PointF {

    public Vector2DBlend(float x, float y) {
        super(x, y);
    }

    public static float angleBetween(Vector2DBlend v1, Vector2DBlend v2) {
        v1.normalize();
        v2.normalize();
        return (float) ((Math.atan2(v2.y,v2.x) - Math.atan2(v1.y,v1.x)) * 57.29577951308232);
    }

    public void normalize() {
        float hypot = (float)Math.sqrt(y * y + x * x);
        x = x / hypot;
        y = y / hypot;
    }
}
