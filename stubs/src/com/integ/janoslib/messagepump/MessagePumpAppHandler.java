// Stand-in for the JANOS library's MessagePumpAppHandler: an application's command listeners by
// command name.
package com.integ.janoslib.messagepump;

import java.util.Json;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MessagePumpAppHandler {
    private final int _appId;
    private final Map<String, MessagePumpAppMessageListener> _listeners = new ConcurrentHashMap<>();

    public MessagePumpAppHandler(int appId) {
        _appId = appId;
    }

    public MessagePumpAppHandler addCommandListener(String command, MessagePumpAppMessageListener listener) {
        _listeners.put(command, listener);
        return this;
    }

    /** Hands the message to the listener for the command; false when there is none. */
    boolean dispatch(String command, Json json) {
        MessagePumpAppMessageListener listener = null == command ? null : _listeners.get(command);
        if (null == listener) {
            return false;
        }
        listener.applicationMessageReceived(json);
        return true;
    }
}
