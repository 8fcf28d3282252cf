// Stand-in for Highcharts Android (not served), short name kept as the code names it: marker options (HIMarker),
// a plain holder of the values set.
package c.e.a.a.a;

public class t0 {

    private Boolean enabled;
    private c.e.a.a.c_2 fillColor;
    private Number radius;

    public void b(Boolean enabled) {
        this.enabled = enabled;
    }

    public void c(c.e.a.a.c_2 fillColor) {
        this.fillColor = fillColor;
    }

    public void d(Number radius) {
        this.radius = radius;
    }
}
