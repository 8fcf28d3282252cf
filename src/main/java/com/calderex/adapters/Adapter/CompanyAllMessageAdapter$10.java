/*
 * Single-element list whose only entry is series1. The same object is also kept in the final field
 * val$series1.
 */
package com.calderex.adapters.Adapter;

import c.e.a.a.a.r0;
import c.e.a.a.a.r1;

import java.util.ArrayList;

public class CompanyAllMessageAdapter$10 extends ArrayList<r1> {
    public CompanyAllMessageAdapter this$0;
    public final r0 val$series1;

    public CompanyAllMessageAdapter$10(CompanyAllMessageAdapter adapter, r0 series1) {
        super();
        val$series1 = series1;
        add(series1);
    }
}
