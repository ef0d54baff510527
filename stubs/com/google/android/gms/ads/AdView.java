// Stand-in for the ads SDK (not served): the banner, an empty view. A load completes later on
// the main thread and reports onAdLoaded to the listener set by then.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }
}
