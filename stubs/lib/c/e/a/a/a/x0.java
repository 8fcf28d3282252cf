// Stand-in for Highcharts Android (not served), short name kept as the code names it: plot options holding the series options (HIPlotOptions),
// a plain holder of the values set.
package c.e.a.a.a;

public class x0 {

    private m_2 series;

    public void c(m_2 series) {
        this.series = series;
    }
}
