// Stand-in for the JANOS runtime's AUXSerialPort: the AUX port is a TCP connection to 127.0.0.1
// on the port named by the system property janos.aux.port, where a fake device answers.
package com.integpg.comm;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class AUXSerialPort extends SerialPort {
    private Socket _socket;
    private SerialInputStream _inputStream;

    @Override
    public void open() throws IOException {
        String port = System.getProperty("janos.aux.port");
        if (null == port) {
            throw new IOException("no AUX port on this machine: system property janos.aux.port is not set");
        }
        _socket = new Socket("127.0.0.1", Integer.parseInt(port));
        _inputStream = new SerialInputStream(_socket.getInputStream());
    }

    /** A TCP connection has no line settings. */
    @Override
    public void setSerialPortParams(int baud, int dataBits, int stopBits, int parity) {
    }

    @Override
    public SerialInputStream getInputStream() throws IOException {
        checkOpen();
        return _inputStream;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        checkOpen();
        return _socket.getOutputStream();
    }

    @Override
    public void enableReceiveTimeout(int ms) throws IOException {
        checkOpen();
        _socket.setSoTimeout(ms);
    }

    @Override
    public void disableReceiveTimeout() throws IOException {
        checkOpen();
        _socket.setSoTimeout(0);
    }

    private void checkOpen() throws IOException {
        if (null == _socket) {
            throw new IOException("AUX port is not open");
        }
    }
}
