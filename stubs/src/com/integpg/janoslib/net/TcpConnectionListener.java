// Stand-in for the JANOS library's TcpConnectionListener: events of a TCPConnection.
package com.integpg.janoslib.net;

import java.util.EventListener;
import java.util.EventObject;

public interface TcpConnectionListener extends EventListener {
    void connectionAttempt(EventObject evt);

    void connectionEstablished(EventObject evt);

    void connectionClosed(EventObject evt);

    void bytesReceived(BytesReceivedEvent evt);
}
