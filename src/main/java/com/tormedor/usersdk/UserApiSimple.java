/*
 * Maps each account endpoint to a GET or a JSON POST built by ApiBase, naming the JSON keys the
 * server expects. Nothing is sent until the caller loads the returned Ok. Replies that hold a
 * token update the stored one through ApiBase's interceptor, so callers need not copy it.
 */
package com.tormedor.usersdk;

import com.kk.utils.okhttputils.Ok;

/**
 * One request per account call, relative to url; the caller loads it.
 */
public class UserApiSimple extends ApiBase {

    public Ok authSendEmailCode(String email, String type) {
        return post("auth/send-email-code", "email", email, "type", type);
    }

    /**
     * The parameter order matches the key order in the body; webAppKey is passed in rather than
     * read from the web_app_key field.
     */
    public Ok authRegister(String email, String emailCode, String password, String platform, String appName, String webAppKey) {
        return post("auth/register", "email", email, "email_code", emailCode, "password", password,
                "platform", platform, "app_name", appName, "web_app_key", webAppKey);
    }

    public Ok authSocialRegister(String email, String emailCode, String password, String platform, String appName, String webAppKey, String social) {
        return post("auth/social-register", "email", email, "email_code", emailCode, "password", password,
                "platform", platform, "app_name", appName, "web_app_key", webAppKey, "social", social);
    }

    public Ok authLogin(String account, String password) {
        return post("auth/login", "account", account, "password", password);
    }

    public Ok authForget(String email, String emailCode, String password, String passwordConfirmation) {
        return post("auth/forget", "email", email, "email_code", emailCode, "password", password,
                "password_confirmation", passwordConfirmation);
    }

    public Ok authGoogleSocialInfo(String googleToken) {
        return post("auth/google-social-info", "google_token", googleToken);
    }

    public Ok authTokenExp() {
        return get("auth/token-exp");
    }

    public Ok authRefreshToken() {
        // With no pairs the body is the empty JSON object {}.
        return post("auth/refresh-token");
    }

    public Ok authLogout() {
        return post("auth/logout");
    }

    public Ok accountInfo() {
        return get("account/info");
    }

    public Ok accountChangePassword(String oldPassword, String password, String passwordConfirmation) {
        return post("account/change-password", "old_password", oldPassword, "password", password,
                "password_confirmation", passwordConfirmation);
    }

    public Ok orderGetList(int page, int pageSize) {
        // page and page_size go in the query string, as this is a GET.
        return get("order/list").addParam("page", page).addParam("page_size", pageSize);
    }
}
