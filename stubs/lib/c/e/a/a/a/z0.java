// Stand-in for Highcharts Android (not served), short name kept as the code names it: chart options (HIOptions),
// a plain holder of the values set.
package c.e.a.a.a;

import java.util.ArrayList;

/**
 * Each setter only stores its argument and no getter reads the fields back, unlike the Highcharts
 * options object, which turns them into the chart it renders.
 */
public class z0 {

    private o chart;
    private ArrayList<c.e.a.a.c_2> colors;
    private s credits;
    private b0 exporting;
    private q0 legend;
    private x0 plotOptions;
    private ArrayList<r1> series;
    private y1 tooltip;
    private e2 title;
    private f2 background;
    private ArrayList<n2> xAxis;
    private ArrayList<p2> yAxis;

    public void c(o chart) {
        this.chart = chart;
    }

    public void d(ArrayList<c.e.a.a.c_2> colors) {
        this.colors = colors;
    }

    public void e(s credits) {
        this.credits = credits;
    }

    public void f(b0 exporting) {
        this.exporting = exporting;
    }

    public void g(q0 legend) {
        this.legend = legend;
    }

    public void h(x0 plotOptions) {
        this.plotOptions = plotOptions;
    }

    public void i(ArrayList<r1> series) {
        this.series = series;
    }

    public void j(y1 tooltip) {
        this.tooltip = tooltip;
    }

    public void k(e2 title) {
        this.title = title;
    }

    public void l(f2 background) {
        this.background = background;
    }

    public void m(ArrayList<n2> xAxis) {
        this.xAxis = xAxis;
    }

    public void n(ArrayList<p2> yAxis) {
        this.yAxis = yAxis;
    }
}
