/*
 * Drives a Barco media block over a TCP link by sending plain-text PLAYER commands that end in a
 * semicolon. The constructor registers this object as the connection listener and starts
 * connecting. Before each try, connectionAttempt supplies the host from Config and port 43748.
 * bytesReceived only logs what the device sends back.
 */
package com.valdaza.ibooth.mediablock;

import com.valdaza.ibooth.Config;
import com.integ.janoslib.net.TCPConnection;
import com.integpg.janoslib.net.BytesReceivedEvent;
import com.integpg.janoslib.net.TcpConnectionListener;
import com.integpg.janoslib.utils.HexUtils;

import java.io.IOException;
import java.util.EventObject;

public class BarcoAlchemyMediaBlock extends MediaBlockConnection implements TcpConnectionListener {
    private static final String NAME = "BarcoICMP";
    private static final int PORT = 43748;
    private final TCPConnection _tcpConnection = new TCPConnection(NAME);
    
    public BarcoAlchemyMediaBlock() {
        try {
            LOG.info("Media Block is " + NAME);
            _tcpConnection.setLog(LOG);
            _tcpConnection.addConnectionListener(this);
            // Any failure here, even a Throwable that is not an Exception, is only logged, so
            // construction never throws back to the factory.
            _tcpConnection.connect();
        } catch (Throwable ex) {
            String connectionInfo = String.format("%s (%s:%d)", NAME, Config.getMediaBlockIpAddress(), PORT);
            LOG.error("unable to connect to " + connectionInfo, ex);
        }
    }
    
    public void play() {
        try {
            sendCommand("PLAYER.Play;");
        } catch (IOException ex) {
            LOG.error("error sending play command", ex);
        }
    }
    
    public void pause() {
        try {
            sendCommand("PLAYER.Pause;");
        } catch (IOException ex) {
            LOG.error("error sending pause command", ex);
        }
    }
    
    public void rewind(int seconds) { 
        try {
            // pause catches its own errors, so the rewind command is still sent if the pause could
            // not be; rewind(30) sends PLAYER.Rewind (seconds),30;.
            pause();
            sendCommand(String.format("PLAYER.Rewind (seconds),%d;", seconds));
        } catch (IOException ex) {
            LOG.error("error sending rewind command", ex);
        }
    }

    @Override
    public void connectionAttempt(EventObject evt) {
        TCPConnection connection = (TCPConnection) evt.getSource();
        // The host is looked up on every attempt rather than at construction, so an IP change in
        // Config applies at the next reconnect.
        connection.setHostInformation(Config.getMediaBlockIpAddress(), PORT);
        LOG.info(String.format("Attempting connection to %s", connection.getConnectionInfo()));
    }

    @Override
    public void connectionEstablished(EventObject evt) {
        TCPConnection connection = (TCPConnection) evt.getSource();
        LOG.info(String.format("Connection established to %s", connection.getConnectionInfo()));
    }

    @Override
    public void connectionClosed(EventObject evt) {
        TCPConnection connection = (TCPConnection) evt.getSource();
        LOG.info(String.format("Connection lost from %s", connection.getConnectionInfo()));
    }

    @Override
    public void bytesReceived(BytesReceivedEvent evt) {
        try {
            LOG.info(String.format("--> %d recv bytes: %s",
                    evt.getLength(),
                    HexUtils.hexDump(evt.getBytes(), evt.getOffset(), evt.getLength())));
            // Errors from dumping or processing the bytes are caught here, so they are logged
            // rather than thrown back to the TCPConnection that raised the event.
            processMessage(evt.getSource(), evt.getBytes());
        } catch (Exception ex) {
            LOG.error("error processing read bytes", ex);
        }
    }

    private void processMessage(Object source, byte[] messageBytes) {
        TCPConnection connection = (TCPConnection) source;
        LOG.info(String.format("%s received: %s",
                connection.getConnectionInfo(),
                HexUtils.bytesToHex(messageBytes)));
    }
    
    private void sendCommand(String command) throws IOException {
        LOG.info(String.format("<-- %s send bytes: %s\\n", NAME, command));
        // String.getBytes uses the platform default charset, and the commands are plain ASCII
        // text.
        _tcpConnection.send(command.getBytes());
    }

}
