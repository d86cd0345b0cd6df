// Stand-in for the JANOS library's TCPConnection: a client socket whose reads and state changes
// go to TcpConnectionListeners.
package com.integ.janoslib.net;

import com.integpg.janoslib.logger.Logger;
import com.integpg.janoslib.net.BytesReceivedEvent;
import com.integpg.janoslib.net.TcpConnectionListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class TCPConnection {
    private static final int CONNECT_TIMEOUT = 3000;

    private final String _name;
    private final List<TcpConnectionListener> _listeners = new CopyOnWriteArrayList<>();
    private volatile Logger _log;
    private volatile String _host;
    private volatile int _port;
    /** The open socket, or null; guarded by this. */
    private Socket _socket;

    public TCPConnection() {
        this(null);
    }

    public TCPConnection(String name) {
        _name = name;
    }

    public void setLog(Logger log) {
        _log = log;
    }

    public void setHostInformation(String host, int port) {
        _host = host;
        _port = port;
    }

    public void addConnectionListener(TcpConnectionListener listener) {
        _listeners.add(listener);
    }

    public String getConnectionInfo() {
        String hostInfo = _host + ":" + _port;
        return null == _name ? hostInfo : _name + " " + hostInfo;
    }

    /**
     * Does nothing when connected. Listeners set the host in connectionAttempt; a host of
     * "0.0.0.0" (or none) means not configured, and no connection is made.
     */
    public synchronized void connect() throws IOException {
        if (null != _socket) {
            return;
        }
        notifyListeners("connectionAttempt", listener -> listener.connectionAttempt(new EventObject(this)));
        if (null == _host || "0.0.0.0".equals(_host)) {
            return;
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(_host, _port), CONNECT_TIMEOUT);
        } catch (IOException ex) {
            socket.close();
            warn("unable to connect to " + getConnectionInfo() + ": " + ex);
            throw new IOException("unable to connect to " + getConnectionInfo(), ex);
        }
        _socket = socket;
        info("connected to " + getConnectionInfo());
        Thread reader = new Thread(() -> read(socket), "TCPConnection " + getConnectionInfo());
        reader.setDaemon(true);
        reader.start();
        notifyListeners("connectionEstablished", listener -> listener.connectionEstablished(new EventObject(this)));
    }

    /** Connects first when not connected. */
    public synchronized void send(byte[] bytes) throws IOException {
        if (null == _socket) {
            connect();
        }
        if (null == _socket) {
            throw new IOException("not connected: " + getConnectionInfo());
        }
        try {
            OutputStream out = _socket.getOutputStream();
            out.write(bytes);
            out.flush();
        } catch (IOException ex) {
            closeSocket(_socket, "error sending to " + getConnectionInfo() + ": " + ex);
            throw new IOException("error sending to " + getConnectionInfo(), ex);
        }
    }

    public synchronized void close(boolean graceful) {
        closeSocket(_socket, "closing connection to " + getConnectionInfo());
    }

    private void read(Socket socket) {
        byte[] buffer = new byte[1024];
        try {
            InputStream in = socket.getInputStream();
            int bytesRead;
            while (-1 != (bytesRead = in.read(buffer))) {
                byte[] bytes = Arrays.copyOf(buffer, bytesRead);
                int length = bytesRead;
                notifyListeners("bytesReceived", listener -> listener.bytesReceived(new BytesReceivedEvent(this, bytes, 0, length)));
            }
            closeSocket(socket, "connection closed by " + getConnectionInfo());
        } catch (IOException ex) {
            closeSocket(socket, "connection to " + getConnectionInfo() + " lost: " + ex);
        }
    }

    /** Closes the socket if it is still the open one and tells the listeners, once. */
    private synchronized void closeSocket(Socket socket, String reason) {
        if (null == socket || socket != _socket) {
            return;
        }
        _socket = null;
        info(reason);
        try {
            socket.close();
        } catch (IOException ex) {
            error("error closing " + getConnectionInfo(), ex);
        }
        notifyListeners("connectionClosed", listener -> listener.connectionClosed(new EventObject(this)));
    }

    private void notifyListeners(String event, Consumer<TcpConnectionListener> call) {
        for (TcpConnectionListener listener : _listeners) {
            try {
                call.accept(listener);
            } catch (RuntimeException ex) {
                error("listener failed on " + event + " for " + getConnectionInfo(), ex);
            }
        }
    }

    private void info(String message) {
        Logger log = _log;
        if (null != log) {
            log.info(message);
        }
    }

    private void warn(String message) {
        Logger log = _log;
        if (null != log) {
            log.warn(message);
        }
    }

    private void error(String message, Throwable ex) {
        Logger log = _log;
        if (null != log) {
            log.error(message, ex);
        } else {
            System.err.println(message + ": " + ex);
        }
    }
}
