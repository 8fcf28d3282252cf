/*
 * Integer list filled at construction with 2005, 6001, 4002, 3108 and 2004. The list keeps this
 * insertion order, which is not sorted.
 */
package com.calderex.adapters.Adapter;

import java.util.ArrayList;

public class CompanyAllMessageAdapter$2 extends ArrayList {
    public CompanyAllMessageAdapter this$0;

    public CompanyAllMessageAdapter$2(CompanyAllMessageAdapter adapter) {
        add(Integer.valueOf(2005));
        add(Integer.valueOf(6001));
        add(Integer.valueOf(4002));
        add(Integer.valueOf(3108));
        add(Integer.valueOf(2004));
    }
}
