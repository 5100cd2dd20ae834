/*
 * Wraps OkHttp in a chainable request object whose setters return T. Callers set the url, method,
 * parameters, headers and body type, then call load or loadFile. These call build, which merges
 * the static common headers and parameters into the request. For GET the parameters go into the
 * query string; for other methods OkBodyTool builds a body from them. The call then runs on the
 * request's own client, either synchronously or through enqueue. Each new request copies the
 * static defaults: a client from OkClientTool, with a logging interceptor, the shared in-memory
 * OkCookieJar and an OkSSLTool TLS setup, plus the exception handler and log tag. Exceptions
 * thrown while building or executing go to doException, so the synchronous methods return null
 * instead of throwing.
 */
package com.kk.utils.okhttputils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;
import okhttp3.internal.tls.OkHostnameVerifier;

import okio.Buffer;

/**
 * <p>
 * Description : okhttp 封装
 */
@SuppressWarnings("unchecked")
public class OkRequest<T extends OkRequest> {
    //===============静态参数部分===================//
    protected final static String method_post = "POST";                     //请求类型post
    protected final static String method_get = "GET";                       //请求类型get

    /**
     * Each new request copies this reference into its client field when it is constructed, so
     * replacing it later only affects requests created afterwards.
     */
    public static OkHttpClient okHttpClient = OkClientTool.getDefaultBuilder().build();//默认的客户端
    /**
     * Copied into exceptionHandler by every new request in the same way as the client, so changing
     * it does not reach requests that already exist.
     */
    public static OkHttpException commonExceptionHandler = new OkHttpException.DefaultOkHttpException();//异常处理管理器
    /**
     * log prints nothing while this is null or empty.
     */
    public static String logTag = "httplog";                                //log的tag标识,在application中设置

    /**
     * build passes every entry to addHeader, which appends, so a name that was also set on the
     * request ends up with both values. setCommonHeaders replaces the map reference itself, and a
     * null map is skipped.
     */
    static Map<String, String> commonHeaders = new HashMap<>();             //公共头部,可以在application中设置
    /**
     * build copies these entries into queryMap with put, so a common parameter overwrites a
     * request parameter of the same name. For example, addParam("v","2") with common {v=1} sends
     * v=1.
     */
    static Map<String, String> commonParams = new HashMap<>();              //公共请求参数,可以在application中设置


    //===============成员变量部分===================//
    protected String url;                       //请求地址  包含参数
    /**
     * build compares this with "GET" to choose between the query string and a request body. Any
     * other value, for example "PUT", takes the body path through builder.method.
     */
    protected String method = method_get;       //请求类型  get post ...
    /**
     * Only read for non-GET requests without File parameters; when it is null, getPostBody falls
     * back to application/x-www-form-urlencoded.
     */
    protected MediaType mediaType;              //请求类型  默认 application/x-www-form-urlencoded
    protected OkHttpClient client = okHttpClient;           //请求客户端
    protected OkHttpException exceptionHandler = commonExceptionHandler;    //异常处理管理器

    /**
     * The url, headers, tag and method accumulate here across setter calls; request is only
     * produced by build.
     */
    protected Request.Builder builder = new Request.Builder();              //requestbuilder
    protected Request request;                                              //请求
    /**
     * Raw parameter text that getBodyString places ahead of the map entries.
     */
    protected String queryString;                                           //请求的参数字符串


    /**
     * Values are Objects because a File value switches a non-GET body to multipart; other values
     * are turned into strings when the body or query is written.
     */
    protected HashMap<String, Object> queryMap = new HashMap<>();   //请求参数


    //===============网络请求部分===================//

    /**
     * 同步方法, 返回解析后的数据object
     */
    public <R> R load(Class<R> clazz) {
        // Builds, executes and parses in one try block, so a failure in any step, including
        // parsing in OkCallBack.parseJson, reaches doException and the method returns null.
        try {
            //最后构造
            build();
            Response response = client.newCall(request).execute();
            R r = OkCallBack.parseJson(response, clazz);
            return r;
        } catch (Exception e) {
            doException(e);
        }
        return null;
    }

