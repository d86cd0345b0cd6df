// Stand-in for the JANOS runtime's SerialInputStream: wraps the stream behind the serial port.
package com.integpg.comm;

import java.io.IOException;
import java.io.InputStream;

public class SerialInputStream extends InputStream {
    private final InputStream _in;

    SerialInputStream(InputStream in) {
        _in = in;
    }

    @Override
    public int read() throws IOException {
        return _in.read();
    }

    @Override
    public int read(byte[] bytes, int off, int len) throws IOException {
        return _in.read(bytes, off, len);
    }

    @Override
    public int available() throws IOException {
        return _in.available();
    }
}
