// Stand-in for Highcharts Android (not served), short name kept as the code names it: a border setting,
// a plain holder of the values set.
package c.e.a.a.a;

public class b_2 {

    private Number width;

    public void b(Number width) {
        this.width = width;
    }
}
