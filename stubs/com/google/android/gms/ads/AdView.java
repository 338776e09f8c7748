// Stand-in for the Google Mobile Ads banner view: it takes the place the layout gives it and
// shows no ad, as no ad service can be reached here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Loads a banner for the request: there is no ad service, so the view stays empty.
    public void loadAd(AdRequest request) {
    }
}
