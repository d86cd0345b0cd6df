/*
 * Drives a sound processor over plain TCP on port 4446 at the configured IP address, opening a
 * fresh socket for every message and closing it afterwards. Control calls send one CRLF-terminated
 * text command, then interrupt the polling thread so it leaves its 5-second sleep and re-reads
 * state at once. A query first sends the parameter name ending in '=', then opens a second
 * connection that sends GET and parses the value after '=' in the single reply. Every public
 * method locks on this, so commands and polls do not interleave on the shared socket field.
 */
package com.valdaza.ibooth.soundprocessor;

import com.valdaza.ibooth.Config;

import java.io.IOException;
import java.net.Socket;

public class QSCDPM100SoundProcessor extends SoundProcessorConnection {

	private static final String NAME = "QSCDPM100";
	private static final int PORT = 4446;

	private Socket _socket;
	private final byte _inBuffer[] = new byte[128];

	public QSCDPM100SoundProcessor() {
		LOG.info("Sound Processor is " + NAME);
	}

	/**
	 * send mute command to the device
	 */
	@Override
	public void mute() {
		synchronized (this) {
			try {
				sendCommand("dpm100mute=1");
				_thread.interrupt();
			} catch (IOException ex) {
				LOG.error("error sending mute", ex);
			}
		}
	}

	/**
	 * send un-mute command to the device
	 */
	@Override
	public void unmute() {
		synchronized (this) {
			try {
				sendCommand("dpm100mute=0");
				_thread.interrupt();
			} catch (IOException ex) {
				LOG.error("error sending unmute", ex);
			}
		}
	}

	/**
	 * send turn up command to the device
	 */
	@Override
	public void up() {
		synchronized (this) {
			try {
				double stepSize = Config.getVolumeStepSize();
				LOG.info(String.format("volume up.  step %.1f", stepSize));

				// With a step of 1.5 the line sent is dpm100fader=++1.5; %.1f rounds to one
				// decimal, so 0.25 goes out as 0.3.
				sendCommand(String.format("dpm100fader=++%.1f", stepSize));
				_thread.interrupt();
				// Uses the cached state from the last poll; the nested unmute call re-enters this
				// lock, which Java allows.
				if (super.isMuted()) {
					unmute();
				}
			} catch (IOException ex) {
				LOG.error("error turning up volume", ex);
			}
		}
	}

	/**
	 * send turn down command to the device
	 */
	@Override
	public void down() {
		synchronized (this) {
			try {
				double stepSize = Config.getVolumeStepSize();
				LOG.info(String.format("volume down.  step -%.1f", stepSize));

				sendCommand(String.format("dpm100fader=--%.1f", stepSize));
				_thread.interrupt();
				if (super.isMuted()) {
					unmute();
				}
			} catch (IOException ex) {
				LOG.error("error turning down volume", ex);
			}
		}
	}

	@Override
	public void sendIsMutedRequest() throws Throwable {
		synchronized (this) {
			try {
				sendCommand("dpm100mute=");
				String response = getRequest("GET");
				// For a reply such as x=1 this keeps 1; with no '=' indexOf gives -1, so the whole
				// reply is kept.
				response = response.substring(response.indexOf("=") + 1);
				response = response.trim();
				// Any value other than exactly 1 after trimming counts as unmuted.
				super.setIsMuted("1".equals(response));
			}
			catch(Exception ex) {
				throw new Exception("error getting muted state").initCause(ex);
			}
		}
	}

	@Override
	public void sendMainVolumeRequest() throws Throwable {
		synchronized (this) {
			try {
				sendCommand("dpm100fader=");
				String response = getRequest("GET");
				response = response.substring(response.indexOf("=")+1);
				response = response.trim();
				// A non-numeric value makes Double.valueOf throw, which the catch below wraps and
				// rethrows to the caller.
				super.setMainVolume(Double.valueOf(response));
			}
			catch(Exception ex) {
				throw new Exception("error getting main volume").initCause(ex);
			}
		}
	}

	private void sendCommand(String command) throws IOException {
		try {
			_socket = new Socket(Config.getSoundProcessorIpAddress(), PORT);
			_socket.getOutputStream().write(String.format("%s\r\n", command).getBytes());
		} catch (Exception ex) {
			throw new IOException("Error sending to QSCDPM100");
		} finally {
			if (null != _socket) {
				_socket.close();
			}
		}
	}

	private String getRequest(String get) throws IOException {
		String response;
		try {
			_socket = new Socket(Config.getSoundProcessorIpAddress(), PORT);
			_socket.getOutputStream().write("GET\r\n".getBytes());

			// One read takes at most 128 bytes. If the device closes without sending anything,
			// read returns -1 and building the String throws; with no reply in 5 s, read throws.
			_socket.setSoTimeout(5000);
			int bytesRead = _socket.getInputStream().read(_inBuffer);
			response = new String(_inBuffer, 0, bytesRead);
		} finally {
			if (null != _socket) {
				_socket.close();
			}
		}
		return response;
	}
}
