// Stand-in for Highcharts Android's HIChartView (not served): a view that keeps the chart options
// and plugins it is given; no chart renderer is built.
package com.highsoft.highcharts.Core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import c.e.a.a.a.z0;

import java.util.ArrayList;

public class HIChartView extends View {

    public ArrayList<String> plugins;

    private z0 options;

    public HIChartView(Context context) {
        super(context);
    }

    public HIChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOptions(z0 options) {
        this.options = options;
    }

    public void h() {
        invalidate();
    }
}
