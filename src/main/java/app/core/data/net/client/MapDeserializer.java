/*
 * Converts a Gson JsonElement tree recursively into LinkedHashMap, ArrayList, Boolean, String,
 * number or null values, keeping the key order of objects. Whole numbers become Integer when they
 * fit and Long otherwise, and numbers with a fraction become Double.
 */
package app.core.data.net.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads JSON into plain values: objects become maps, arrays lists, numbers Integer, Long or Double
 * by their form, so that callers can cast a whole number to Integer.
 */
public class MapDeserializer implements JsonDeserializer<Object> {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return read(json);
    }

    public Object read(JsonElement json) {
        if (json.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) json).entrySet()) {
                map.put(entry.getKey(), read(entry.getValue()));
            }
            return map;
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement element : (JsonArray) json) {
                list.add(read(element));
            }
            return list;
        }
        if (json.isJsonNull()) {
            return null;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            BigDecimal number = primitive.getAsBigDecimal();
            // A number counts as whole if its scale is not positive (12, 1E+3) or becomes so once
            // trailing zeros are stripped. For example, 5.0 has scale 1 and stripped 5 has scale
            // 0, so Integer 5 is returned, while 2.5 keeps scale 1 and returns Double 2.5.
            if (number.scale() <= 0 || number.stripTrailingZeros().scale() <= 0) {
                long value = number.longValue();
                // The int cast keeps the value only when it fits: 3000000000 casts to a different
                // int, so a Long is returned.
                if (value == (int) value) {
                    return (int) value;
                }
                return value;
            }
            return number.doubleValue();
        }
        return primitive.getAsString();
    }
}
