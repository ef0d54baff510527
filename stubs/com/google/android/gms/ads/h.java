// Stand-in for the ads SDK (not served): initialising it does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class h {
    public static void a(Context context, String appId) {
    }
}
