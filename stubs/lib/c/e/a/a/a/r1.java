// Stand-in for Highcharts Android (not served), short name kept as the code names it: a chart series (HISeries),
// a plain holder of the values set.
package c.e.a.a.a;

import java.util.List;

/**
 * The setters only store their argument, so nothing set here reaches a chart, unlike the
 * Highcharts series, whose values feed the options it renders.
 */
public class r1 {

    private w dataLabels;
    private Boolean showInLegend;
    private b_2 border;
    private c.e.a.a.c_2 color;
    private Boolean enableMouseTracking;
    private String cursor;
    private List data;
    private Number lineWidth;
    private t0 marker;
    private String name;
    private Boolean visible;

    public w c() {
        return dataLabels;
    }

    public void d(Boolean showInLegend) {
        this.showInLegend = showInLegend;
    }

    public void e(b_2 border) {
        this.border = border;
    }

    public void f(c.e.a.a.c_2 color) {
        this.color = color;
    }

    public void g(Boolean enableMouseTracking) {
        this.enableMouseTracking = enableMouseTracking;
    }

    public void h(String cursor) {
        this.cursor = cursor;
    }

    public void i(List data) {
        this.data = data;
    }

    public void j(w dataLabels) {
        this.dataLabels = dataLabels;
    }

    public void k(Number lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void l(t0 marker) {
        this.marker = marker;
    }

    public void m(String name) {
        this.name = name;
    }

    public void n(Boolean visible) {
        this.visible = visible;
    }
}
