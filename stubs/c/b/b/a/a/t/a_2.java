// Stand-in for the Google Mobile Ads interstitial request and its builder (a_3).
package c.b.b.a.a.t;

public class a_2 {
    public a_2(a_3 builder) {
    }

    public static class a_3 {
    }
}
