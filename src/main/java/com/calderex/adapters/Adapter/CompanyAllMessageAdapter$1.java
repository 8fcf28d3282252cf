/*
 * Integer list filled at construction with 10, 20, 40, 50, 60 and 70, in that order.
 */
package com.calderex.adapters.Adapter;

import java.util.ArrayList;

public class CompanyAllMessageAdapter$1 extends ArrayList {
    public CompanyAllMessageAdapter this$0;

    public CompanyAllMessageAdapter$1(CompanyAllMessageAdapter adapter) {
        add(Integer.valueOf(10));
        add(Integer.valueOf(20));
        add(Integer.valueOf(40));
        add(Integer.valueOf(50));
        add(Integer.valueOf(60));
        add(Integer.valueOf(70));
    }
}
