// Stand-in for Highcharts Android (not served), short name kept as the code names it: y axis options (HIYAxis),
// a plain holder of the values set.
package c.e.a.a.a;

public class p2 {

    private e2 title;
    private Boolean visible;
    private c.e.a.a.c_2 gridLineColor;
    private Number gridLineWidth;
    private Number min;
    private Boolean reversed;

    public e2 c() {
        return title;
    }

    public void d(Boolean visible) {
        this.visible = visible;
    }

    public void e(c.e.a.a.c_2 gridLineColor) {
        this.gridLineColor = gridLineColor;
    }

    public void f(Number gridLineWidth) {
        this.gridLineWidth = gridLineWidth;
    }

    public void g(Number min) {
        this.min = min;
    }

    public void h(Boolean reversed) {
        this.reversed = reversed;
    }

    public void i(e2 title) {
        this.title = title;
    }
}
