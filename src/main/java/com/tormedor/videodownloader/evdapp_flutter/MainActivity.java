/*
 * Hosts the Flutter UI and bridges native events to it. From onCreate, init links MethodTool to
 * the Flutter engine, then registers listeners that send video-task changes, payment changes,
 * billing results and finished downloads to Dart by method name. The activity also keeps a static
 * reference to its current instance and routes activity results to its GoogleLogin so Google
 * sign-in can finish.
 */
package com.tormedor.videodownloader.evdapp_flutter;

import android.content.Intent;
import android.os.Bundle;

import galteto.android.LogTool;
import galteto.android.common.BroadcastReceiverTool;
import galteto.android.common.NetworkTool;
import galteto.android.common.json.JsonTool;
import galteto.android.pay.google.GooglePayClient;
import galteto.android.pay.google.PayCallBack;
import galteto.java.CallBack;

import com.android.billingclient.api.BillingResult;

import data.flutterServer.MethodTool;

import io.flutter.embedding.android.FlutterActivity;

import brinovan.task.TaskListener;
import brinovan.task.VideoTask;
import brinovan.task.VideoTaskChangeTool;
import brinovan.task.VideoTaskControl;

public class MainActivity extends FlutterActivity {
    /**
     * Set in both onCreate and onStart, so it refers to the instance most recently created or
     * restarted.
     */
    public static MainActivity currentActivity;
    /**
     * loginGoogle and onActivityResult both go through this field, so assigning a GoogleLogin2
     * here changes the sign-in flow without touching callers.
     */
    GoogleLogin googleLogin = new GoogleLogin();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        currentActivity = this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded; GoogleLogin itself filters by request code.
        googleLogin.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The callback gets the ID token or "", also when One Tap fails to start.
     */
    public void loginGoogle(CallBack<String> callBack) {
        googleLogin.loginGoogle(this, callBack);
    }


    public void init() {
        // Runs first because every listener registered below sends to Flutter through MethodTool.
        MethodTool.get().init(getFlutterEngine());
        VideoTaskControl.videoTaskChangeTool.setTaskListener(new VideoTaskChangeTool.OnVideoTaskChange() {
            @Override
            public void onChange(VideoTaskChangeTool.ChangeType changeEnum, VideoTask task) {
                LogTool.s("videoTaskChangeTool onChange-> " + changeEnum.getValue());
                MethodTool.get().invokeMethod("onTaskChange", changeEnum.getValue());
            }
        });
        // Issued after the listener is attached, so an All change it reports reaches Flutter as
        // onTaskChange.
        VideoTaskControl.videoTaskChangeTool.notifyChange(true, VideoTaskChangeTool.ChangeType.All, null);
        // Sends onPayChange with null arguments; no payment details travel with it.
        GooglePayClient.bindPayAction(new BroadcastReceiverTool.BroadCastWork() {
            @Override
            public void run() {
                LogTool.s("支付信息改变了 -> ");
                MethodTool.get().invokeMethod("onPayChange",null);
            }
        });
        GooglePayClient.get().setPayCallBack(new PayCallBack(){
            @Override
            public void onPurchasesUpdated(BillingResult billingResult) {
                super.onPurchasesUpdated(billingResult);
                // Forwards only the billing response code, not the rest of the BillingResult.
                MethodTool.get().invokeMethod("onPayPurchasesUpdated", billingResult.getResponseCode());
            }

            @Override
            public void onLaunchBillingFlow(BillingResult billingResult) {
                super.onLaunchBillingFlow(billingResult);
                MethodTool.get().invokeMethod("onPayLaunchBillingFlow", billingResult.getResponseCode());
            }
        });
        NetworkTool.getNetwork();

        // Replaces any earlier value of the static listener; of its four callbacks, only the
        // download result is sent to Flutter, as the task serialized to JSON.
        VideoTask.taskListener=new TaskListener(){

            @Override
            public void Info_StartAnalysis(VideoTask videoTask) {
                super.Info_StartAnalysis(videoTask);
            }

            @Override
            public void Result_Analysis(VideoTask videoTask, boolean success, String error) {
                super.Result_Analysis(videoTask, success, error);
            }

            @Override
            public void Info_StartDownload(VideoTask videoTask) {
                super.Info_StartDownload(videoTask);
            }

            @Override
            public void Result_Download(VideoTask videoTask, boolean success) {
                super.Result_Download(videoTask, success);
                MethodTool.get().invokeMethod("onTaskStateChange", JsonTool.toJsonStr(videoTask));
            }
        };

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
