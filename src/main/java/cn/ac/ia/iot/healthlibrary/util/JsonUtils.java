/*
 * Shares one Gson instance through a singleton for turning objects into JSON text and back.
 */
package cn.ac.ia.iot.healthlibrary.util;

import com.google.gson.Gson;

public class JsonUtils {
    private static final JsonUtils INSTANCE = new JsonUtils();
    private final Gson mGson = new Gson();

    public static JsonUtils getInstance() {
        return INSTANCE;
    }

    public String objectToJsonString(Object object) {
        return mGson.toJson(object);
    }

    public <T> T parseObject(String json, Class<T> clazz) {
        // Gson matches JSON keys to clazz's fields by name; absent keys leave field defaults.
        return mGson.fromJson(json, clazz);
    }
}
