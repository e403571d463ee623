package com.editor.tools;

import com.valrelin.bdayphotocake.R;

/**
 * Drawable ids of the start-flow editor's pictures. Index i of frames and cakes has its photo hole
 * under the key "frame" + i or "cake" + i in assets/birthday.json.
 */
public class AppUtils {
    public static int[] frames = {R.drawable.frame0, R.drawable.frame1, R.drawable.frame2};
    public static int[] cakes = {R.drawable.cake0, R.drawable.cake1, R.drawable.cake2};
    public static int[] stickers = {R.drawable.sticker0, R.drawable.sticker1, R.drawable.sticker2, R.drawable.sticker3};
}
