// Stand-in for Highcharts Android (not served), short name kept as the code names it: a line series (HILine),
// a plain holder of the values set.
package c.e.a.a.a;

public class r0 extends r1 {

}
