/*
 * Forwards a Flutter event map to EventTool; "sendEventKey" names the event and is removed, the
 * other entries go along.
 */
package data.flutterServer.imp;

import data.flutterServer.MethodBase;

import event.EventTool;

import java.util.Map;

public class MethodEvent extends MethodBase {
    public  boolean sendEvent(Map<String, String> map ){
        String key =""+ map.get("sendEventKey");
        map.remove("sendEventKey");
        return  EventTool.sendEvent( key, map );
    }
}
