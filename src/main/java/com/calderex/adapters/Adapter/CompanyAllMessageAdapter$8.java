/*
 * Single-element list whose only entry is the xAxis argument, also held in val$xAxis.
 */
package com.calderex.adapters.Adapter;

import c.e.a.a.a.n2;

import java.util.ArrayList;

public class CompanyAllMessageAdapter$8 extends ArrayList<n2> {
    public CompanyAllMessageAdapter this$0;
    public final n2 val$xAxis;

    public CompanyAllMessageAdapter$8(CompanyAllMessageAdapter adapter, n2 xAxis) {
        super();
        val$xAxis = xAxis;
        add(xAxis);
    }
}
