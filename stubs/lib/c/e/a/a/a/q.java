// Stand-in for Highcharts Android (not served), short name kept as the code names it: a column series (HIColumn),
// a plain holder of the values set.
package c.e.a.a.a;

public class q extends r1 {

    private Number borderWidth;
    private Number pointPadding;

    public void p(Number borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void q(Number pointPadding) {
        this.pointPadding = pointPadding;
    }
}
