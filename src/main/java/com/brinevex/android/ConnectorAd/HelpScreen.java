package com.brinevex.android.ConnectorAd;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import c.b.b.a.a.f;
import c.b.b.a.a.l;
import c.b.b.a.a.t.d;

import com.google.android.gms.ads.AdView;
import com.brinevex.android.connector.R;

// Shows an interstitial ad when the help screen is paused.
public class HelpScreen extends AppCompatActivity {
    /**
     * Stays null until loading succeeds, and is set back to null if loading fails.
     */
    public c.b.b.a.a.t.c_2 interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);

        // Load ad into AdView
        AdView adView = findViewById(R.id.adView);
        f.a_2 builder = new f.a_2();
        f adRequest = new f(builder);

        // The banner request is built with no extra options.
        adView.a(adRequest);

        // Load the interstitial ad
        c.b.b.a.a.t.a_2.a_3 builder1 = new c.b.b.a.a.t.a_2.a_3();
        // Loading is asynchronous. Exactly one of the callbacks sets the field.
        c.b.b.a.a.t.c_2.d(this, "ca-app-pub-0000000000000000/0000000000", new c.b.b.a.a.t.a_2(builder1), new d() {
            @Override
            public void a(l loadAdError) {
                interstitialAd = null;
            }

            @Override
            public void b(Object ad) {
                interstitialAd = (c.b.b.a.a.t.c_2) ad;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Skipped if the ad has not loaded yet or failed to load. The field is cleared after the
        // call, so a later pause does not show the same ad again.
        if (interstitialAd != null) {
            interstitialAd.c(HelpScreen.this);
            interstitialAd = null;
        }
    }
}
