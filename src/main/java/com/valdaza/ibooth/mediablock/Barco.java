/*
 * Drives a media block over a TCP connection by sending short semicolon-terminated text commands
 * and logging everything it receives. The constructor reads the host from Config, registers this
 * object as the connection's listener and starts connecting. Play, pause and rewind each build one
 * command string and hand it to sendCommand. The listener callbacks only log connection state and
 * incoming bytes, and the host is read from Config again at each connection attempt.
 */
package com.valdaza.ibooth.mediablock;

import com.valdaza.ibooth.Config;
import com.integ.janoslib.net.TCPConnection;
import com.integpg.janoslib.net.BytesReceivedEvent;
import com.integpg.janoslib.net.TcpConnectionListener;
import com.integpg.janoslib.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.EventObject;

public class Barco extends MediaBlockConnection implements TcpConnectionListener {

    // constants ------------------------------------------------------------
    private static final String NAME = "CP4230";
    private static final int PORT = 5000;
    
    // private members ------------------------------------------------------
    
    private final TCPConnection _tcpConnection = new TCPConnection();
    private final ByteArrayOutputStream _byteArrayOutputStream = new ByteArrayOutputStream();
    private final ByteArrayOutputStream _incommingByteArrayOutputStream = new ByteArrayOutputStream();
    
    /**
     * Any failure while configuring or connecting is logged rather than thrown, so the object is
     * still created. The listener is registered before connect() so that the first attempt already
     * reports to this object.
     */
    public Barco() {
        try {
			LOG.info("Projector is " + NAME);
        
        	String hostAddressString = Config.getProjectorIpAddress();
			LOG.info("Projector Host is: " + hostAddressString);
		
        	_tcpConnection.setLog(LOG);
        	_tcpConnection.setHostInformation(hostAddressString, PORT);
            _tcpConnection.addConnectionListener(this);

            _tcpConnection.connect();
            
        } catch (Throwable ex) {
			String connectionInfo = String.format("%s (%s:%d)", NAME, Config.getProjectorIpAddress(), PORT);
            LOG.error("unable to connect to " + connectionInfo, ex );
        }
    }

	// MediaBlockConnection overrides ---------------------------------------

    @Override
	public void play() {
        try {
            sendCommand("play;");
        } catch (IOException ex) {
            LOG.error("error sending play command", ex);
        }
    }

    @Override
	public void pause() {
        try {
            sendCommand("pause;");
        } catch (IOException ex) {
            LOG.error("error sending pause command", ex);
        }
    }

    @Override
	public void rewind(int seconds) {
        try {
            // The offset is written as a decimal integer, so rewind(10) sends "rewind,10;".
            sendCommand(String.format("rewind,%d;", seconds));
        } catch (IOException ex) {
            LOG.error("error sending rewind command", ex);
        }
	}

    // TcpConnectionListener overrides --------------------------------------
    
	@Override
	public void connectionAttempt(EventObject evt) {
		TCPConnection connection = (TCPConnection) evt.getSource();
		// The address is read from Config again before every attempt, so a changed projector
		// address is used without recreating this object.
		connection.setHostInformation(Config.getProjectorIpAddress(), PORT);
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
		// Exceptions are caught here so that a failure while dumping or processing the bytes does
		// not propagate back into the connection's callback.
		try {
			LOG.info(String.format("--> %d recv bytes: %s", evt.getLength(), HexUtils.hexDump(evt.getBytes(), evt.getOffset(), evt.getLength())));
			processMessage(evt.getSource(), evt.getBytes());
		} catch (Exception ex) {
			LOG.error("error processing read bytes", ex);
		}
	}
	
	// private helpers ------------------------------------------------------
	
	private void processMessage(Object source, byte[] messageBytes) {
		TCPConnection connection = (TCPConnection) source;
		// The received bytes are only logged as hex; no reply is parsed or acted on.
		LOG.info(String.format("%s received: %s", connection.getConnectionInfo(), HexUtils.bytesToHex(messageBytes)));
		
	}

    private void sendCommand(String command) throws IOException {

        LOG.info(String.format("<-- %s send bytes: %s\\n", NAME, HexUtils.bytesToHex(command.getBytes())));
		// getBytes() uses the platform default charset. The commands are plain ASCII, so each
		// character becomes one byte: "play;" is five bytes.
		_tcpConnection.send(command.getBytes());
    }

}
