package com.valdaza.ibooth.projector;

import com.valdaza.ibooth.Config;
import com.integpg.janoslib.system.RegistryHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class ChristieCP4320 extends ProjectorConnection {
	
	// constants ------------------------------------------------------------
	private static final String NAME = "CP4230";
	private static final int PORT = 5000;
    
    
    // private members ------------------------------------------------------
    
    private String _ipAddress;
    private Socket _socket;
    private DataInputStream _dataInputStream;
    private DataOutputStream _dataOutputStream;
    private ByteArrayOutputStream _byteArrayOutputStream = new ByteArrayOutputStream();
    
    public ChristieCP4320() {
        _log.info("Projector is " + NAME);
    }

	// ProjectorConnection override -----------------------------------------

	@Override
	public void connect() {
		// connect to the projector
		try {
			_ipAddress = RegistryHelper.getRegistryKey("AppData/ibooth/ProjectorIpAddress", "0.0.0.0");
			if ("0.0.0.0".equals(_ipAddress)) return;
			
			_socket = new Socket(_ipAddress, PORT);
			_log.info(String.format("connected to %s %s:%d on local port %d", NAME, _ipAddress, PORT, _socket.getLocalPort()));
			_dataInputStream = new DataInputStream(_socket.getInputStream());
			_dataOutputStream = new DataOutputStream(_socket.getOutputStream());
			
		} catch (Exception ex) {
			String connectionInfo = String.format("%s (%s:%d)", NAME, Config.getProjectorIpAddress(), PORT);
            _log.error("unable to connect to " + connectionInfo, ex );
            // Clearing the socket makes the next read try to connect again.
            _socket = null;
		}
	}
	
	public void disconnect() {
		// The next read connects again.
		try {
			if (null != _socket) _socket.close();
		} catch (IOException ex) {
			_log.error("error closing " + NAME, ex);
		}
		// Cleared even when close failed, so the null check in the read methods triggers a fresh
		// connect.
		_socket = null;
	}
	
	@Override
	public void readLastMacro() {
		if (null == _socket) {
			connect();
		}
		// Checked again because connect may have failed or found no configured address.
		if (null != _socket) {
			try {
				sendCommand("(CHA?)".getBytes());
			} catch (IOException ex) {
				_log.error("error getting active channel", ex);
			}
		}
	}
	
	@Override
	public void readShutter() {
		if (null == _socket) {
			connect();
		}
		if (null != _socket) {
			try {
				sendCommand("(SHU?)".getBytes());
			} catch (IOException ex) {
				_log.error("error getting active channel", ex);
			}
		}
	}
	
	@Override
	public void mediaBlock() {
		_log.info("set projector mode: media-block");
	}
	
	@Override
	public void event() {
		_log.info("set projector mode: event");
	}

	@Override
	public void blackOut() {
		_log.info("set projector mode: black out");
	}
	
	// private helpers ------------------------------------------------------
	
    private void sendCommand(byte[] commandBytes) throws IOException {
        // The buffer is reused: reset discards the previous command before the new bytes are
        // copied in, then writeTo sends them and flush pushes them out.
        _byteArrayOutputStream.reset();
        _byteArrayOutputStream.write(commandBytes);
        try {
            _byteArrayOutputStream.writeTo(_dataOutputStream);
            _dataOutputStream.flush();
        } catch (IOException ex) {
            // A broken connection is dropped, so the next read connects again.
            disconnect();
            // Rethrown after disconnecting so that the calling read method logs the error.
            throw ex;
        }
    }

}
