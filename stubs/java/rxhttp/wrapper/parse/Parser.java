// Stand-in for RxHttp (liujingxing, not served): turns an OkHttp response into a value; convert() reads the body with Gson
// (for an HTTP error: the status as code, the message from a JSON body {"message":...} if there is one).
package rxhttp.wrapper.parse;

import java.io.IOException;
import java.lang.reflect.Type;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import okhttp3.Response;
import okhttp3.ResponseBody;
import rxhttp.wrapper.exception.ParseException;
import rxhttp.wrapper.utils.GsonUtil;

public interface Parser<T> {
    T onParse(Response response) throws IOException;

    default <R> R convert(Response response, Type type) throws IOException {
        ResponseBody body = response.body();
        String text = body == null ? "" : body.string();
        if (!response.isSuccessful()) {
            String message = response.message();
            try {
                JsonElement json = JsonParser.parseString(text);
                if (json.isJsonObject() && json.getAsJsonObject().has("message") && !json.getAsJsonObject().get("message").isJsonNull())
                    message = json.getAsJsonObject().get("message").getAsString();
            } catch (RuntimeException notJson) {
                // keep the reason phrase
            }
            throw new ParseException(String.valueOf(response.code()), message, response);
        }
        try {
            return GsonUtil.buildGson().fromJson(text, type);
        } catch (RuntimeException e) {
            throw new ParseException(String.valueOf(response.code()), e.getMessage(), response);
        }
    }
}
