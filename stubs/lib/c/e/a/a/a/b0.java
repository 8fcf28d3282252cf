// Stand-in for Highcharts Android (not served), short name kept as the code names it: exporting options (HIExporting),
// a plain holder of the values set.
package c.e.a.a.a;

public class b0 {

    private Boolean enabled;

    public void b(Boolean enabled) {
        this.enabled = enabled;
    }
}
