// Stand-in for the JANOS library's MessagePumpAppMessageListener: handles one command.
package com.integ.janoslib.messagepump;

import java.util.Json;

public interface MessagePumpAppMessageListener {
    void applicationMessageReceived(Json json);
}
