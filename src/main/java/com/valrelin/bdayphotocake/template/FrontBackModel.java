/*
 * Holds one template's back, front and thumbnail paths, plus optional bitmaps already in memory.
 * GetBackBitmap and GetFrontBitmap return the stored bitmap when there is one. Otherwise they
 * decode from the matching path through Bitmap_Util on every call.
 */
package com.valrelin.bdayphotocake.template;

import android.content.Context;
import android.graphics.Bitmap;

public class FrontBackModel {
    private String Back;
    private String Front;
    private Bitmap BG;
    private Bitmap frontBitmap;
    private String Thumb;

    public String GetThumb() {
        return Thumb;
    }

    public void SetThumb(String path) {
        Thumb = path;
    }
    public void SetBG(Bitmap bitmap) {
        BG = bitmap;
    }
    public Bitmap GetBackBitmap(Context context) {
        // The decoded bitmap is not stored in BG, so each call decodes the file or asset again
        // until SetBG supplies one.
        if (BG == null) {
            return Bitmap_Util.CreateAssestAndFilePathBitmap(context, GetBack());
        }
        return BG;

    }
    public Bitmap GetFrontBitmap(Context context) {
        // frontBitmap is not assigned anywhere in this class, so this branch decodes from the
        // Front path on each call.
        if (frontBitmap == null) {
            return Bitmap_Util.CreateAssestAndFilePathBitmap(context, GetFront());
        }
        return frontBitmap;

    }

    public void SetBack(String path) {
        Back = path;
    }

    public String GetBack() {
        return Back;
    }

    public void SetFront(String path) {
        Front = path;
    }

    public String GetFront() {
        return Front;
    }
}
