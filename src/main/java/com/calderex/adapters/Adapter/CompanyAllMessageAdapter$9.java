/*
 * Single-element list whose only entry is the yAxis argument, also held in val$yAxis.
 */
package com.calderex.adapters.Adapter;

import c.e.a.a.a.p2;

import java.util.ArrayList;

public class CompanyAllMessageAdapter$9 extends ArrayList<p2> {
    public CompanyAllMessageAdapter this$0;
    public final p2 val$yAxis;

    public CompanyAllMessageAdapter$9(CompanyAllMessageAdapter adapter, p2 yAxis) {
        super();
        val$yAxis = yAxis;
        add(yAxis);
    }
}
