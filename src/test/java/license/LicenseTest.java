/*
 * Exercises the licence flow: the "active" call from dart, LicenseTool.active answering its
 * callback, how setLicense stores and judges a licence, and how LicenseServer turns server answers
 * into codes. LicenseServer.url is a shared static, so two tests point it at their own server
 * first: Servers.license() or a local HttpServer. Stored state goes through MapDB under
 * LicenseTool.key_license.
 */
package license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.tormedor.videodownloader.evdapp_flutter.Dart;
import com.tormedor.videodownloader.evdapp_flutter.Servers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import galteto.android.common.MapDB;
import galteto.android.common.http.HttpUiCallBack;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {

    @Test
    public void activeFromDartIsRefusedWithAndWithoutKey() throws Exception {
        Dart dart = new Dart();
        LicenseServer.url = Servers.license();
        // With or without a licence key, the refusal is expected as code -999 inside the JSON
        // string the call returns.
        assertEquals(-999, JsonParser.parseString((String) dart.call("active", Map.of("account", "ann@mail.test", "license", "AB-CD")))
                .getAsJsonObject().get("code").getAsInt());
        assertEquals(-999, JsonParser.parseString((String) dart.call("active", Map.of("account", "ann@mail.test")))
                .getAsJsonObject().get("code").getAsInt());
    }

    @Test
    public void toolActiveAnswersTheRefusalOnTheUiThreadAndStoresNothing() {
        Dart dart = new Dart();
        Object[] answer = new Object[2];
        // The key is passed with surrounding spaces; the expected outcome is still a refusal, with
        // nothing stored.
        LicenseTool.active(" AB-CD ", new HttpUiCallBack<LicenseBean>() {
            @Override
            public void onSuccess(LicenseBean bean) {
                answer[0] = bean;
                // Recorded so the test can check that onSuccess ran on the main looper.
                answer[1] = Looper.myLooper() == Looper.getMainLooper();
            }
        });
        // Keeps pumping in steps of 20 until onSuccess fills answer[0].
        while (answer[0] == null) {
            dart.pump(20);
        }
        assertFalse(((LicenseBean) answer[0]).isOk());
        assertEquals(true, answer[1]);
        assertEquals("", MapDB.loadObj(LicenseTool.key_license, String.class));
        assertFalse(LicenseTool.hasLicense());
        assertFalse(LicenseTool.isLicenseOk());
    }

    @Test
    public void storedLicenceIsEncryptedAndValidOnlyBeforeItsDueDate() {
        new Dart();
        LicenseBean bean = new LicenseBean();
        bean.License = "KEY-1";
        bean.DueDate = "2999-01-01";
        LicenseTool.setLicense(bean);
        String stored = MapDB.loadObj(LicenseTool.key_license, String.class);
        // The stored form is lowercase hex and does not contain the plain key, so the licence is
        // kept encoded rather than as given.
        assertTrue(stored.matches("[0-9a-f]+"));
        assertFalse(stored.contains("KEY-1"));
        assertTrue(LicenseTool.isLicenseOk());

        // A past due date makes isLicenseOk false while hasLicense stays true: having a licence
        // and its validity are separate checks.
        bean.DueDate = "2000-01-01";
        LicenseTool.setLicense(bean);
        assertFalse(LicenseTool.isLicenseOk());
        assertTrue(LicenseTool.hasLicense());

        // A null License makes the stored licence count as absent, and getLicense then returns
        // null.
        bean.License = null;
        LicenseTool.setLicense(bean);
        assertFalse(LicenseTool.hasLicense());
        assertNull(LicenseTool.getLicense());
    }

    @Test
    public void serverAnswersBecomeExpiredOrNoLicence() throws Exception {
        new Dart();
        Map<String, String> replies = new HashMap<>();
        // Port 0 lets the system pick a free port, which is read back below to build the url.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Replies by path. A path with no reply set gets {"code":404} under HTTP status 200,
            // so the client sees the code only in the body.
            byte[] body = replies.getOrDefault(exchange.getRequestURI().getPath(), "{\"code\":404}").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        LicenseServer.url = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            replies.put("/api/vis/reg", "{\"code\":200,\"result\":{\"access_token\":\"t\"}}");
            replies.put("/api/vis/checkLicense", "{\"code\":4000,\"message\":\"expired\"}");
            // With registration succeeding, checkLicense's 4000 is passed through as the result
            // code.
            assertEquals(4000, LicenseServer.bindOrGetLicenseFromServer("ann@mail.test", "").code);

            replies.put("/api/vis/checkLicense", "{\"code\":200,\"result\":{\"expires_at\":1893499200}}");
            // A 200 carrying expires_at is still expected to come back as -999.
            assertEquals(-999, LicenseServer.bindOrGetLicenseFromServer("ann@mail.test", "").code);

            replies.put("/api/vis/reg", "{\"code\":401,\"message\":\"no\"}");
            replies.put("/api/vis/checkLicense", "{\"code\":4000}");
            // When registration itself is refused with 401, the result is -999, whatever
            // checkLicense would answer.
            assertEquals(-999, LicenseServer.bindOrGetLicenseFromServer("ann@mail.test", "").code);
        } finally {
            // In finally so that a failed assertion does not leave the port bound.
            server.stop(0);
        }
    }
}
