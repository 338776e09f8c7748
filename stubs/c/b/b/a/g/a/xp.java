// Stand-in for the Google Mobile Ads initialization status kept when initialization is unavailable.
package c.b.b.a.g.a;

public class xp {
    public xp(yp settingManager) {
    }
}
