// Stand-in for Highcharts Android (not served), short name kept as the code names it: plot options for column and pie series (HIPlotOptions),
// a plain holder of the values set.
package c.e.a.a.a;

public class f1 {

    private e1 pie;
    private q column;

    public e1 c() {
        return pie;
    }

    public void d(q column) {
        this.column = column;
    }

    public void e(e1 pie) {
        this.pie = pie;
    }
}
