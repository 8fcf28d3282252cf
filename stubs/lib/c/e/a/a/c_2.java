// Stand-in for Highcharts Android's HIColor (not served), short name kept as the code names it:
// a colour given as hex text, as a name or rgba, or a linear gradient with its stops.
package c.e.a.a;

import com.highsoft.highcharts.Common.HIStop;

import java.util.LinkedList;

public class c_2 {

    private final String color;
    private final d_2 gradient;
    private final LinkedList<HIStop> stops;

    private c_2(String color, d_2 gradient, LinkedList<HIStop> stops) {
        this.color = color;
        this.gradient = gradient;
        this.stops = stops;
    }

    public static c_2 b(String hex) {
        return new c_2("#" + hex, null, null);
    }

    public static c_2 c(d_2 gradient, LinkedList<HIStop> stops) {
        return new c_2(null, gradient, stops);
    }

    public static c_2 d(String name) {
        return new c_2(name, null, null);
    }

    public static c_2 e(int red, int green, int blue, double alpha) {
        return new c_2("rgba(" + red + ", " + green + ", " + blue + ", " + alpha + ")", null, null);
    }
}
