// Stand-in for the JANOS library's ApplicationSystemMsg: a message for the pump, printed as a
// JSON object whose first key is "Message".
package com.integ.janoslib.messagepump;

import java.util.Json;

public class ApplicationSystemMsg {
    private final Json _json = new Json();

    public ApplicationSystemMsg(int type, String message) {
        _json.put("Message", message);
    }

    public void put(String key, Object value) {
        _json.put(key, value);
    }

    public ApplicationSystemMsg build() {
        return this;
    }

    @Override
    public String toString() {
        return _json.toString();
    }
}
