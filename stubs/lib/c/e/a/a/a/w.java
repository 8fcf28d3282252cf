// Stand-in for Highcharts Android (not served), short name kept as the code names it: data label options (HIDataLabels),
// a plain holder of the values set.
package c.e.a.a.a;

public class w {

    private Number distance;
    private Boolean enabled;
    private String format;
    private x1 style;

    public void c(Number distance) {
        this.distance = distance;
    }

    public void d(Boolean enabled) {
        this.enabled = enabled;
    }

    public void e(String format) {
        this.format = format;
    }

    public void f(x1 style) {
        this.style = style;
    }
}
