/*
 * Runs Google One Tap sign-in and passes the resulting Google ID token, or an empty string, to a
 * caller's callback. loginGoogle builds the client and request through the handler and begins
 * sign-in; if the One Tap UI can't be started or beginSignIn fails, the callback is answered at
 * once. Otherwise the host activity must forward its onActivityResult here, where the credential
 * is read from the returned intent and the stored callback gets the token. onActivityResult reads
 * oneTapClient and the stored callback that loginGoogle sets, so loginGoogle has to run first.
 */
package com.tormedor.videodownloader.evdapp_flutter;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import galteto.android.AppTool;
import galteto.android.LogTool;
import galteto.java.CallBack;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Google One Tap sign-in; hands the Google ID token (or "" on failure) to the callback.
 */
public class GoogleLogin {
    /**
     * Saved for onActivityResult; a later loginGoogle call replaces it, so a pending result goes
     * to the newest caller.
     */
    CallBack<String> callBackLoginGoogle;
    private SignInClient oneTapClient;
    private BeginSignInRequest signInRequest;
    /**
     * Tags the One Tap launch; forwarded results with any other code are ignored, so no other
     * launch from the host activity may reuse this value.
     */
    private static final int ONE_TAP_REQUEST_CODE = 1;


    public void loginGoogle(Activity activity, CallBack<String> callback) {
        // The setup is posted rather than run inline, so loginGoogle returns before the client and
        // request exist.
        AppTool.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                callBackLoginGoogle = callback;
                // Initialize Identity Services client.
                oneTapClient = Identity.getSignInClient(activity);

                // Create Google ID token request
                signInRequest = BeginSignInRequest.builder()
                        .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                                .setSupported(true)
                                .setServerClientId("YOUR_ONE_TAP_SERVER_CLIENT_ID.apps.googleusercontent.com")
                                // Offer all accounts on the device, not only previously authorized ones
                                .setFilterByAuthorizedAccounts(false)
                                .build())
                        .build();

                // Both listeners are registered with the activity, which ties them to its
                // lifecycle through the Tasks API.
                oneTapClient.beginSignIn(signInRequest)
                        .addOnSuccessListener(activity, new OnSuccessListener<BeginSignInResult>() {
                            @Override
                            public void onSuccess(BeginSignInResult result) {
                                try {
                                    // Opens the One Tap UI with no fill-in intent, flags or
                                    // options; its result returns to the activity's
                                    // onActivityResult under ONE_TAP_REQUEST_CODE.
                                    activity.startIntentSenderForResult(
                                            result.getPendingIntent().getIntentSender(), ONE_TAP_REQUEST_CODE,
                                            null, 0, 0, 0, null);
                                } catch (IntentSender.SendIntentException e) {
                                    Log.e("SignInActivity", "Couldn't start One Tap UI: " + e.getLocalizedMessage());
                                    // Uses the captured parameter rather than the field, so this
                                    // reply goes to this call's own caller.
                                    callback.onBack("");
                                }
                            }
                        })
                        .addOnFailureListener(activity, new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // beginSignIn failed: the caller gets "".
                                Log.d("SignInActivity", "No saved credentials found. Showing one-tap UI.");
                                callback.onBack("");
                            }
                        });
            }
        });


    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogTool.s("onActivityResult--------------");
        switch (requestCode) {
            case ONE_TAP_REQUEST_CODE:
                String token = "";
                try {
                    // Throws ApiException when the intent carries no credential, for example after
                    // the user dismisses the UI, which leaves token as the empty string.
                    SignInCredential credential = oneTapClient.getSignInCredentialFromIntent(data);
                    token = credential.getGoogleIdToken();
                    // Read only for the log line below.
                    String username = credential.getId();
                    credential.getProfilePictureUri();

                    LogTool.s("google->" + username);
                } catch (ApiException e) {
                    LogTool.e(e);
                } finally {
                    LogTool.s("google-token:" + token);
                    if (callBackLoginGoogle != null) {
                        callBackLoginGoogle.onBack(token);
                    }
                }
                break;
        }
    }
}
