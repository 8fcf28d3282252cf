// Stand-in for Highcharts Android (not served), short name kept as the code names it: a word cloud rotation (HIRotation),
// a plain holder of the values set.
package c.e.a.a.a;

public class m1 {

    private Number from;
    private Number to;

    public void b(Number from) {
        this.from = from;
    }

    public void c(Number to) {
        this.to = to;
    }
}
