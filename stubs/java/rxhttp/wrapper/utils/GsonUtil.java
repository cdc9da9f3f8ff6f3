// Stand-in for RxHttp (liujingxing, not served): the Gson that serialises request bodies and parses responses.
package rxhttp.wrapper.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtil {
    private static Gson gson;

    public static synchronized Gson buildGson() {
        if (gson == null) gson = new GsonBuilder().disableHtmlEscaping().create();
        return gson;
    }

    public static String toJson(Object object) {
        return buildGson().toJson(object);
    }
}
