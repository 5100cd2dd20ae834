/*
 * Activates a license key or looks up the license bound to an account, and returns the outcome as
 * a LicenseBean. Without a key, active delegates to bindOrGetLicenseFromServer. With a key, it
 * activates locally and then binds the key to the account on the server.
 * bindOrGetLicenseFromServer calls reg first and stores the bearer token in the shared static
 * token; bindLicense and getLicense both read that token, so reg must succeed before them. Any
 * other outcome, including an exception, yields a default bean whose code is -999.
 */
package license;

import galteto.android.HttpTool;
import galteto.android.LogTool;
import galteto.android.common.http.HttpRequest;
import galteto.android.common.json.JsonDataParent;
import galteto.android.common.json.JsonTool;

import com.tormedor.activation.Activation;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LicenseServer {
    /**
     * Bearer token from the latest successful reg. It is empty until then, so a getLicense or
     * bindLicense sent earlier carries an empty bearer value.
     */
    static String token;

    static String urlTest = "https://testserver.example:44327";
    static String urlProduct = "https://prodserver.example:44327";
    /**
     * All three requests below build on this base, so switching to urlTest moves every call;
     * -Dlicense.url points it at another server.
     */
    static String url = System.getProperty("license.url", urlProduct);

    static {
        token = "";
    }

    public static void test() {
        LogTool.s("开始测试");
        bindOrGetLicenseFromServer("user@mail.example", "");
    }

    public static LicenseBean active(String email, String key) {
        LogTool.s("准备激活account:" + email);
        Activation.initMachineID(email);
        // A null key is treated as empty, which selects the server lookup path instead of local
        // activation.
        if (key == null) {
            key = "";
        }
        LicenseBean bean = new LicenseBean();
        if (key.isEmpty()) {
            bean = LicenseServer.bindOrGetLicenseFromServer(email, key);
        } else {
            // Surrounding spaces and dashes are stripped first, so " AB-CD " is activated as
            // "ABCD". The two leading arguments are fixed.
            String result = Activation.active("EVDA", 87, key.trim().replace("-", ""));
            LogTool.s("激活结果-》" + result);
            LicenseBean b2 = JsonTool.toJava(result, LicenseBean.class);
            // The bean is replaced and the key bound to the email only when activation succeeds.
            // The bind call's own result is ignored, so a failed bind still returns the successful
            // local activation.
            if (b2.isOk()) {
                bean = b2;
                //绑定邮箱
                LicenseServer.bindOrGetLicenseFromServer(email, key);
            }
        }

        return bean;
    }


    public static LicenseBean bindOrGetLicenseFromServer(String account, String license) {
        try {
            // A null or empty account skips every request and falls through to the failure bean.
            if (account != null && account.length() > 0) {
                LicenseRegData regData = reg(account);
                if (regData.isDataOk()) {
                    // The token must be stored here, before bindLicense and getLicense, because
                    // both put it in their Authorization header.
                    token = regData.result.access_token;
                    if (license != null && !license.isEmpty()) {
                        bindLicense(account, license);
                    }
                    // Queried after the optional bind, so the lookup reflects a license that was
                    // just bound.
                    LicenseCheckData licenseCheckData = getLicense(account);
                    if (licenseCheckData.isDataOk()) {
                        // A 200 response without a license string also ends in the failure bean.
                        if (licenseCheckData.result.license != null) {
                            LicenseBean bean = new LicenseBean();
                            bean.code = 0;
                            bean.HardCode = account;
                            bean.License = licenseCheckData.result.license;
                            // expires_at holds seconds since the epoch. Multiplying by 1000 as a
                            // long gives the milliseconds Date expects; for example, 86400 becomes
                            // 86,400,000, one day past the epoch. The date is formatted in the
                            // default time zone.
                            bean.DueDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(1000 * licenseCheckData.result.expires_at));
                            LogTool.s("激活码查询成功");
                            return bean;
                        }
                    } else {
                        // Code 4000 is the only non-200 response turned into its own bean, so
                        // callers can tell it apart from -999. That bean carries no License or
                        // DueDate.
                        if (licenseCheckData.code == 4000) {
                            //过期了
                            LogTool.s("激活码过期了");
                            LicenseBean bean = new LicenseBean();
                            bean.code = 4000;
                            bean.HardCode = account;
                            return bean;
                        }
                    }

                }
            }

        } catch (Exception e) {
            LogTool.ex(e);
        }
        LogTool.s("激活码绑定失败---");
        return new LicenseBean();
    }


    /**
     * Sends the account as host-uuid with fixed host type and version headers. Caching is off so
     * each call reaches the server.
     */
    public static LicenseRegData reg(String host_uuid) {
        HttpRequest request = HttpRequest.url(url + "/api/vis/reg").addHeader("Accept", "application/json")
                .addHeader("host-uuid", host_uuid)
                .addHeader("host-type", "WIN")
                .addHeader("product-version-code", "1")
                .setUseCache(false)
                .get();
        LicenseRegData data = HttpTool.request(request, LicenseRegData.class);
        return data;
    }

    public static LicenseCheckData getLicense(String host_uuid) {
        HttpRequest request = HttpRequest.url(url + "/api/vis/checkLicense")
                .addHeader("Accept", "application/json")
                .addHeader("host-uuid", host_uuid)
                .addHeader("host-type", "WIN")
                .addHeader("product-version-code", "1")
                .addHeader("Authorization", "bearer " + token)
                .setUseCache(false)
                .post();
        LicenseCheckData data = HttpTool.request(request, LicenseCheckData.class);
        return data;
    }

    /**
     * Binds the license to the account under rule COMMON, passed as query parameters. The response
     * has the same shape as getLicense's.
     */
    public static LicenseCheckData bindLicense(String host_uuid, String license) {
        HttpRequest request = HttpRequest.url(url + "/api/vis/check")
                .addHeader("Accept", "application/json")
                .addHeader("host-uuid", host_uuid)
                .addHeader("host-type", "WIN")
                .addHeader("product-version-code", "1")
                .addHeader("Authorization", "bearer " + token)
                .addQueryParams("rule", "COMMON")
                .addQueryParams("product_license", license)
                .setUseCache(false)
                .post();
        LicenseCheckData data = HttpTool.request(request, LicenseCheckData.class);
        return data;
    }

    /**
     * Success is decided only by a parsed code of 200. result is read only after that check
     * passes.
     */
    public static class LicenseRegData extends JsonDataParent {

        public ResultDTO result;
        public String message;

        @Override
        public boolean isDataOk() {
            return code == 200;
        }

        public static class ResultDTO {
            public String access_token;
            public String token_type;
            public int expires_in;
        }
    }

    public static class LicenseCheckData extends JsonDataParent {

        public ResultDTO result;
        public String message;

        @Override
        public boolean isDataOk() {
            return code == 200;
        }

        public static class ResultDTO {
            public long expires_in;
            public String created_at;
            public long expires_at;
            public String license;
            public String proid;
        }
    }

}
