// Stand-in for Highcharts Android (not served), short name kept as the code names it: a pie series (HIPie),
// a plain holder of the values set.
package c.e.a.a.a;

public class e1 extends r1 {

    private Number size;

    public void p(Number size) {
        this.size = size;
    }
}
