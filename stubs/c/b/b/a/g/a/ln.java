// Stand-in for the Google Mobile Ads client singleton, which holds the feature flags (d).
package c.b.b.a.g.a;

public class ln {
    public static final ln a = new ln();
    public final ir d = new ir();
}
