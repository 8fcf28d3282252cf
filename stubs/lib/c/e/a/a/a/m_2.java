// Stand-in for Highcharts Android (not served), short name kept as the code names it: series-wide plot options (HISeries options),
// a plain holder of the values set.
package c.e.a.a.a;

public class m_2 {

    private c.e.a.a.c_2 lineColor;

    public void b(c.e.a.a.c_2 lineColor) {
        this.lineColor = lineColor;
    }
}
