/*
 * Turns an HttpRequest into a synchronous Ok call and parses the reply, so it must run off the
 * main thread.
 */
package galteto.android;

import galteto.android.common.http.HttpRequest;

import com.kk.utils.okhttputils.Ok;

import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.HttpUrl;

public class HttpTool {

    /**
     * Sends the request synchronously, query parameters in the URL, and parses the JSON body into
     * T; null when the request or the parse fails.
     */
    public static <T> T request(HttpRequest request, Class<T> cls) {
        HttpUrl.Builder url = HttpUrl.get(request.url).newBuilder();
        for (Map.Entry<String, String> entry : request.queryParams.entrySet()) {
            // HttpUrl encodes each value and appends it after any query already in the url.
            url.addQueryParameter(entry.getKey(), entry.getValue());
        }
        Ok ok = request.isPost ? Ok.post(url.toString()) : Ok.get(url.toString());
        ok.addHeaders(request.headers);
        if (!request.useCache) {
            // FORCE_NETWORK skips any cached reply, even a fresh one.
            ok.cacheControl(CacheControl.FORCE_NETWORK);
        }
        return ok.load(cls);
    }
}
