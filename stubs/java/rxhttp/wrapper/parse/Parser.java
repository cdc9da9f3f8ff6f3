// Stand-in for RxHttp (liujingxing, not served): turns an OkHttp response into a value; convert() reads the body with Gson.
package rxhttp.wrapper.parse;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;
import rxhttp.wrapper.exception.ParseException;
import rxhttp.wrapper.utils.GsonUtil;

public interface Parser<T> {
    T onParse(Response response) throws IOException;

    default <R> R convert(Response response, Type type) throws IOException {
        ResponseBody body = response.body();
        String text = body == null ? "" : body.string();
        if (!response.isSuccessful()) throw new ParseException(String.valueOf(response.code()), response.message(), response);
        try {
            return GsonUtil.buildGson().fromJson(text, type);
        } catch (RuntimeException e) {
            throw new ParseException(String.valueOf(response.code()), e.getMessage(), response);
        }
    }
}
