// Stand-in for Highcharts Android (not served), short name kept as the code names it: an areaspline series (HIAreaspline),
// a plain holder of the values set.
package c.e.a.a.a;

public class c_2 extends r1 {

    private c.e.a.a.c_2 fillColor;
    private c.e.a.a.c_2 lineColor;

    public void p(c.e.a.a.c_2 fillColor) {
        this.fillColor = fillColor;
    }

    public void q(c.e.a.a.c_2 lineColor) {
        this.lineColor = lineColor;
    }
}
