// Stand-in for the Google Mobile Ads interstitial. No ad service can be reached here: every load
// succeeds with a plain full-screen dialog that says "Ad", and dismissing it is reported to the
// full-screen callback.
package c.b.b.a.a.t;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import c.b.b.a.a.k;

public class c_2 {
    private k fullScreenCallback;

    // Loads an interstitial for the ad unit and hands it to the callback on the main thread.
    public static void d(Context context, String adUnitId, a_2 request, final d loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.b(new c_2());
            }
        });
    }

    public void a(k callback) {
        fullScreenCallback = callback;
    }

    // Shows the ad over the activity until it is dismissed.
    public void c(Activity activity) {
        final TextView text = new TextView(activity);
        text.setText("Ad");
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(text);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dismissed) {
                if (fullScreenCallback != null) {
                    fullScreenCallback.b();
                }
            }
        });
        dialog.show();
    }
}
