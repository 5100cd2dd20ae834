/*
 * A fluent builder for one HTTP call: each setter returns this so that calls chain, and
 * HttpTool.request reads the fields.
 */
package galteto.android.common.http;

import java.util.LinkedHashMap;

/**
 * What to send: read by HttpTool.request.
 */
public class HttpRequest {
    public String url;
    public boolean isPost;
    /**
     * True by default; false makes HttpTool go to the network.
     */
    public boolean useCache = true;
    /**
     * Insertion-ordered; a repeated name replaces the earlier value.
     */
    public LinkedHashMap<String, String> headers = new LinkedHashMap<>();
    public LinkedHashMap<String, String> queryParams = new LinkedHashMap<>();

    public static HttpRequest url(String url) {
        HttpRequest request = new HttpRequest();
        request.url = url;
        return request;
    }

    public HttpRequest addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public HttpRequest addQueryParams(String name, String value) {
        queryParams.put(name, value);
        return this;
    }

    public HttpRequest setUseCache(boolean useCache) {
        this.useCache = useCache;
        return this;
    }

    /**
     * GET is also the default, as isPost starts false.
     */
    public HttpRequest get() {
        isPost = false;
        return this;
    }

    public HttpRequest post() {
        isPost = true;
        return this;
    }
}
