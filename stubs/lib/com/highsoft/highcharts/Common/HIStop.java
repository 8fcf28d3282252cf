// Stand-in for Highcharts Android's HIStop (not served): one colour stop of a gradient.
package com.highsoft.highcharts.Common;

import c.e.a.a.c_2;

public class HIStop {

    private final float position;
    private final c_2 color;

    public HIStop(float position, c_2 color) {
        this.position = position;
        this.color = color;
    }
}
