/*
 * Plain JUnit tests, without Robolectric, for the kk utilities. They cover the Aes round trip and
 * its empty result on a bad key, the MD5 and SHA-1 digests of "abc", and the Ok request builder
 * against an in-process JDK HttpServer that echoes back the method, URI, X-Key header and body.
 * They also check that an enqueued request to a closed port fails through the callback, that the
 * cookie jar accepts a save made while a loaded cookie list is being read, and that a stream
 * without a certificate is refused.
 */
package com.kk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.kk.utils.okhttputils.Ok;
import com.kk.utils.okhttputils.OkCallBack;
import com.kk.utils.okhttputils.OkRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class KkUtilsTest {

    @Test
    public void aesRoundTripsAndABadKeyGivesEmpty() {
        // The input is 12 bytes in UTF-8 (ö takes two bytes), which pads to one 16-byte AES block;
        // that block written as hex is 32 characters.
        String secret = Aes.encrypt("hello wörld", "0123456789abcdef", "fedcba9876543210");
        assertEquals(32, secret.length());
        assertEquals("hello wörld", Aes.decrypt(secret, "0123456789abcdef", "fedcba9876543210"));
        // Bad input gives an empty string, not an exception: a key that isn't 16 characters on
        // encrypt, and a wrong key on decrypt.
        assertEquals("", Aes.encrypt("hello", "short", "fedcba9876543210"));
        assertEquals("", Aes.decrypt(secret, "0123456789abcdeX", "fedcba9876543210"));
    }

    @Test
    public void digestsAreTheKnownOnes() {
        // These are the standard published MD5 and SHA-1 test vectors for "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonTool.md5("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", CommonTool.sha1("abc"));
    }

    @Test
    public void okSendsParametersAndHeaders() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The reply is "method URI X-Key body". getFirst gives null when the header is absent, and
        // the /missing path answers 404 with the same echo.
        server.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("X-Key")
                    + " " + new String(exchange.getRequestBody().readAllBytes())).getBytes();
            exchange.getResponseHeaders().add("Content-Type", "text/plain");
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
        try {
            // GET parameters go into the query string, while POST parameters travel form-encoded
            // in the body with an empty query.
            assertEquals("GET /echo?a=1 k1 ", Ok.get(url).addParam("a", 1).addHeader("X-Key", "k1").load(String.class));
            assertEquals("POST /echo k2 b=2", Ok.post(url).addParam("b", 2).addHeader("X-Key", "k2").load(String.class));
            // An added parameter is appended after a query already in the URL: x=1 then a=1.
            assertEquals("GET /echo?x=1&a=1 null ", Ok.get(url + "?x=1").addParam("a", 1).load(String.class));
            // Form encoding of "a&b=c d": & becomes %26, = becomes %3D and the space becomes +.
            assertEquals("POST /echo null q=a%26b%3Dc+d", Ok.post(url).addParam("q", "a&b=c d").load(String.class));
            // every try answers 404: the last answer reaches the caller
            String missing = url.replace("/echo", "/missing");
            // The 404 body comes back as a normal String result rather than an error. The "?"
            // shows that GET appends one even when there are no parameters.
            assertEquals("GET /missing? null ", Ok.get(missing).setRetry(2).load(String.class));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aFailedEnqueuedRequestReachesOnFailureWithItsError() throws Exception {
        int port;
        // Binding port 0 yields a free port, and closing the socket leaves nothing listening
        // there, so the connect is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        CompletableFuture<IOException> failure = new CompletableFuture<>();
        Ok.get("http://127.0.0.1:" + port + "/").setRetry(1).load(String.class, new OkCallBack<String>() {
            @Override
            public void onSuccess(Call call, String result) {
            }

            @Override
            public void onFailure(Call call, IOException e) {
                failure.complete(e);
            }
        });
        // Waits up to 30 seconds for onFailure; the error it receives must be a ConnectException.
        IOException e = failure.get(30, TimeUnit.SECONDS);
        assertTrue(String.valueOf(e), e instanceof ConnectException);
    }

    @Test
    public void cookiesSavedWhileARequestReadsThemAndABadPinnedCertificateIsRefused() {
        OkRequest.OkCookieJar jar = new OkRequest.OkCookieJar();
        HttpUrl site = HttpUrl.get("http://site.test/");
        // Loading from an empty jar before any save must also work.
        jar.loadForRequest(site);
        jar.saveFromResponse(site, List.of(Cookie.parse(site, "a=1")));
        // Saving b=2 while iterating the list returned for a=1 must not break the iteration, and
        // both cookies must end up stored.
        for (Cookie sent : jar.loadForRequest(site)) {
            jar.saveFromResponse(site, List.of(Cookie.parse(site, "b=2")));
        }
        assertEquals(2, jar.loadForRequest(site).size());

        // getSslSocketFactory answers a stream that holds no certificate with an AssertionError.
        assertThrows(AssertionError.class, () -> OkRequest.OkSSLTool.getSslSocketFactory(new ByteArrayInputStream("no certificate".getBytes())));
    }
}
