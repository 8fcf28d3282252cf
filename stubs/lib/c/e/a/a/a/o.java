// Stand-in for Highcharts Android (not served), short name kept as the code names it: chart settings (HIChart),
// a plain holder of the values set.
package c.e.a.a.a;

public class o {

    private Boolean enabled;
    private String type;

    public void b(Boolean enabled) {
        this.enabled = enabled;
    }

    public void c(String type) {
        this.type = type;
    }
}
