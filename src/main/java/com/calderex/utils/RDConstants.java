/*
 * Provides one shared, preconfigured Gson instance in which Map<String, Object> and List<Object>
 * targets are parsed by MapDeserializer, along with a fixed list of integer codes.
 */
package com.calderex.utils;

import app.core.data.net.client.MapDeserializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface RDConstants {
    Type mapType = new TypeToken<Map<String, Object>>() {
    }.getType();
    Type listType = new TypeToken<List<Object>>() {
    }.getType();
    /**
     * Interface fields are initialised in textual order, so mapType and listType must stay above
     * this line; otherwise buildConfig would read them while they are still null.
     */
    Gson config = buildConfig();

    static Gson buildConfig() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(mapType, new MapDeserializer());
        gsonBuilder.registerTypeAdapter(listType, new MapDeserializer());

        gsonBuilder.enableComplexMapKeySerialization();
        gsonBuilder.serializeNulls();
        gsonBuilder.setLenient();
        gsonBuilder.disableHtmlEscaping();

        return gsonBuilder.create();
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
