/*
 * Drives a Dolby IMS media block over TCP on port 11730 with fixed binary commands. Each command
 * is kept as a hex string constant and is turned into bytes by HexUtils.hexToBytes just before
 * sending. Connection handling follows the Barco driver: the constructor starts the connection,
 * connectionAttempt fills in the host from Config before each try, and replies are only logged.
 */
package com.valdaza.ibooth.mediablock;

import com.valdaza.ibooth.Config;
import com.integ.janoslib.net.TCPConnection;
import com.integpg.janoslib.net.BytesReceivedEvent;
import com.integpg.janoslib.net.TcpConnectionListener;
import com.integpg.janoslib.utils.HexUtils;

import java.io.IOException;
import java.util.EventObject;

public class DolbyIMS2000MediaBlock extends MediaBlockConnection implements TcpConnectionListener {
    /**
     * Kept as hex text and logged in that form, while sendCommand converts it to bytes.
     */
    private static final String PLAY    = "060e2b340205010a0e10010101030B008300000400000001";
    private static final String PAUSE   = "060e2b340205010a0e10010101030D008300000400000001";
    private static final String REWIND  = "060e2b340205010a0e10010101031700830000080000000000000005";
    private static final String NAME = "DolbyIMS2000";
    private static final int PORT = 11730;
    private final TCPConnection _tcpConnection = new TCPConnection(NAME);
    
    public DolbyIMS2000MediaBlock() {
        try {
            LOG.info("Media Block is " + NAME);
            _tcpConnection.setLog(LOG);
            _tcpConnection.addConnectionListener(this);
            // Connection failures, including Errors, are logged and not rethrown, so construction
            // always completes.
            _tcpConnection.connect();
        } catch (Throwable ex) {
            String connectionInfo = String.format("%s (%s:%d)", NAME, Config.getMediaBlockIpAddress(), PORT);
            LOG.error("unable to connect to " + connectionInfo, ex);
        }
    }
    
    public void play() {
        try {
            // Logged before sending, so the attempt shows in the media block log even if send
            // throws.
            LOG.info("play");
            sendCommand(PLAY);
        } catch (IOException ex) {
            LOG.error("error sending play command", ex);
        }
    }
    
    public void pause() {
        try {
            LOG.info("pause");
            sendCommand(PAUSE);
        } catch (IOException ex) {
            LOG.error("error sending pause command", ex);
        }
    }
    
    public void rewind(int seconds) {
        try {
            LOG.info("rewind");
            sendCommand(REWIND);
        } catch (IOException ex) {
            LOG.error("error sending rewind command", ex);
        }
     }

    @Override
    public void connectionAttempt(EventObject evt) {
        TCPConnection connection = (TCPConnection) evt.getSource();
        // The host comes from Config at each attempt, so an address change takes effect on the
        // next reconnect; the port stays 11730.
        connection.setHostInformation(Config.getMediaBlockIpAddress(), PORT);
        LOG.info(String.format("%s Attempting connection to %s", NAME, connection.getConnectionInfo()));
    }

    @Override
    public void connectionEstablished(EventObject evt) {
        TCPConnection connection = (TCPConnection) evt.getSource();
        LOG.info(String.format("%s Connection established to %s", NAME, connection.getConnectionInfo()));
    }

    @Override
    public void connectionClosed(EventObject evt) {
        TCPConnection connection = (TCPConnection) evt.getSource();
        LOG.info(String.format("%s Connection lost from %s", NAME, connection.getConnectionInfo()));
    }


    @Override
    public void bytesReceived(BytesReceivedEvent evt) {
        try {
            LOG.info(String.format("%s --> %d recv bytes: %s",
                    NAME,
                    evt.getLength(),
                    HexUtils.hexDump(evt.getBytes(), evt.getOffset(), evt.getLength())));
            // Exceptions are caught and logged, so they are not thrown back into the TCPConnection
            // that raised the event.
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
        // The log shows the command as hex text, while the bytes actually sent are its decoded
        // form, with one byte for every two hex digits.
        LOG.info(String.format("%s <-- send bytes: %s", NAME, command));
        _tcpConnection.send(HexUtils.hexToBytes(command));
    }

}
