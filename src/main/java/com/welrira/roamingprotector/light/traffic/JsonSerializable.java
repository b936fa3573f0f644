/*
 * Writes an object to a JsonWriter and returns a writer; the shown implementations return the one
 * passed in.
 */
package com.welrira.roamingprotector.light.traffic;

import android.util.JsonWriter;

import java.io.IOException;

public interface JsonSerializable {
    JsonWriter writeJson(JsonWriter jsonWriter) throws IOException;
}
