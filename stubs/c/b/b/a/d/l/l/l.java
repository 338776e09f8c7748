// Stand-in for a Google Play services client call and its builder (a_2): a is what the call
// runs, d the method's key.
package c.b.b.a.d.l.l;

public class l {
    public final Runnable call;

    public l(Runnable call) {
        this.call = call;
    }

    public static a_2 a() {
        return new a_2();
    }

    public static class a_2 {
        public Runnable a;
        public int d;

        public l a() {
            return new l(a);
        }
    }
}
