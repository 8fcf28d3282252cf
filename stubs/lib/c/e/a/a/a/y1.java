// Stand-in for Highcharts Android (not served), short name kept as the code names it: tooltip options (HITooltip),
// a plain holder of the values set.
package c.e.a.a.a;

public class y1 {

    private Boolean enabled;
    private String format;

    public void b(Boolean enabled) {
        this.enabled = enabled;
    }

    public void c(String format) {
        this.format = format;
    }
}
