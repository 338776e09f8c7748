// Stand-in for the Google Mobile Ads full-screen content callback: told when an ad is dismissed.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}
