/*
 * Base Gson adapter for boxed numbers. Every accepted token is turned into a BigDecimal, and
 * subclasses only narrow it in convert, so all the lenient rules live in read.
 */
package com.calsalia.app.maia.base.common.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;

/**
 * 数值的宽松解析：数字或数字字符串都可解析，空串、非数字、对象和数组按null处理，布尔值按1/0处理
 */
abstract class LenientNumberAdapter<T extends Number> extends TypeAdapter<T> {

    /**
     * Narrows the parsed value to the target type; any rounding or overflow follows the matching
     * BigDecimal method.
     */
    abstract T convert(BigDecimal value);

    @Override
    public void write(JsonWriter out, T value) throws IOException {
        // JsonWriter writes a null Number as JSON null.
        out.value(value);
    }

    @Override
    public T read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        if (token == JsonToken.BOOLEAN) {
            // true becomes 1 and false becomes 0 before narrowing.
            return convert(in.nextBoolean() ? BigDecimal.ONE : BigDecimal.ZERO);
        }
        if (token != JsonToken.NUMBER && token != JsonToken.STRING) {
            in.skipValue();
            // An object or array is consumed in full, so the reader stays in step, and null is
            // returned.
            return null;
        }
        try {
            // Strings are trimmed, so " 12 " parses. Empty or non-numeric text returns null
            // instead of throwing.
            return convert(new BigDecimal(in.nextString().trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
