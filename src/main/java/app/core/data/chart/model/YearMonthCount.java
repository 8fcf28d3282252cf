package app.core.data.chart.model;

/**
 * One point of a monthly statistic: the count for a year and month.
 */
public class YearMonthCount {

    public int year;
    public int month;
    public int count;

    public YearMonthCount(int year, int month, int count) {
        this.year = year;
        this.month = month;
        this.count = count;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getCount() {
        return count;
    }
}
