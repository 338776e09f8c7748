/*
 * Screen that loads an interstitial when created and shows it when the user leaves. The load
 * callback stores the ad, or clears it on failure, and onPause shows a held ad once and then drops
 * it.
 */
package com.brinevex.android.ConnectorAd;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.brinevex.android.connector.R;

public class SingleSet extends FragmentActivity {
    public AdManagerInterstitialAd interstitialAd;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.singleset_layout);
        final AdManagerAdRequest adRequestIA = new AdManagerAdRequest.Builder().build();
        //Load interstitialAd
        final AdManagerInterstitialAdLoadCallback adLoadCallback = new AdManagerInterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError interstitialAdError) {
                interstitialAd = null;

            }
            @Override
            public void onAdLoaded(AdManagerInterstitialAd ad) {
                interstitialAd = ad;
            }
        };
        // Loaded once per onCreate, so a recreated activity starts a new load.
        AdManagerInterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000002",
                adRequestIA, adLoadCallback);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Null while the load is pending, after it failed or once the ad is shown. Pausing then
        // shows nothing.
        if (interstitialAd != null) {
            // Shown with this activity as host, then dropped so the same ad is never shown twice.
            interstitialAd.show(this);
            interstitialAd = null;
        }
    }
}
