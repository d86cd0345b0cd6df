// Stand-in for the JANOS runtime's SerialPort: the calls the sound processor driver makes.
package com.integpg.comm;

import java.io.IOException;
import java.io.OutputStream;

public abstract class SerialPort {
    public abstract void open() throws IOException;

    public abstract void setSerialPortParams(int baud, int dataBits, int stopBits, int parity);

    public abstract SerialInputStream getInputStream() throws IOException;

    public abstract OutputStream getOutputStream() throws IOException;

    public abstract void enableReceiveTimeout(int ms) throws IOException;

    public abstract void disableReceiveTimeout() throws IOException;
}
