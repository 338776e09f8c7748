package com.brinevex.android.ConnectorAd;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.brinevex.android.connector.R;

// Shows an interstitial ad when the help screen is paused.
public class HelpScreen extends AppCompatActivity {
    /**
     * Stays null until loading succeeds, and is set back to null if loading fails.
     */
    public AdManagerInterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);

        // Load ad into AdView
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        // The banner request is built with no extra options.
        adView.loadAd(adRequest);

        // Load the interstitial ad
        // Loading is asynchronous. Exactly one of the callbacks sets the field.
        AdManagerInterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000",
                new AdManagerAdRequest.Builder().build(), new AdManagerInterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(AdManagerInterstitialAd ad) {
                interstitialAd = ad;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Skipped if the ad has not loaded yet or failed to load. The field is cleared after the
        // call, so a later pause does not show the same ad again.
        if (interstitialAd != null) {
            interstitialAd.show(HelpScreen.this);
            interstitialAd = null;
        }
    }
}
