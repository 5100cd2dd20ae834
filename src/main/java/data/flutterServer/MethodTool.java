/*
 * Owns the "test1" method channel between the Flutter engine and Android code, held in a shared
 * singleton. init must run before invokeMethod, because it creates the channel. It also installs a
 * handler that moves each incoming call onto a new thread before passing it to
 * MethodBase.onMethodCall. Outgoing calls are posted to the UI handler, where the channel is used.
 */
package data.flutterServer;

import galteto.android.AppTool;
import galteto.android.LogTool;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class MethodTool {

    MethodChannel methodChannel;

    public   static  MethodTool methodTool= new MethodTool();
    public   static  MethodTool get(){
        return  methodTool;
    }
    public  void init(FlutterEngine flutterEngine ){

        methodChannel =  new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "test1");
        MethodChannel.MethodCallHandler handler =  new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                // A thread per call lets handlers block, for example on network requests or a
                // latch, without holding the platform thread, and the result is answered from that
                // thread.
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        MethodBase.onMethodCall(call, result );
                    }
                }.start();
            }
        };

        methodChannel.setMethodCallHandler(handler);
    }

    protected  MethodChannel getMethodChannel(){
        return  methodChannel;
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null );
    }

    /**
     * callback may be null, as the two-argument overload passes; exceptions from the channel are
     * only logged.
     */
    public void invokeMethod(String method, Object arguments, MethodChannel.Result callback) {
        AppTool.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    LogTool.s("android  call ->  flutter   method="+method+ "  arguments:"+ arguments  );
                    getMethodChannel().invokeMethod(method, arguments, callback);
                }catch (Exception e){
                    LogTool.e(e);
                }
            }
        });
    }
}
