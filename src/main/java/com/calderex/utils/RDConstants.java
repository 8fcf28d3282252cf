package com.calderex.utils;

import app.core.data.net.client.MapDeserializer;

import c.c.b.e_2;
import c.c.b.f_2;
import c.c.b.u.a_2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface RDConstants {
    Type mapType = new a_2<Map<String, Object>>() {
    }.e();
    /**
     * Declared after mapType on purpose: interface fields initialize in textual order, so moving
     * this line above mapType would hand buildConfig a null type.
     */
    e_2 config = buildConfig();

    static e_2 buildConfig() {
        f_2 gsonBuilder = new f_2();
        gsonBuilder.e(mapType, new MapDeserializer());

        gsonBuilder.d();
        gsonBuilder.f();
        gsonBuilder.g();
        gsonBuilder.c();

        return gsonBuilder.b();
    }

    List<Integer> errorCodes = new ArrayList<Integer>() {{
        add(-105);
        add(-106);
        add(-110);
        add(-111);
        add(-112);
        add(-113);
        add(-108);
        add(-109);
    }};
}
