/*
 * Replaces One Tap with the classic Google Sign-In flow while keeping GoogleLogin's contract of
 * handing an ID token or empty string to a callback. loginGoogle configures sign-in to request an
 * ID token and the email, then launches the sign-in intent. The host activity must forward its
 * result to onActivityResult, which extracts the account and answers the stored callback.
 */
package com.tormedor.videodownloader.evdapp_flutter;

import android.app.Activity;
import android.content.Intent;

import galteto.android.AppTool;
import galteto.android.LogTool;
import galteto.java.CallBack;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleLogin2 extends GoogleLogin {
    /**
     * Hides GoogleLogin's field of the same name; only this class's two methods read and write
     * this copy.
     */
    CallBack<String> callBackLoginGoogle;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Must match the code passed to startActivityForResult below; results with other codes are
     * ignored.
     */
    private static final int RC_SIGN_IN = 9001;

    @Override
    public void loginGoogle(Activity activity, CallBack<String> callback) {
        AppTool.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                callBackLoginGoogle = callback;
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken("YOUR_SIGN_IN_SERVER_CLIENT_ID.apps.googleusercontent.com")
                        .requestEmail()
                        .build();
                mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                activity.startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogTool.s("onActivityResult--------------");
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            String token = "";
            try {
                // Throws ApiException when sign-in failed or was cancelled, leaving token as the
                // empty string.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                token = account.getIdToken();
                LogTool.s("google->" + account.getEmail());
            } catch (ApiException e) {
                LogTool.e(e);
                // The ApiException status code indicates the detailed failure reason.
                // Please refer to the GoogleSignInStatusCodes class reference for more information.

            } finally {
                // Every RC_SIGN_IN result answers the stored callback, with the empty string when
                // extraction failed.
                LogTool.s("google-token:" + token);
                if (callBackLoginGoogle != null) {
                    callBackLoginGoogle.onBack(token);
                }
            }
        }
    }
}
