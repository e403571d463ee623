package com.valrelin.bdayphotocake;

import android.view.View;

import c.b.a.g_2;
import c.b.a.p.d_2;
import c.b.a.p.f_2;
import c.b.a.r.e_2;

import com.editor.tools.AppUtils;

import java.util.ArrayList;

/**
 * Starts loading the full sticker image when a thumbnail is tapped, with StickerLoadListener as
 * the request's only listener.
 */
public class StickerClickListener implements View.OnClickListener {
    public final PhotoFrameActivity.StickerAdapter.StickerViewHolder holder;

    public StickerClickListener(PhotoFrameActivity.StickerAdapter.StickerViewHolder holder,
                                PhotoFrameActivity.StickerAdapter adapter) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        g_2 request = c.b.a.b_2.e(this.holder.getAdapter().getActivity())
                .k(AppUtils.stickers[this.holder.e()])
                .a(new f_2().e(R.drawable.loadingsticker));
        StickerLoadListener listener = new StickerLoadListener(this);
        // Any existing listeners are replaced, so only this tap's listener receives the result.
        request.H = null;
        (request.H = new ArrayList<>()).add(listener);
        d_2 submit = new d_2(Integer.MIN_VALUE, Integer.MIN_VALUE);
        request.v(submit, submit, request, e_2.b);
    }
}
