// Stand-in for Highcharts Android's HIGradient (not served), short name kept as the code names it:
// the start and end points of a linear gradient.
package c.e.a.a;

public class d_2 {

    private final float x1;
    private final float y1;
    private final float x2;
    private final float y2;

    public d_2(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }
}
