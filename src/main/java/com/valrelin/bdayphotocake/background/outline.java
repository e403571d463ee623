package com.valrelin.bdayphotocake.background;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Static helpers for inflating views, building strings and logging.
 */
public class outline {
    /**
     * parent supplies only the Context; the view is inflated against root.
     */
    public static View inflateView(ViewGroup parent,int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attachToRoot);
    }

    public static String concat(String str1, String str2) {
        return str1 + str2 ;
    }

    public static StringBuilder newStringBuilder(String str1) {
        return new StringBuilder().append(str1);
    }

    /**
     * buildString("a", 1, "b", 2, "c") returns "a1b2c".
     */
    public static StringBuilder buildString(String str, int i, String str2, int j, String str3) {
        return new StringBuilder().append(str).append(i).append(str2).append(j).append(str3);
    }

    /**
     * tag is the log tag; prefix is joined with pos to form the message.
     */
    public static void logDebug(String prefix, int pos, String tag) {
        Log.d(tag, prefix + pos);
    }
}
