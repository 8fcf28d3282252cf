// Stand-in for Highcharts Android (not served), short name kept as the code names it: a chart background setting,
// a plain holder of the values set.
package c.e.a.a.a;

public class f2 {

    private c.e.a.a.c_2 color;
    private Boolean enabled;

    public void b(c.e.a.a.c_2 color) {
        this.color = color;
    }

    public void c(Boolean enabled) {
        this.enabled = enabled;
    }
}
