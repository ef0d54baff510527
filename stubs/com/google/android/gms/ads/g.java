// Stand-in for the ads SDK (not served): the interstitial. A load completes later on the main
// thread; showing it displays nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class g {
    private boolean loaded;

    public g(Context context) {
    }

    public void a(String adUnitId) {
    }

    public void a(c_2 request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        });
    }

    public boolean a() {
        return loaded;
    }

    public void b() {
    }
}
