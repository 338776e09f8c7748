// Stand-in for the Google Mobile Ads banner request and its builder (a_2).
package c.b.b.a.a;

public class f {
    public f(a_2 builder) {
    }

    public static class a_2 {
    }
}
