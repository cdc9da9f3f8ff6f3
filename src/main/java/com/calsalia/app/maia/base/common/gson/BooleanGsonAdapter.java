/*
 * Gson adapter that reads a Boolean leniently and writes it as a plain JSON boolean or null.
 */
package com.calsalia.app.maia.base.common.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Boolean的宽松解析：true/false、"true"/"1"及非0数字均可
 */
public class BooleanGsonAdapter extends TypeAdapter<Boolean> {
    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        out.value(value);
    }

    @Override
    public Boolean read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        if (token == JsonToken.BOOLEAN) {
            return in.nextBoolean();
        }
        // An object or array is skipped in full and read as null.
        if (token != JsonToken.NUMBER && token != JsonToken.STRING) {
            in.skipValue();
            return null;
        }
        String value = in.nextString().trim();
        // "true" in any letter case gives true; every other number or string goes on to numeric
        // parsing.
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        try {
            // Any non-zero number counts as true: "1", "2.5" and "-1" give true, while "0" and
            // "0.0" give false. Non-numeric text such as "yes" or "false" gives false.
            return Double.parseDouble(value) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
