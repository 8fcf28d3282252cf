// Stand-in for Highcharts Android (not served), short name kept as the code names it: a text style (HICSSObject),
// a plain holder of the values set.
package c.e.a.a.a;

public class x1 {

    private String color;
    private String fontSize;
    private String fontWeight;
    private String textAlign;

    public void b(String color) {
        this.color = color;
    }

    public void c(String fontSize) {
        this.fontSize = fontSize;
    }

    public void d(String fontWeight) {
        this.fontWeight = fontWeight;
    }

    public void e(String textAlign) {
        this.textAlign = textAlign;
    }
}
