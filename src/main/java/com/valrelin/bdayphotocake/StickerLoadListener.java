package com.valrelin.bdayphotocake;

import c.b.a.l.a_2;
import c.b.a.l.u.r;
import c.b.a.p.e_2;
import c.b.a.p.i.h;

/**
 * Load callback for a tapped sticker. A successful load is forwarded to the UI thread to add the
 * sticker.
 */
public class StickerLoadListener implements e_2 {
    public final StickerClickListener holder;

    public StickerLoadListener(StickerClickListener holder) {
        this.holder = holder;
    }


    @Override
    public boolean h(Object resource, Object model, h target, a_2 dataSource, boolean isFirstResource) {
        this.holder.holder.getAdapter().getActivity().runOnUiThread(new AddStickerRunnable(this, resource));
        return false;
    }

    /**
     * Failures are ignored; no sticker is added.
     */
    @Override
    public boolean j(r e, Object model, h target, boolean isFirstResource) {
        return false;
    }
}
