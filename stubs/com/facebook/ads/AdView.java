// Stand-in for Facebook Audience Network: banner view; no ad ever loads, so it stays empty.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /** Nothing to show: no ad loads and no listener is set. */
    public void loadAd() {
    }

    /** Nothing to release: no ad ever loads. */
    public void destroy() {
    }
}
