/*
 * Bridges Flutter account calls to a shared UserApiSimple client, to Google sign-in and to licence
 * activation. Class loading runs init, which restores the saved token, saves every later token
 * change through MapDB and refreshes the token. Most handlers pass map entries to one API request
 * and return its response body as a string, blocking on load. The Google methods wait up to sixty
 * seconds on a latch for the activity's sign-in callback.
 */
package data.flutterServer.imp;

import galteto.android.AppTool;
import galteto.android.LogTool;
import galteto.android.common.MapDB;
import galteto.java.CallBack;

import com.tormedor.usersdk.ApiBase;
import com.tormedor.usersdk.UserApiSimple;
import com.tormedor.videodownloader.evdapp_flutter.MainActivity;
import com.google.gson.Gson;
import com.kk.utils.okhttputils.OkCallBack;
import com.kk.utils.okhttputils.OkRequest;

import data.flutterServer.MethodBase;
import data.flutterServer.MethodTool;

import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import license.LicenseBean;
import license.LicenseServer;

import okhttp3.Call;

public class MethodUser extends MethodBase {

    public   static UserApiSimple userApi = new UserApiSimple() {
        {
            // -Daccount.url points it at another server, such as the stand-in on this machine.
            url = System.getProperty("account.url", "https://accounts.example/account-api/v2/");
        }

        @Override
        public HashMap<String,String> getHeaders(){

            MethodTool.get().invokeMethod("getLocale", null, new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    try{
                        LogTool.s("调用反回->"+ result);
                        String str= ""+ result;
                        if(str.contains("_")){
                            String[] split = str.split("_");
                            // A value with more than one underscore leaves lang unchanged.
                            if( split.length ==2 ){
                                String language = split[0];
                                String country = split[1];
                                lang = language;
                                if(language.equals("zh")  && country.equals("TW") ) {
                                    lang = "tw";
                                }
                            }
                        }
                    } catch ( Exception e ){
                        LogTool.ex(e);
                    }
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {

                }

                @Override
                public void notImplemented() {

                }
            });

            return super.getHeaders();

        }
    };

    static{
        // MethodBase's static list creates a MethodUser, so the first use of MethodBase waits for
        // this init, including its token refresh request.
        init();
    }
    public static void init(){
        // The network log tag is "kk" in debug builds and empty otherwise.
        OkRequest.logTag = AppTool.isDebug() ? "kk":"";
        String token = MapDB.loadObj("token", String.class);
        userApi.initToken(  token);
        // Registered before the refresh, so a token returned by the refresh is already saved.
        userApi.setOnTokenChange(new ApiBase.OnTokenChange() {
            @Override
            public void onTokenChange(String token) {
                MapDB.saveObj(true, "token", token);
            }
        });
        LogTool.s("init开始authRefreshToken");
        userApi.authRefreshToken().load(String.class);
        LogTool.s("init结束authRefreshToken");
    }

    /**
     * Each put calls getHeaders, so each entry also sends a getLocale request to Flutter.
     */
    public  void addHeaders( Map<String, String> headers ){
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            userApi.getHeaders().put(entry.getKey(), entry.getValue());
        }
    }

    public   String authSendEmailCode( Map<String, String> map ){
        String json =   userApi.authSendEmailCode(map.get("email"), map.get("type")).load(String.class);
        return json;
    }

    public   String login( Map<String, String> map ){

        String json =   userApi.authLogin( map.get("account"), map.get("password") ).load(String.class);
        return json;
    }

    public   String accountInfo(  ){
        String json =   userApi.accountInfo(  ).load(String.class);
        return json;
    }

       /**
        * Starts Google sign-in on the current activity and blocks until the token has been
        * exchanged with the account service, sign-in gave no token, or sixty seconds pass. It
        * returns the service's JSON, or "" in every other case.
        */
       public   String googleLogin(  ){
        final String[] re = {""};
        try{
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            MainActivity.currentActivity.loginGoogle(new CallBack<String>() {
                @Override
                public void onBack(String googleToken) {
                    LogTool.s("google token->"+ (googleToken == null ? "null" : "***") );
                    if( googleToken !=null && googleToken.length()>0 ){
                        // A server's answer, refusals included, reaches onSuccess; a failed
                        // request ends the wait with "".
                        userApi.authGoogleSocialInfo( googleToken ).load(String.class, new OkCallBack<String>() {
                            @Override
                            public void onSuccess(Call call, String json) {
                                re[0] =json;
                                LogTool.s("google 登录用户系统->"+ json);
                                countDownLatch.countDown();
                            }

                            @Override
                            public void onFailure(Call call, IOException e) {
                                super.onFailure(call, e);
                                countDownLatch.countDown();
                            }
                        } );
                    }else{
                        countDownLatch.countDown();
                    }
                }
            });

            // The await result is not checked; on a timeout re[0] still holds "".
            countDownLatch.await(60, TimeUnit.SECONDS);
        }catch (Exception e){
            LogTool.e(e);
        }
        return re[0];


    }

    /**
     * Returns the token, null when sign-in gave none, or "" after a sixty-second timeout.
     */
    public   String getGoogleToken(  ){
        final String[] re = {""};
        try{
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            MainActivity.currentActivity.loginGoogle(new CallBack<String>() {
                @Override
                public void onBack(String googleToken) {
                    LogTool.s("google token->"+ (googleToken == null ? "null" : "***") );
                    re[0] = googleToken;
                    countDownLatch.countDown();
                }
            });

            countDownLatch.await(60, TimeUnit.SECONDS);
        }catch (Exception e){
            LogTool.e(e);
        }
        return re[0];


    }


    public   String authGoogleSocialInfo( Map<String, String> map ){

        String googleToken =  map.get("google_token");
        // A missing or empty token returns "" without any request.
        if( googleToken ==null  || googleToken.length() <=0 ){
            return "";
        }
        String json =   userApi.authGoogleSocialInfo( googleToken ).load(String.class);
        return json;
    }

    public   String accountChangePassword( Map<String, String> map ){
        String json =   userApi.accountChangePassword( map.get("old_password"), map.get("password"), map.get("password_confirmation")  ).load(String.class);
        return json;
    }

    public   String authTokenExp(  ){
        String json =   userApi.authTokenExp(  ).load(String.class);
        return json;
    }

    public   String authRefreshToken(  ){
        String json = userApi.authRefreshToken().load(String.class);
        return json;
    }

    public   String authForget( Map<String, String> map ){
        String json =   userApi.authForget(  map.get("email"), map.get("email_code"), map.get("password"), map.get("password_confirmation")  ).load(String.class);
        return json;
    }

    public   String authRegister( Map<String, String> map ){
        // app_name is the device's default country code, such as US.
        String app_name = Locale.getDefault().getCountry();
        String web_app_key = userApi.web_app_key ;
        String json =   userApi.authRegister(  map.get("email"), map.get("email_code"), map.get("password"),"android", app_name, web_app_key  ).load(String.class);
        return json;
    }

    public   String authSocialRegister( Map<String, String> map ){
        String app_name = Locale.getDefault().getCountry();
        String web_app_key = userApi.web_app_key ;
        String json =   userApi.authSocialRegister(  map.get("email"), map.get("email_code"), map.get("password"),"android", app_name, web_app_key, map.get("social")  ).load(String.class);
        return json;
    }

    public   String orderGetList(  ){
        String json = userApi.orderGetList( 1, 1000 ).load(String.class);
        return json;
    }

    /**
     * Activates a licence for the account and returns the resulting LicenseBean serialised by
     * Gson.
     */
    public   String active(  Map<String, String> map  ){
        LicenseBean licenseBean = LicenseServer.active( map.get("account"), map.get("license"));
        String s = new Gson().toJson(licenseBean);
        return s;
    }

    public   String authLogout(  ){
        // Sent with the token, so the server ends that session; then the token is cleared.
        String json = userApi.authLogout() .load( String.class );
           userApi.initToken("");
        return json;
    }

}
