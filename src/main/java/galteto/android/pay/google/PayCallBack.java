/*
 * Default hooks that pass only the response code and debug message to LogTool.s; a subclass given
 * to setPayCallBack can react to launch and purchase results instead.
 */
package galteto.android.pay.google;

import galteto.android.LogTool;

import com.android.billingclient.api.BillingResult;

/**
 * 调起支付界面回调和 支付结果回调
 */
public class PayCallBack {

    /**
     * 调起支付界面 回调   调用接口，支付界面展示的结果
     */
    public void onLaunchBillingFlow(BillingResult billingResult) {

        LogTool.s("PayCallBack 调起支付界面" + billingResult.getResponseCode() + "   " + billingResult.getDebugMessage());
    }

    /**
     * 支付更新时回调  支付结果
     */
    public void onPurchasesUpdated(BillingResult billingResult) {
        LogTool.s("PayCallBack 支付结果更新" + billingResult.getResponseCode() + "   " + billingResult.getDebugMessage());
    }


}
