// Stand-in for a Google Mobile Ads feature flag with its value.
package c.b.b.a.g.a;

public class ar<T> {
    public final T value;

    public ar(T value) {
        this.value = value;
    }
}