    /**
     * 异步的队列方法, 返回成功后的数据object
     * callBack 为 null 时使用一个空回调
     */
    public <R> void load(Class<R> clazz, OkCallBack<R> callBack) {
        try {
            // A null callback is replaced by one that ignores the result, so setBackClass and
            // enqueue always have a target.
            if (callBack == null) {
                callBack = new OkCallBack<R>() {
                    @Override
                    public void onSuccess(Call call, R result) {
                    }
                };
            }
            callBack.setBackClass(clazz);
            // Hands this request to the callback before the call is queued.
            callBack.okRequest = this;

            //最后构造
            build();

            // enqueue returns at once. From here on, OkHttp delivers network failures to the
            // callback, not to doException; only exceptions from build or enqueue itself are
            // caught below.
            client.newCall(request).enqueue(callBack);
        } catch (Exception e) {
            doException(e);
        }
    }

    /**
     * 下载同步方法
     */
    public File loadFileSync(File downLoadFile, OkCallBack.OkDownLoadCallBack callBack) {
        // Same flow as the synchronous load, except that the response is handed to
        // OkCallBack.parseFile to write into downLoadFile; any exception yields null.
        try {
            //最后构造
            build();

            Response response = client.newCall(request).execute();
            File parseFile = OkCallBack.parseFile(response, downLoadFile, callBack);
            return parseFile;
        } catch (Exception e) {
            doException(e);
        }
        return null;
    }

    /**
     * 快速下载文件
     */
    public void loadFile(File downLoadFile, OkCallBack.OkDownLoadCallBack callBack) {
        // callBack must not be null: these assignments run outside any try block, so a null throws
        // NullPointerException here instead of going to doException.
        callBack.downLoadFile = downLoadFile;
        callBack.okDownLoadCallBack = callBack;
        // Goes through the asynchronous load with File.class, so the download runs on OkHttp's
        // dispatcher threads.
        load(File.class, callBack);
    }


    //===============接口部分===================//

    /**
     * 全局异常的处理, 可以在 application 中统一初始化 okRequest.commonExceptionHandler
     */
    public void doException(Exception e) {
        try {
            // With a null handler, exceptions are dropped silently; exceptions thrown by the
            // handler itself are only printed, so they never escape load.
            if (exceptionHandler != null) {
                exceptionHandler.onException(e);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 异常捕获
     */
    public T onException(OkHttpException exceptionHandler) {
        // Replaces the handler for this request only; passing null makes doException ignore every
        // exception.
        this.exceptionHandler = exceptionHandler;
        return (T) this;
    }

    /**
     * 添加参数
     * 在使用参数的时候需要注意
     * GET时,参数会拼接到Url的 ? 之后, 比如 ?data=111&sd=sd
     * POST时,如果有参数,会自动成为 FormBody
     * 如果mediaType是json的话,队里参数是作为参数字段拼接后添加到media中的
     */
    public T addParam(String key, Object value) {
        // A repeated key replaces the earlier value. A null value ends up as the text "null" in
        // both the query string and the body.
        this.queryMap.put(key, value);
        return (T) this;
    }

    /**
     * 添加参数 content
     * 这个a=b&c=d的文本参数会作为 requestBody添加到请求
     */
    public T setParamString(String paramString) {
        // Combined with queryMap both for GET (getParamsString) and for other methods
        // (getPostBody).
        this.queryString = paramString;
        return (T) this;
    }

    /**
     * 设置请求体类型 默认 "application/x-www-form-urlencoded"
     * 如果设置不为null,请在下次请求时候记得清理类型
     */
    public T setBodyType(MediaType type) {
        // Has no effect for GET, or when a File parameter makes the body multipart.
        this.mediaType = type;
        return (T) this;
    }


    /**
     * 修改请求的类型
     */
    protected T methodUrl(String method, String url) {
        // The url is stored first, then the method. GET calls builder.get(). POST installs an
        // empty form body that build later replaces through builder.method. Any other method only
        // changes the field until build runs.
        url(url);
        this.method = method;
        if (method_get.equals(method)) {
            builder.get();
        }
        if (method_post.equals(method)) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            RequestBody requestBody = formBuilder.build();
            builder.post(requestBody);
        }
        return (T) this;
    }

    /**
     * 设置请求的 client
     */
    public T client(OkHttpClient client) {
        // setRetry derives its client from this field, so calling client after setRetry discards
        // the retry interceptor.
        this.client = client;
        return (T) this;
    }

    /**
     * 构建 request
     */
    public T build() {
        //添加默认公共头部
        if (commonHeaders != null) {
            // Runs on every build call, so building the same request twice appends the common
            // headers twice.
            addHeaders(commonHeaders);
        }
        //添加默认公共参数
        if (commonParams != null) {
            addParams(commonParams);
        }

        //GET 需要添加参数到String里面
        if (method.equals(method_get)) {
            //参数拼接
            if (!url.contains("?")) {
                url = url + "?";
            }
            String paramsString = this.getParamsString();
            if (paramsString.length() > 0) {
                if (!url.endsWith("?") && !url.endsWith("&")) {
                    paramsString = "&" + paramsString;
                }
                url(url + paramsString);
            } else {
                // With no parameters the url is re-applied as it stands, which can leave it ending
                // in a bare "?".
                url(url + paramsString);
            }
        } else {
            //Post 直接添加参数体
            RequestBody postBody = OkBodyTool.getPostBody(mediaType, queryMap, queryString);
            // OkHttp checks here that the method and body fit together; any exception it throws
            // reaches doException through load.
            builder.method(method, postBody);
        }
        // The request is fixed at this point; setters called afterwards only take effect after
        // another build.
        request = builder.build();
        return (T) this;
    }

    /**
     * 将参数map转成  key1=value2&key2=value2  类似参数
     */
    public String getParamsString() {
        // Uses the same joining and URL-encoding for the GET query string as for form bodies.
        return OkBodyTool.getBodyString(queryMap, queryString);
    }

    /**
     * 设置默认的okhttpclient
     */
    public static void setClientDefault(OkHttpClient client) {
        // Requests that already exist keep the client they copied at construction.
        if (okHttpClient != null) {
            okHttpClient = client;
        }
    }

    /**
     * 设置请求的地址
     */
    public T url(String url) {
        // Both the field and the builder are updated; for GET, build reads the field and calls
        // this again with the parameters appended.
        this.url = url;
        builder.url(url);
        return (T) this;
    }

    /**
     * 添加请求头
     */
    public T header(String name, String value) {
        // Replaces every existing value for the name, unlike addHeader below, which appends
        // another value.
        builder.header(name, value);
        return (T) this;
    }

    /**
     * 添加请求头
     */
    public T addHeader(String name, String value) {
        builder.addHeader(name, value);
        return (T) this;
    }

    /**
     * -------------------------以下参数处理-----------------------------
     */

    /**
     * 批量添加header
     */
    public T addHeaders(Map<String, String> headers) {
        // A null map is ignored, so build can pass the common headers without a check of its own.
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                addHeader(entry.getKey(), entry.getValue());
            }
        }
        return (T) this;
    }

