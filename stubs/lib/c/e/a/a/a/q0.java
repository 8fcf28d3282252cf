// Stand-in for Highcharts Android (not served), short name kept as the code names it: legend options (HILegend),
// a plain holder of the values set.
package c.e.a.a.a;

public class q0 {

    private String align;
    private c.e.a.a.c_2 backgroundColor;
    private Boolean enabled;
    private Boolean floating;
    private String layout;
    private String verticalAlign;

    public void b(String align) {
        this.align = align;
    }

    public void c(c.e.a.a.c_2 backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void d(Boolean enabled) {
        this.enabled = enabled;
    }

    public void e(Boolean floating) {
        this.floating = floating;
    }

    public void f(String layout) {
        this.layout = layout;
    }

    public void g(String verticalAlign) {
        this.verticalAlign = verticalAlign;
    }
}
