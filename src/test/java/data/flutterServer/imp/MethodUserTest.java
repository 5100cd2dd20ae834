/*
 * Exercises the account methods against the Python account server that Servers starts. Before each
 * test, userApi is pointed at that server and its token is cleared. register makes a unique
 * address, requests a code, reads the code from the server log with Servers.code, and registers.
 * Tests then follow the token through MethodUser.userApi and the "token" entry saved in MapDB, and
 * check the JSON answers, carrying code, data or message, that the server returns.
 */
package data.flutterServer.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tormedor.videodownloader.evdapp_flutter.Dart;
import com.tormedor.videodownloader.evdapp_flutter.GoogleLogin;
import com.tormedor.videodownloader.evdapp_flutter.MainActivity;
import com.tormedor.videodownloader.evdapp_flutter.Servers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Map;

import galteto.android.common.MapDB;
import galteto.java.CallBack;

/**
 * The account jobs through channel "test1" against the stand-in account server.
 */
@RunWith(RobolectricTestRunner.class)
public class MethodUserTest {
    /**
     * A new Dart is made for each test, before the API address is set.
     */
    Dart dart;

    @Before
    public void start() throws Exception {
        dart = new Dart();
        // what -Daccount.url does when the client loads
        MethodUser.userApi.url = Servers.account();
        // userApi is static, so clearing the token keeps one test's login from carrying into the
        // next.
        MethodUser.userApi.initToken("");
    }

    static JsonObject json(Object answer) {
        return JsonParser.parseString((String) answer).getAsJsonObject();
    }

    String register(String password) throws Exception {
        // nanoTime makes each address unique, so repeated registrations succeed against the one
        // long-lived server.
        String email = "u" + System.nanoTime() + "@mail.test";
        // authSendEmailCode must answer data 1 before the code can be read from the log.
        assertEquals(1, json(dart.call("authSendEmailCode", Map.of("email", email, "type", "register"))).get("data").getAsInt());
        JsonObject reg = json(dart.call("authRegister", Map.of("email", email, "email_code", Servers.code(email), "password", password)));
        assertEquals(200, reg.get("code").getAsInt());
        return email;
    }

    @Test
    public void newUserRegistersLogsInChangesPasswordAndLogsOut() throws Exception {
        String email = register("pw1");
        JsonObject login = json(dart.call("login", Map.of("account", email, "password", "pw1")));
        String token = login.getAsJsonObject("data").get("token").getAsString();
        // Login stores the token both in userApi and, persisted, under "token" in MapDB.
        assertEquals(token, MethodUser.userApi.getToken());
        assertEquals(token, MapDB.loadObj("token", String.class));

        // Headers added here go on later requests; the log is matched in the form in which the
        // server writes headers out.
        dart.call("addHeaders", Map.of("x-client", "host-test"));
        assertEquals(email, json(dart.call("accountInfo", null)).getAsJsonObject("data").get("email").getAsString());
        assertTrue(Servers.accountLog().contains("'x-client': 'host-test'"));
        // token_exp is compared with the current Unix time in seconds, so the token must not yet
        // have expired.
        assertTrue(json(dart.call("authTokenExp", null)).getAsJsonObject("data").get("token_exp").getAsLong() > System.currentTimeMillis() / 1000);
        assertEquals(0, json(dart.call("orderGetList", null)).getAsJsonObject("data").getAsJsonArray("list").size());

        // Refreshing replaces the token in memory and in MapDB alike.
        json(dart.call("authRefreshToken", null));
        assertNotEquals(token, MethodUser.userApi.getToken());
        assertEquals(MethodUser.userApi.getToken(), MapDB.loadObj("token", String.class));

        assertEquals(1, json(dart.call("accountChangePassword",
                Map.of("old_password", "pw1", "password", "pw2", "password_confirmation", "pw2"))).get("data").getAsInt());
        // The token is kept before logout, which clears the saved one to "", so it can be replayed
        // below.
        String last = MethodUser.userApi.getToken();
        assertEquals(1, json(dart.call("authLogout", null)).get("data").getAsInt());
        assertEquals("", MapDB.loadObj("token", String.class));
        // the server ended that session
        MethodUser.userApi.initToken(last);
        // The replayed logged-out token gets 401, and the new password pw2 logs in.
        assertEquals(401, json(dart.call("accountInfo", null)).get("code").getAsInt());
        assertEquals(200, json(dart.call("login", Map.of("account", email, "password", "pw2"))).get("code").getAsInt());
    }

