/*
 * send() passes the inherited event name and data map to the static sendEvent, which returns false
 * without using them.
 */
package event;

import galteto.android.common.event.EventToolBase;

import java.util.Map;

public class EventTool extends EventToolBase {
    public EventTool(String event) {
        super(event);
    }

    @Override
    public void send() {
        sendEvent(event, map);
    }

    public static boolean sendEvent(String event, Map<String, String> data) {
        return false;
    }

}
