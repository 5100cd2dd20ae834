/*
 * Builds OkHttp requests for the account API: each joins url with a path, carries the current
 * headers and goes through a client whose interceptor reads every reply. When a reply with code
 * 200 carries data.token, initToken stores it and notifies the listener, so later requests carry
 * the new Authorization header. Subclasses only choose the path and the body.
 */
package com.tormedor.usersdk;

import com.google.gson.Gson;
import com.kk.utils.okhttputils.Ok;
import com.kk.utils.okhttputils.OkRequest;
import com.tormedor.usersdk.bean.TokenBean;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Account API client base: the server address, the language and the sign-in token that every
 * request carries. A response that carries a token replaces the kept one.
 */
public class ApiBase {
    public String url;
    public String lang = "en";
    public String web_app_key = "";
    private String token = "";
    private final HashMap<String, String> headers = new HashMap<>();
    /**
     * Told of each real change of token, on whichever thread made it, including the thread running
     * a call.
     */
    private OnTokenChange onTokenChange;

    public interface OnTokenChange {
        void onTokenChange(String token);
    }

    public void setOnTokenChange(OnTokenChange onTokenChange) {
        this.onTokenChange = onTokenChange;
    }

    /**
     * Sets the token ("" for none) and reports a change.
     */
    public void initToken(String token) {
        // Null is kept as "", so "" always means signed out and getHeaders drops Authorization.
        token = token == null ? "" : token;
        // An unchanged token returns before the listener, so repeated identical replies fire no
        // event.
        if (token.equals(this.token)) {
            return;
        }
        this.token = token;
        if (onTokenChange != null) {
            onTokenChange.onTokenChange(token);
        }
    }

    public String getToken() {
        return token;
    }

    /**
     * One lasting map sent with every request: the language, the token, and what callers put.
     */
    public HashMap<String, String> getHeaders() {
        // The same map is changed and handed out each time, so a header a caller adds stays on all
        // later requests until removed.
        headers.put("lang", lang);
        if (token.isEmpty()) {
            headers.remove("Authorization");
        } else {
            headers.put("Authorization", "Bearer " + token);
        }
        return headers;
    }

    protected Ok get(String path) {
        return Ok.get(url + path).client(client()).addHeaders(getHeaders());
    }

    /**
     * A POST of the key-value pairs as a JSON object.
     */
    protected Ok post(String path, Object... keyValues) {
        Map<String, Object> body = new LinkedHashMap<>();
        // Arguments alternate key and value; with an odd count the last key is left out, and the
        // JSON keeps insertion order.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            body.put((String) keyValues[i], keyValues[i + 1]);
        }
        return Ok.post(url + path).client(client()).addHeaders(getHeaders())
                .setBodyType(MediaType.parse("application/json; charset=utf-8"))
                .setParamString(new Gson().toJson(body));
    }

    private OkHttpClient client() {
        return OkRequest.okHttpClient.newBuilder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                try {
                    // peekBody copies up to 1 MiB without consuming the body, so the caller can
                    // still read the whole reply.
                    TokenBean bean = new Gson().fromJson(response.peekBody(1 << 20).string(), TokenBean.class);
                    if (bean != null && bean.code == 200 && bean.data != null && bean.data.token != null) {
                        initToken(bean.data.token);
                    }
                } catch (Exception e) {
                    // not a token response
                }
                return response;
            }
        }).build();
    }
}
