// Stand-in for Highcharts Android (not served), short name kept as the code names it: a title (HITitle),
// a plain holder of the values set.
package c.e.a.a.a;

public class e2 {

    private String align;
    private x1 style;
    private String text;
    private Number y;

    public void c(String align) {
        this.align = align;
    }

    public void d(x1 style) {
        this.style = style;
    }

    public void e(String text) {
        this.text = text;
    }

    public void f(Number y) {
        this.y = y;
    }
}
