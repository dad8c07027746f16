/*
 * Holds a single Gson, built on the first call to get(), that turns request and reply objects into
 * JSON text and back, writing and parsing every Date field with the pattern in DATE_FORMAT.
 */
package com.telterel.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * JSON of the requests and replies (Gson; dates as the server writes them).
 */
public class Json {

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static Json instance;

    private final Gson gson;

    private Json() {
        gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();
    }

    /**
     * Synchronized, so first calls from two threads still build only one instance.
     */
    public static synchronized Json get() {
        if (instance == null) {
            instance = new Json();
        }
        return instance;
    }

    public String toString(Object object) {
        return gson.toJson(object);
    }

    public <T> T toObject(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }
}
