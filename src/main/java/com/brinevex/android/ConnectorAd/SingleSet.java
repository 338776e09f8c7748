package com.brinevex.android.ConnectorAd;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import c.b.b.a.a.l;
import c.b.b.a.a.t.d;

import com.brinevex.android.connector.R;

/**
 * Requests an interstitial when created and shows it when the screen is paused, if one has loaded.
 */
public class SingleSet extends FragmentActivity {
    public c.b.b.a.a.t.c_2 interstitialAd;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.singleset_layout);
        final c.b.b.a.a.t.a_2.a_3 builtA = new c.b.b.a.a.t.a_2.a_3();
        final c.b.b.a.a.t.a_2 adRequestIA = new c.b.b.a.a.t.a_2(builtA);
        //Load interstitialAd
        final d adLoadCallback = new d() {
            @Override
            public void a(l interstitialAdError) {
                interstitialAd = null;

            }
            @Override
            public void b(Object ad) {
                interstitialAd = (c.b.b.a.a.t.c_2)ad;
            }
        };
        c.b.b.a.a.t.c_2.d(this, "ca-app-pub-0000000000000000/0000000002",
                adRequestIA, adLoadCallback);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Null while the load is pending, after it failed or once the ad is shown. Pausing then
        // shows nothing.
        if (interstitialAd != null) {
            interstitialAd.c(this);
            interstitialAd = null;
        }
    }
}
