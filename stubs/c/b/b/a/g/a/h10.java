// Stand-in for the Google Mobile Ads adapter listener that Connector.onCreate hands to the SDK.
package c.b.b.a.g.a;

public class h10 {
}
