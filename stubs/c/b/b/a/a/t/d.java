// Stand-in for the Google Mobile Ads interstitial load callback: a() on failure, b() with the ad.
package c.b.b.a.a.t;

import c.b.b.a.a.l;

public abstract class d {
    public abstract void a(l loadAdError);

    public abstract void b(Object ad);
}
