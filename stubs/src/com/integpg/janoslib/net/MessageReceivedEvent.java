// Stand-in for the JANOS library's MessageReceivedEvent: one message from a connection.
package com.integpg.janoslib.net;

import java.util.EventObject;

public class MessageReceivedEvent extends EventObject {
    private final Object _message;

    public MessageReceivedEvent(Object source, Object message) {
        super(source);
        _message = message;
    }

    public Object getMessage() {
        return _message;
    }
}
