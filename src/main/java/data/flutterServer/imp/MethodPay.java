/*
 * Handles purchase calls from Flutter: it reports whether the in-app item is bought, starts the
 * purchase flow, and consumes all purchases for testing. When the billing client is not ready, or
 * launching the flow fails, Flutter receives an onPayLaunchBillingFlow call with -10.
 */
package data.flutterServer.imp;

import galteto.android.LogTool;
import galteto.android.pay.google.GooglePayClient;

import data.flutterServer.MethodBase;
import data.flutterServer.MethodTool;

import pay.PayInAppTool;

public class MethodPay extends MethodBase {
    public  boolean hasBuy(  ){
        return  PayInAppTool.isBuy();
    }

    public  void buy(   ){
        LogTool.s("开始buy");
        if( !GooglePayClient.getClient().isReady() ){
            MethodTool.get().invokeMethod("onPayLaunchBillingFlow", -10 );
            return;
        }
        PayInAppTool payInAppTool = new PayInAppTool();
        payInAppTool.buy(new Runnable() {
            @Override
            public void run() {
                LogTool.s("启动支付失败了：");
                MethodTool.get().invokeMethod("onPayLaunchBillingFlow", -10 );
            }
        });
    }

    public  void testConsumeAll(    ){
        GooglePayClient.get().testConsumeAll();
    }
}
