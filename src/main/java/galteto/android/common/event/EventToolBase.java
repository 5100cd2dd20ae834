/*
 * Base for an analytics event: a caller fills map with string parameters, then the subclass's send
 * reports the event with them.
 */
package galteto.android.common.event;

import java.util.HashMap;
import java.util.Map;

/**
 * An analytics event: its name and parameters, sent by the subclass.
 */
public abstract class EventToolBase {
    public String event;
    public Map<String, String> map = new HashMap<>();

    public EventToolBase(String event) {
        this.event = event;
    }

    public abstract void send();
}
