// Stand-in for uCrop's resources: its R names pointing at the app's resources of the same names.
package com.yalantis.ucrop;

public final class R {
    public static final class string {
        public static final int toast_cannot_retrieve_cropped_image = com.valrelin.bdayphotocake.R.string.toast_cannot_retrieve_cropped_image;
        public static final int ucrop_label_edit_photo = com.valrelin.bdayphotocake.R.string.ucrop_label_edit_photo;
        public static final int ucrop_done = com.valrelin.bdayphotocake.R.string.ucrop_done;
    }
}
