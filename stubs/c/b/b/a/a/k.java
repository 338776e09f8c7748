// Stand-in for the Google Mobile Ads full-screen content callback: b() tells of a dismissal.
package c.b.b.a.a;

public abstract class k {
    public abstract void b();
}
