package com.kk.utils;

import static org.junit.Assert.assertEquals;

import com.kk.utils.okhttputils.Ok;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;

public class KkUtilsTest {

    @Test
    public void aesRoundTripsAndABadKeyGivesEmpty() {
        String secret = Aes.encrypt("hello wörld", "0123456789abcdef", "fedcba9876543210");
        assertEquals(32, secret.length());
        assertEquals("hello wörld", Aes.decrypt(secret, "0123456789abcdef", "fedcba9876543210"));
        assertEquals("", Aes.encrypt("hello", "short", "fedcba9876543210"));
        assertEquals("", Aes.decrypt(secret, "0123456789abcdeX", "fedcba9876543210"));
    }

    @Test
    public void digestsAreTheKnownOnes() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonTool.md5("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", CommonTool.sha1("abc"));
    }

    @Test
    public void okSendsParametersAndHeaders() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("X-Key")
                    + " " + new String(exchange.getRequestBody().readAllBytes())).getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
        try {
            assertEquals("GET /echo?a=1 k1 ", Ok.get(url).addParam("a", 1).addHeader("X-Key", "k1").load(String.class));
            assertEquals("POST /echo k2 b=2", Ok.post(url).addParam("b", 2).addHeader("X-Key", "k2").load(String.class));
        } finally {
            server.stop(0);
        }
    }
}
