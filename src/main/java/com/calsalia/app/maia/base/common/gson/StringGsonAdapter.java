/*
 * Gson adapter that reads any JSON value as a String, so String fields accept mixed-type data.
 */
package com.calsalia.app.maia.base.common.gson;

import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * String的宽松解析：数字、布尔值转为字符串，对象和数组保留为json字符串
 */
public class StringGsonAdapter extends TypeAdapter<String> {
    @Override
    public void write(JsonWriter out, String value) throws IOException {
        out.value(value);
    }

    @Override
    public String read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        if (token == JsonToken.BOOLEAN) {
            // A boolean becomes the text "true" or "false".
            return String.valueOf(in.nextBoolean());
        }
        if (token == JsonToken.BEGIN_OBJECT || token == JsonToken.BEGIN_ARRAY) {
            // The whole object or array is consumed and written back out as text, so {"a":1}
            // becomes the string {"a":1}.
            return JsonParser.parseReader(in).toString();
        }
        // Handles strings and numbers. A number that is not a whole long, such as 1.50, keeps its
        // literal text "1.50".
        return in.nextString();
    }
}