    /**
     * 批量添加发送参数
     */
    public T addParams(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                addParam(entry.getKey(), entry.getValue());
            }
        }
        return (T) this;
    }

    /**
     * 删除header
     */
    public T removeHeader(String name) {
        builder.removeHeader(name);
        return (T) this;
    }

    /**
     * 设置全部header
     */
    public T headers(Headers headers) {
        // Replaces all headers set so far; the common headers are still appended afterwards by
        // build.
        builder.headers(headers);
        return (T) this;
    }

    /**
     * 缓存策略
     */
    public T cacheControl(CacheControl cacheControl) {
        // OkHttp stores this as the request's Cache-Control header.
        builder.cacheControl(cacheControl);
        return (T) this;
    }

    /**
     * 单个request 设置tag
     */
    public T tag(Object tag) {
        // The tag is kept on the built Request and can be read back from it later.
        builder.tag(tag);
        return (T) this;
    }

    /**
     * 重试次数
     */
    public T setRetry(int retryCount) {
        // newBuilder copies the interceptor list but keeps the same instances, so a found
        // InterceptorRetry is replaced, not changed: the client it came from keeps its count.
        OkHttpClient.Builder clientBuilder = client.newBuilder();
        // Every InterceptorRetry found in the copied list is replaced. If there is none, a new one
        // is appended after the existing application interceptors. In the default client that puts
        // it after InterceptorLog, so the log shows one request and one response for all attempts.
        boolean find = false;
        for (ListIterator<Interceptor> iterator = clientBuilder.interceptors().listIterator(); iterator.hasNext(); ) {
            if (iterator.next() instanceof InterceptorRetry) {
                iterator.set(new InterceptorRetry(retryCount));
                find = true;
            }
        }
        if (!find) {
            clientBuilder.addInterceptor(new InterceptorRetry(retryCount));
        }
        // Only this request's client changes; the static okHttpClient keeps its interceptors.
        client = clientBuilder.build();
        return (T) this;
    }

    /**
     * 设置默认的header
     */
    public static void setCommonHeaders(Map<String, String> headers) {
        // The map is stored by reference and read on every build, so later changes to it show up
        // in later requests; null turns common headers off.
        commonHeaders = headers;
    }

    /**
     * 设置默认的参数
     */
    public static void setCommonParams(Map<String, String> params) {
        // Stored by reference like the headers; null turns common parameters off.
        commonParams = params;
    }

    /**
     * 打印log
     * - 在application中设置logTag =""; 表示不输出log
     */
    public static void log(Object... msgs) {
        // Each argument is printed on its own line. With logTag "httplog", log("a", "b") prints
        // "httplog->a" and then "httplog->b".
        if (logTag != null && logTag.length() != 0) {
            for (Object msg : msgs) {
                System.out.println(logTag + "->" + msg);
            }
        }
    }

    //===============定义异常的部分===================//

    /**
     * 异常管理
     * - application中初始化
     */
    public static abstract class OkHttpException {
        /**
         * Receives every exception passed to doException for requests that use this handler.
         */
        public abstract void onException(Exception exception);

        /**
         * 默认的异常print出来
         */
        public static class DefaultOkHttpException extends OkHttpException {
            @Override
            public void onException(Exception exception) {
                // Prints the exception's toString to standard output.
                System.out.println("默认全局异常：" + exception);
            }
        }
    }

    //===============定义cookie管理部分===================//

    /**
     * cookie 管理器
     */
    public static class OkCookieJar implements CookieJar {
        /**
         * 单例
         */
        static OkCookieJar cookieJar = new OkCookieJar();

        /**
         * getDefaultBuilder installs this same instance, so every client built from it shares one
         * cookie store.
         */
        public static OkCookieJar instance() {
            return cookieJar;
        }

        //cookie存放
        private final Map<String, List<Cookie>> memoryCookies = new HashMap<>();

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            // Cookies are grouped by host name only; domain, path and expiry attributes play no
            // part in storing or loading.
            List<Cookie> memoryCookie = memoryCookies.get(url.host());//获取内存中该主机下的所有Cookie
            if (memoryCookie == null) {
                memoryCookie = new ArrayList<>();
                memoryCookies.put(url.host(), memoryCookie);
            }
            // Replacement is by name. Stored [sid=1, lang=en] plus received [sid=2] gives
            // [lang=en, sid=2]. Old entries are collected first because removing from memoryCookie
            // while iterating it would throw ConcurrentModificationException.
            List<Cookie> cookiesRemove = new ArrayList<Cookie>();
            for (Cookie cookie : cookies) {
                for (Cookie cookie1 : memoryCookie) {
                    if (cookie.name().equals(cookie1.name())) {//筛选重复的key
                        cookiesRemove.add(cookie1);
                    }
                }
            }
            memoryCookie.removeAll(cookiesRemove);
            memoryCookie.addAll(cookies);
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            // A copy is returned, so OkHttp can read it while another response saves cookies. The
            // stored list is kept for the host.
            List<Cookie> cookies = memoryCookies.get(url.host());
            // Loading for an unknown host stores an empty list, so removeCookie(url) later returns
            // true for a host that only ever sent requests.
            if (cookies == null) {
                cookies = new ArrayList<>();
                memoryCookies.put(url.host(), cookies);//为空,创建一个新的Cookie
            }
            return new ArrayList<>(cookies);
        }


        /**
         * 获取全部 cookie
         */
        public synchronized List<Cookie> getAllCookie() {
            // Lists from all hosts are flattened, so cookies with the same name from two hosts
            // both appear.
            List<Cookie> cookies = new ArrayList<>();
            Set<String> httpUrls = memoryCookies.keySet();
            for (String url : httpUrls) {
                cookies.addAll(memoryCookies.get(url));
            }
            return cookies;
        }

        /**
         * 取出某个url的cookie
         */
        public synchronized List<Cookie> getCookie(HttpUrl httpUrl) {
            // Returns a new list, so callers can change it without touching the store.
            List<Cookie> cookies = new ArrayList<>();
            List<Cookie> urlCookies = memoryCookies.get(httpUrl.host());
            if (urlCookies != null) {
                cookies.addAll(urlCookies);
            }
            return cookies;
        }

        /**
         * 删除cookie
         */
        public synchronized boolean removeCookie(HttpUrl url, Cookie cookie) {
            List<Cookie> cookies = memoryCookies.get(url.host());
            // Removal uses Cookie equality, which compares more than the name; it returns false
            // when the host is unknown or the cookie is null.
            return cookie != null && cookies != null && cookies.remove(cookie);
        }

        /**
         * 删除cookie
         */
        public synchronized boolean removeCookie(HttpUrl url) {
            // Drops the whole list for the host.
            return memoryCookies.remove(url.host()) != null;
        }

        /**
         * 清空缓存
         */
        public synchronized boolean removeAllCookie() {
            // Always returns true.
            memoryCookies.clear();
            return true;
        }

    }


    //===============日志拦截器================//
    public static class InterceptorLog implements Interceptor {

        /**
         * Only controls response headers; intercept always logs the request headers.
         */
        public boolean logHeader = false;           //是否打印headers

        public InterceptorLog(boolean logHeader) {
            this.logHeader = logHeader;
        }

        /**
         * 获取请求的body
         */
        public String bodyRequestToString(Request request) {
            try {
                // The copy shares the original body object. writeTo reads it in full, so a
                // multipart body with files is loaded into memory just for logging.
                final Request copy = request.newBuilder().build();
                RequestBody body = copy.body();
                if (body == null) return "";
                Buffer buffer = new Buffer();
                body.writeTo(buffer);
                // The charset falls back to UTF-8. A body with no content type throws here and
                // ends in the catch, so it logs as an empty string.
                return buffer.readString(body.contentType().charset(Charset.forName("utf-8")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        /**
         * 判断contentType是否是文本
         */
        public static boolean isPlaintext(MediaType mediaType) {
            // Example: "application/json; charset=utf-8" has subtype json and counts as text,
            // while "image/png" does not.
            if (mediaType == null) return false;
            if (mediaType.type() != null && mediaType.type().equals("text")) {
                return true;
            }
            String subtype = mediaType.subtype();
            if (subtype != null) {
                subtype = subtype.toLowerCase();
                if (subtype.contains("x-www-form-urlencoded") || subtype.contains("json") || subtype.contains("xml") || subtype.contains("html"))
                    return true;
            }
            return false;
        }

        public Response logForResponse(Response httpResponse) {
            try {
                //===>response
                final Response copy = httpResponse.newBuilder().build();
                ResponseBody body = copy.body();

                log("返回： code:" + copy.code(), copy.request().url());

                //log 头部
                if (logHeader) {
                    Headers headers = copy.headers();
                    for (int i = 0, count = headers.size(); i < count; i++) {
                        log(headers.name(i) + ": " + headers.value(i));
                    }
                }

                // OkHttp's hasBody is false for HEAD responses and for 204 or 304 responses
                // without a length, so those skip body logging.
                if (HttpHeaders.hasBody(copy)) {
                    if (body == null) return httpResponse;

                    if (isPlaintext(body.contentType())) {
                        // string() reads the whole body and closes it. The text is then re-encoded
                        // in the same charset (UTF-8 by default) into a new body, so the caller
                        // can still read it.
                        String returnString = body.string();
                        log("返回:" + returnString);

                        MediaType contentType = body.contentType();
                        // contentType is not null here, because isPlaintext only returns true for
                        // a non-null type.
                        body = ResponseBody.create(contentType, returnString.getBytes(contentType.charset(Charset.forName("utf-8"))));
                        return httpResponse.newBuilder().body(body).build();
                    } else {
                        // Non-text bodies are left unread and returned unchanged.
                        log("返回不是字符串");
                    }
                }
            } catch (Exception e) {
                // On any logging failure the response goes back as received.
                e.printStackTrace();
            }
            return httpResponse;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            //===>request
            {
                // The request is logged before it is sent, including a body read through
                // bodyRequestToString.
                log("请求：method=" + request.method(), "url=" + request.url(), "headers=" + request.headers().toMultimap().toString(), "body=  " + bodyRequestToString(request));
            }

            // The time covers everything after this interceptor, including every retry attempt
            // when InterceptorRetry sits behind it.
            long t1 = System.currentTimeMillis();
            Response response = chain.proceed(request);
            log("耗时：" + (System.currentTimeMillis() - t1) + "  " + request.url());
            return logForResponse(response);
        }
    }

    //===============自适应的okhttp client配置================//

    /**
     * 默认的 okhttpclient 配置
     */
    public static class OkClientTool {
        /**
         * 默认的配置, 可以在 application 中全局初始化 okRequest.okHttpClient
         */
        public static OkHttpClient.Builder getDefaultBuilder() {
            //添加拦截器
            final OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            //log 拦截器
            httpClient.addInterceptor(new InterceptorLog(false));

            //==============构建builder
            //添加一些常用的配置,以及SSL,cookie等信息
            //配置超时时间
            long TIME_OUT = 5;
            // Read, write and connect timeouts are each set to five minutes.
            httpClient.readTimeout(TIME_OUT, TimeUnit.MINUTES);  //设置读取超时时间
            httpClient.writeTimeout(TIME_OUT, TimeUnit.MINUTES); //设置写的超时时间
            httpClient.connectTimeout(TIME_OUT, TimeUnit.MINUTES); //设置连接超时时间

            //自定义Cookie管理器
            httpClient.cookieJar(OkCookieJar.instance());
            //重定向
            httpClient.followRedirects(true);

            //配置https验证,可以设置单向验证与双向验证
            OkSSLTool.SSLParams sslParams = OkSSLTool.getSslSocketFactory();
            // The no-argument variant: platform trust store and no client key.
            httpClient.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);

            // Returns the builder unbuilt so callers can add settings; OkRequest's static field
            // builds it once when the class is initialised.
            return httpClient;
        }
    }

    /**
     * https 证书验证的工具类
     * - 可传入本地证书的输入流、BKS 客户端证书及其密码, 或自定义的 X509TrustManager
     */
    public static class OkSSLTool {

        /**
         * Holds the socket factory together with the trust manager it was initialised with, as
         * OkHttp's sslSocketFactory(factory, trustManager) requires.
         */
        public static class SSLParams {
            public SSLSocketFactory sSLSocketFactory;
            public X509TrustManager trustManager;
        }

        /**
         * 使用系统默认的证书校验
         */
        public static X509TrustManager UnSafeTrustManager = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // Each check fetches a fresh platform trust manager, so a failure to obtain one
                // surfaces as a CertificateException from the check.
                platformTrustManager().checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                platformTrustManager().checkServerTrusted(chain, authType);
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // getAcceptedIssuers cannot throw a checked exception, so a failure to get the
                // platform manager yields an empty array.
                try {
                    return platformTrustManager().getAcceptedIssuers();
                } catch (CertificateException e) {
                    return new X509Certificate[0];
                }
            }
        };

        /**
         * 使用默认的主机名校验
         */
        public static HostnameVerifier UnSafeHostnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // Defers entirely to OkHttp's own hostname verifier.
                return OkHostnameVerifier.INSTANCE.verify(hostname, session);
            }
        };

        /**
         * 获取系统默认的信任管理器
         */
        private static X509TrustManager platformTrustManager() throws CertificateException {
            try {
                // Initialising with a null KeyStore gives the platform's default trust store.
                // Checked failures are rethrown as CertificateException to fit the signatures of
                // the check methods.
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                X509TrustManager manager = chooseTrustManager(factory.getTrustManagers());
                if (manager == null) {
                    throw new CertificateException("No X509TrustManager available");
                }
                return manager;
            } catch (NoSuchAlgorithmException e) {
                throw new CertificateException(e);
            } catch (KeyStoreException e) {
                throw new CertificateException(e);
            }
        }

        /**
         * 默认使用系统信任的证书
         * 双项校验需要传入初始化证书
         */
        public static SSLParams getSslSocketFactory() {
            // No trust manager, client key or certificates, so the base method falls back to
            // platform trust.
            return getSslSocketFactoryBase(null, null, null);
        }

        public static SSLParams getSslSocketFactory(X509TrustManager trustManager) {
            return getSslSocketFactoryBase(trustManager, null, null);
        }

        /**
         * Each stream is consumed and closed by prepareTrustManager.
         */
        public static SSLParams getSslSocketFactory(InputStream... certificates) {
            return getSslSocketFactoryBase(null, null, null, certificates);
        }

        /**
         * Adds a BKS client key store for two-way TLS on top of the given certificates.
         */
        public static SSLParams getSslSocketFactory(InputStream bksFile, String password, InputStream... certificates) {
            return getSslSocketFactoryBase(null, bksFile, password, certificates);
        }

        /**
         * No certificates are passed, so the given trust manager is used as is.
         */
        public static SSLParams getSslSocketFactory(InputStream bksFile, String password, X509TrustManager trustManager) {
            return getSslSocketFactoryBase(trustManager, bksFile, password);
        }

        /**
         * @param trustManager 额外的设置信任证书
         * @param bksFile      BKS 格式的客户端证书库
         * @param password     证书库的密码
         * @param certificates 信任证书的输入流
         */
        private static SSLParams getSslSocketFactoryBase(X509TrustManager trustManager, InputStream bksFile, String password, InputStream... certificates) {
            SSLParams sslParams = new SSLParams();
            try {
                // Returns null without a key store, or when loading one fails, in which case it
                // only prints the stack trace; SSLContext then runs without client keys.
                KeyManager[] keyManagers = prepareKeyManager(bksFile, password);
                // prepareTrustManager returns null only when no certificates are given, and throws
                // when one fails to load, so pinned certificates never fall back to the platform.
                TrustManager[] trustManagers = prepareTrustManager(certificates);
                X509TrustManager manager;
                // An explicit trust manager takes precedence; certificates passed alongside it are
                // still parsed but not used.
                if (trustManager != null) {
                    manager = trustManager;
                } else if (trustManagers != null) {
                    manager = chooseTrustManager(trustManagers);
                } else {
                    //未传入证书时使用系统默认的信任管理器
                    TrustManagerFactory defaultFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    defaultFactory.init((KeyStore) null);
                    manager = chooseTrustManager(defaultFactory.getTrustManagers());
                }

                // 创建TLS类型的SSLContext对象，that uses our TrustManager
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // A null SecureRandom lets SSLContext use its default source.
                sslContext.init(keyManagers, new TrustManager[]{manager}, null);
                sslParams.sSLSocketFactory = sslContext.getSocketFactory();
                sslParams.trustManager = manager;
                return sslParams;

            } catch (NoSuchAlgorithmException e) {
                // Checked failures become AssertionError. When this runs from OkRequest's static
                // initialiser, that surfaces as ExceptionInInitializerError.
                throw new AssertionError(e);
            } catch (KeyManagementException e) {
                throw new AssertionError(e);
            } catch (KeyStoreException e) {
                throw new AssertionError(e);
            }
        }

        /**
         * 准备要使用的密钥管理器和证书
         *
         * @return A KeyManager[] object for use with SSLContext.init().
         */
        private static KeyManager[] prepareKeyManager(InputStream bksFile, String password) {
            try {
                // Both the stream and the password are needed; missing either means no client
                // keys.
                if (bksFile == null || password == null) return null;

                // Needs a security provider that supports the BKS type; otherwise the exception is
                // caught below and null is returned.
                KeyStore clientKeyStore = KeyStore.getInstance("BKS");
                clientKeyStore.load(bksFile, password.toCharArray());
                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagerFactory.init(clientKeyStore, password.toCharArray());
                return keyManagerFactory.getKeyManagers();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * 准备要使用的信任管理器和证书
         *
         * @param certificates
         * @return A TrustManager[] 对象 SSLContext.init().
         */
        private static TrustManager[] prepareTrustManager(InputStream... certificates) {
            // A null or empty array returns null, which the base method reads as "use platform
            // trust".
            if (certificates == null || certificates.length <= 0) return null;
            try {
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // load(null) creates an empty key store to hold only the given certificates.
                keyStore.load(null);

                int index = 0;
                for (InputStream certificate : certificates) {
                    // Aliases are the positions "0", "1", ... in argument order.
                    String certificateAlias = Integer.toString(index++);
                    keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));
                    try {
                        if (certificate != null)
                            certificate.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // Trust is limited to the loaded certificates; platform CAs are not included.
                trustManagerFactory.init(keyStore);
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                return trustManagers;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        /**
         * 选择一个TrustManager，用它来检验证书
         * 您可能需要编写自己的TrustManager来添加非标准证书机构.
         */
        private static X509TrustManager chooseTrustManager(TrustManager[] trustManagers) {
            // Returns the first X509TrustManager, or null when the array holds none.
            for (TrustManager trustManager : trustManagers) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
            return null;
        }
    }

    /**
     * body 的构建操作
     */
    public static class OkBodyTool {

        /**
         * 从map构建键值对 生成字符串
         * 自己调用url拼接
         */
        public static String getBodyString(Map<String, Object> mapValue, String strValue) {
            // A null string is treated as empty.
            if (strValue == null) strValue = "";
            String bodyString = "";
            StringBuilder stringBuilder = new StringBuilder();
            try {
                if (mapValue != null) {
                    int i = 0;
                    for (String key : mapValue.keySet()) {
                        // Every entry after the first is preceded by "&".
                        if (i > 0) stringBuilder.append("&");
                        // Keys and values are URL-encoded as UTF-8. Entry order follows HashMap
                        // iteration and is not guaranteed.
                        stringBuilder.append(String.format("%s=%s", URLEncoder.encode(key, "utf-8"), URLEncoder.encode(String.valueOf(mapValue.get(key)), "utf-8")));
                        i++;
                    }
                }

            } catch (Exception e) {
                // An encoding failure keeps the entries already written and drops the rest.
                e.printStackTrace();
            }
            // strValue comes first, joined by "&" when both have parameters: strValue "x=0" or
            // "x=0&" with map {a=1} gives "x=0&a=1".
            if (strValue.length() > 0 && !strValue.endsWith("&") && stringBuilder.length() > 0) strValue += "&";
            bodyString = strValue + stringBuilder.toString();
            return bodyString;
        }

        /**
         * 配置POST的请求 body
         * - 带有文件时使用 MultipartBody
         * - 否则用拼接的参数字符串
         */
        public static RequestBody getPostBody(MediaType mediaType, Map<String, Object> pmaram, String strValue) {
            if (strValue == null) strValue = "";
            // Only the string body below uses this type; a multipart body sets its own.
            if (mediaType == null) mediaType = MediaType.parse("application/x-www-form-urlencoded");

            //是否有文件上传
            boolean byPart_ = false;
            // The map must not be null; OkRequest always passes its initialised queryMap.
            for (Map.Entry<String, Object> entry : pmaram.entrySet()) {
                if (entry.getValue() != null && entry.getValue() instanceof File) {
                    byPart_ = true;
                    break;
                }
            }

            //有文件
            if (byPart_) {
                MultipartBody.Builder builder = new MultipartBody.Builder();
                //必须设置这一步，类型。
                builder.setType(MultipartBody.FORM);
                for (Map.Entry<String, Object> entry : pmaram.entrySet()) {
                    if (entry.getValue() instanceof File) {
                        File file = (File) entry.getValue();
                        // Files are sent as application/octet-stream under their own file name.
                        // strValue and the chosen mediaType play no part in a multipart body.
                        RequestBody image = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                        builder.addFormDataPart(entry.getKey(), file.getName(), image);
                    } else {
                        // Non-file values are converted with string concatenation, so null becomes
                        // "null".
                        builder.addFormDataPart(entry.getKey(), entry.getValue() + "");
                    }
                }
                return builder.build();
            }
            //无文件都用拼接的字符串
            else {
                // Example: {a=1}, with strValue null and no type, sends "a=1" as
                // application/x-www-form-urlencoded.
                return RequestBody.create(mediaType, getBodyString(pmaram, strValue));
            }
        }
    }

    /**
     * 重试拦截器
     */
    public static class InterceptorRetry implements Interceptor {
        //最大重试次数
        public int maxRetry = 1;

        /**
         * maxRetry counts total attempts, not extra ones: 3 allows up to three proceed calls,
         * while 0 or 1 allows one.
         */
        public InterceptorRetry(int maxRetry) {
            this.maxRetry = maxRetry;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // response is not reset between attempts. If a later attempt throws, the previous
            // closed, unsuccessful response stays here, and the check after the loop still throws.
            // The last response is left open, so an unsuccessful one reaches the caller readable.
            Response response = null;
            Exception exception = null;
            int tryCount = 0;

            while (true) {
                tryCount++;
                try {
                    response = chain.proceed(request);
                } catch (Exception e) {
                    // Only the most recent exception is kept.
                    exception = e;
                }

                try {
                    String logString = "第" + tryCount + "请求：   ";
                    // A null response means no attempt so far has produced one.
                    if (response == null) {
                        log(logString + chain.request().url());
                    } else if (!response.isSuccessful()) {
                        log(logString + response.code() + "  " + response.message() + chain.request().url());
                    }
                    //跳出循环
                    if (response != null && response.isSuccessful()) {
                        break;
                    } else {
                        //尝试重新请求
                        try {
                            // The pause grows by 200 ms per attempt and also runs after the last
                            // attempt. With maxRetry 3 and every attempt failing, the total is 200
                            // + 400 + 600 = 1200 ms.
                            Thread.sleep(tryCount * 200);
                            if (response != null && tryCount < maxRetry)
                                response.close();
                        } catch (Exception e) {
                            log(e);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Checked after the success test, so a successful response always ends the loop
                // first.
                if (tryCount >= maxRetry) {
                    break;
                }
            }
            //最后一次请求成功时忽略之前的异常
            // An IOException, so that an enqueued call reports it to onFailure.
            if (exception != null && (response == null || !response.isSuccessful())) {
                throw exception instanceof IOException ? (IOException) exception : new IOException(exception);
            }
            return response;
        }
    }
}
