package com.norlano.ui.preferences;

import android.content.Context;
import android.content.res.TypedArray;

import java.util.Map;

/**
 * Reads the array resources a preference file names in the widgets' attributes, and pairs keys
 * with values by position.
 */
public class AttributesHelper {

    /**
     * The resource ids held by an array resource (an item that is no reference gives 0), or null
     * when the attribute was missing (-1).
     */
    public static Integer[] getArrayResources(Context context, int resourceId) {
        if (resourceId == -1) {
            return null;
        }
        TypedArray arrayValues = context.getResources().obtainTypedArray(resourceId);
        Integer[] resources = new Integer[arrayValues.length()];
        for (int i = 0; i < resources.length; i++) {
            resources[i] = arrayValues.getResourceId(i, 0);
        }
        arrayValues.recycle();
        return resources;
    }

    /** The strings held by an array resource, or null when the attribute was missing (-1). */
    public static String[] getArrayResourcesStringValues(Context context, int resourceId) {
        if (resourceId == -1) {
            return null;
        }
        TypedArray arrayValues = context.getResources().obtainTypedArray(resourceId);
        String[] values = new String[arrayValues.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = arrayValues.getString(i);
        }
        arrayValues.recycle();
        return values;
    }

    /**
     * Puts keys[i] to values[i] into map, up to the shorter of the two arrays; nothing when either
     * is null.
     */
    public static <T> void fillMap(Map<String, T> map, String[] keys, T[] values) {
        if (keys == null || values == null) {
            return;
        }
        int size = Math.min(keys.length, values.length);
        for (int i = 0; i < size; i++) {
            map.put(keys[i], values[i]);
        }
    }
}