    @Test
    public void refusalsComeBackAsTheServerSaysThem() throws Exception {
        String email = register("pw1");
        String token = MethodUser.userApi.getToken();
        // A refusal is passed on as the server's exact JSON text, and a failed login leaves the
        // earlier token in place.
        assertEquals("{\"code\": 401, \"message\": \"wrong account or password\"}",
                dart.call("login", Map.of("account", email, "password", "nope")));
        assertEquals(token, MethodUser.userApi.getToken());
        dart.call("authSendEmailCode", Map.of("email", email, "type", "forget"));
        // A wrong code is rejected with 422.
        assertEquals(422, json(dart.call("authForget", Map.of("email", email, "email_code", "000000x",
                "password", "pw3", "password_confirmation", "pw3"))).get("code").getAsInt());
        MethodUser.userApi.initToken("not-a-token");
        // A malformed token gets 401 from accountInfo.
        assertEquals(401, json(dart.call("accountInfo", null)).get("code").getAsInt());
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() throws Exception {
        String email = register("pw1");
        dart.call("authSendEmailCode", Map.of("email", email, "type", "forget"));
        // Servers.code returns the latest code for the address, which here is the forget code sent
        // just above, not the earlier register code.
        assertEquals(1, json(dart.call("authForget", Map.of("email", email, "email_code", Servers.code(email),
                "password", "pw3", "password_confirmation", "pw3"))).get("data").getAsInt());
        assertEquals(200, json(dart.call("login", Map.of("account", email, "password", "pw3"))).get("code").getAsInt());
    }

    @Test
    public void socialRegistrationBindsTheGoogleToken() throws Exception {
        String email = "s" + System.nanoTime() + "@mail.test";
        String google = "google-" + System.nanoTime();
        dart.call("authSendEmailCode", Map.of("email", email, "type", "register"));
        assertEquals(200, json(dart.call("authSocialRegister", Map.of("email", email, "email_code", Servers.code(email),
                "password", "pw1", "social", google))).get("code").getAsInt());
        // Clearing the token first means the check below proves that authGoogleSocialInfo itself
        // installs the token it returns.
        MethodUser.userApi.initToken("");

        JsonObject info = json(dart.call("authGoogleSocialInfo", Map.of("google_token", google)));
        assertEquals(email, info.getAsJsonObject("data").getAsJsonObject("user").get("email").getAsString());
        assertEquals(info.getAsJsonObject("data").get("token").getAsString(), MethodUser.userApi.getToken());
        // An unknown google token gets 404, while an empty one gets an empty string with no JSON
        // to parse.
        assertEquals(404, json(dart.call("authGoogleSocialInfo", Map.of("google_token", "unknown"))).get("code").getAsInt());
        assertEquals("", dart.call("authGoogleSocialInfo", Map.of("google_token", "")));
    }

    @Test
    public void savedTokenComesBackOnTheNextStartAndIsRefreshed() throws Exception {
        String email = register("pw1");
        dart.call("login", Map.of("account", email, "password", "pw1"));
        String saved = MapDB.loadObj("token", String.class);
        MethodUser.userApi.initToken("");
        // The saved token goes back into MapDB while the in-memory one stays cleared; init must
        // load it and refresh it, so the token ends up non-empty and different from the saved one.
        MapDB.saveObj(true, "token", saved);

        MethodUser.init();
        assertNotEquals("", MethodUser.userApi.getToken());
        assertNotEquals(saved, MethodUser.userApi.getToken());
        assertEquals(email, json(dart.call("accountInfo", null)).getAsJsonObject("data").get("email").getAsString());
    }

    @Test
    public void googleSignInWithoutPlayServicesEndsEmpty() {
        long start = System.currentTimeMillis();
        // send returns before the answer arrives, so both requests are in flight together; each
        // must end as "" within 30 s.
        Dart.Answer login = dart.send("googleLogin", null);
        Dart.Answer token = dart.send("getGoogleToken", null);
        assertEquals("", login.get());
        assertEquals("", token.get());
        assertTrue(System.currentTimeMillis() - start < 30000);
    }

    @Test
    public void googleLoginHandsTheGoogleTokenOnAndEndsEmptyWhenTheServerIsGone() throws Exception {
        // what One Tap gives on a device with a Google account
        Field googleLogin = MainActivity.class.getDeclaredField("googleLogin");
        // googleLogin is a private field of MainActivity; it is replaced by reflection with a
        // login that reports the google token at once.
        googleLogin.setAccessible(true);
        googleLogin.set(dart.activity, new GoogleLogin() {
            @Override
            public void loginGoogle(Activity activity, CallBack<String> callback) {
                callback.onBack("google-unknown");
            }
        });
        // The server does not know google-unknown, so the answer carries 404.
        assertEquals(404, json(dart.call("googleLogin", null)).get("code").getAsInt());

        // Binds a free port and closes it, so userApi points at a port where nothing listens;
        // googleLogin must then answer "" within 30 s.
        try (ServerSocket socket = new ServerSocket(0)) {
            MethodUser.userApi.url = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
        long start = System.currentTimeMillis();
        assertEquals("", dart.call("googleLogin", null));
        assertTrue(System.currentTimeMillis() - start < 30000);
    }
}
