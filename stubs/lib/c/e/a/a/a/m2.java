// Stand-in for Highcharts Android (not served), short name kept as the code names it: a word cloud series (HIWordcloud),
// a plain holder of the values set.
package c.e.a.a.a;

public class m2 extends r1 {

    private Number maxFontSize;
    private Number minFontSize;
    private String placementStrategy;
    private m1 rotation;

    public void q(Number maxFontSize) {
        this.maxFontSize = maxFontSize;
    }

    public void r(Number minFontSize) {
        this.minFontSize = minFontSize;
    }

    public void s(String placementStrategy) {
        this.placementStrategy = placementStrategy;
    }

    public void t(m1 rotation) {
        this.rotation = rotation;
    }
}
