// Stand-in for Highcharts Android (not served), short name kept as the code names it: x axis options (HIXAxis),
// a plain holder of the values set.
package c.e.a.a.a;

import java.util.List;

public class n2 {

    private List categories;

    public void b(List categories) {
        this.categories = categories;
    }
}
