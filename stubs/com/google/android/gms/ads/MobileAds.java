// Stand-in for the Google Mobile Ads SDK set-up that Connector.onCreate calls. No ad service can
// be reached here: set-up is accepted and does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
