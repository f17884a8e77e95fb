/*
 * Builds a new Gson on every call that binds only @Expose fields; gsonWithType also registers one
 * type adapter or deserializer for the given type.
 */
package com.zalbeno.prm.go.api.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class GsonProvider {

    public static Gson gsonWithExpose(){
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    }
    public static Gson gsonWithType(Type type, Object typeAdapter){
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().registerTypeAdapter(type, typeAdapter).create();
    }

}
