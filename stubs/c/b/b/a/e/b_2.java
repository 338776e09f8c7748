// Stand-in for the Google Play services object wrapper that hands a value to the ads SDK.
package c.b.b.a.e;

public class b_2<T> {
    public final T value;

    public b_2(T value) {
        this.value = value;
    }
}
