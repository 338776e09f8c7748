// Stand-in for the Google Mobile Ads load error.
package c.b.b.a.a;

public class l {
}
