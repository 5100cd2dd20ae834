/*
 * Dispatches Flutter method-channel calls by reflection to handler objects. A static list holds
 * one instance each of the download, event, pay, common and user handlers. onMethodCall scans
 * their public methods in that order and invokes the first whose name equals the call's method
 * name. The return value goes back through result.success, and any exception becomes result.error
 * with code "-1".
 */
package data.flutterServer;

import galteto.android.LogTool;

import data.flutterServer.imp.MethodCommon;
import data.flutterServer.imp.MethodDownload;
import data.flutterServer.imp.MethodEvent;
import data.flutterServer.imp.MethodPay;
import data.flutterServer.imp.MethodUser;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MethodBase implements Serializable {

    /**
     * Registration order decides which handler runs when two of them expose a method with the same
     * name.
     */
    private  static  List<MethodBase> methodList =  new ArrayList();

    static{
        methodList.add( new MethodDownload());
        methodList.add( new MethodEvent());
        methodList.add( new MethodPay());
        methodList.add( new MethodCommon());
        methodList.add( new MethodUser());
    }

    public  static  void onMethodCall(MethodCall call, MethodChannel.Result result ){
        log("调用android中的方法call：  flutter -> android  method : "+ call.method+"  "+ call.arguments);
        for (MethodBase methodBase : methodList) {
            for (Method method : methodBase.getClass().getMethods()) {
                if( method.getName().equals(call.method)){
                    try{
                        log("准备执行方法"+ call.method);
                        Object data = null;
                        // With null arguments the method is invoked with no parameters, otherwise
                        // with exactly one, so handlers take zero or one parameter in whatever
                        // form Flutter sent.
                        if( call.arguments ==null ){
                            data = method.invoke(methodBase );
                        }else{
                            data = method.invoke(methodBase, call.arguments );
                        }
                        log("返回-》"+ data);
                        result.success( data );

                    }catch (Exception e ){
                        log(e);
                        result.error("-1", e.getMessage(), null);
                    }
                    log("执行方法完成"+ call.method);
                    // Returns after the first name match, whether the call succeeded or failed.
                    return;
                }
            }
        }
        // In this case only a log line is written and nothing is sent on result.
        log("没有找到对应方法->"+ call.method);
    }

    public  static  void log(Object s){
        LogTool.s( s);
    }
}
