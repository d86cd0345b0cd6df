package com.valdaza.ibooth.soundprocessor;

import com.valdaza.ibooth.Config;
import com.integ.janoslib.net.TCPConnection;
import com.integpg.janoslib.net.BytesReceivedEvent;
import com.integpg.janoslib.net.TcpConnectionListener;

import java.io.IOException;
import java.util.EventObject;

/**
 * Soundprocessor connection class
 *
 */
public class DolbyCP650SoundProcessor extends SoundProcessorConnection implements TcpConnectionListener {

   private static final String NAME = "DolbyCP650";

   private final static int PORT = 61412;

   private final TCPConnection _tcpConnection = new TCPConnection(NAME);

   /**
    * Holds the tail of a line that has not yet ended in LF, across bytesReceived calls.
    */
   private final StringBuffer _stringBuffer = new StringBuffer();

   /**
    * constructor
    */
   public DolbyCP650SoundProcessor() {
      try {
         LOG.info("Sound Processor is " + NAME);

         // No host is set here. connectionAttempt supplies the address and port from Config before
         // each attempt.
         _tcpConnection.setLog(LOG);
         _tcpConnection.addConnectionListener(this);
         _tcpConnection.connect();
      } catch (Throwable ex) {
         LOG.error("unable to connect to " + _tcpConnection.getConnectionInfo(), ex);
      }
   }

   @Override
   public void mute() {
      try {
         // No reply is read here. The muted state changes only when a "mute=" line arrives in
         // bytesReceived.
         sendCommand("mute=1");
      } catch (IOException ex) {
         LOG.error("error sending mute", ex);
      }
   }

   @Override
   public void unmute() {
      try {
         sendCommand("mute=0");
      } catch (IOException ex) {
         LOG.error("error sending unmute", ex);
      }
   }

   @Override
   public void up() {
      try {
         double mainVolume = super.getMainVolume();
         // Same scale as the other processors: 0..10 locally, 0..100 sent. For example, 9.8 plus a
         // step of 0.5 clamps to 10, sent as "fader_level=100".
         mainVolume += Config.getVolumeStepSize();
         if (0d > mainVolume) {
            mainVolume = 0d;
         } else if (10 < mainVolume) {
            mainVolume = 10d;
         }
         LOG.info(String.format("volume up.  send volume %d", (int) Math.round(mainVolume * 10)));
         sendCommand(String.format("fader_level=%d", (int) Math.round(mainVolume * 10)));
         // The local volume is not updated here. A volume change also lifts any mute.
         if (super.isMuted()) {
            unmute();
         }
      } catch (IOException ex) {
         LOG.error("error turning up volume", ex);
      }
   }

   @Override
   public void down() {
      try {
         double mainVolume = super.getMainVolume();
         mainVolume -= Config.getVolumeStepSize();
         if (0d > mainVolume) {
            mainVolume = 0d;
         } else if (10d < mainVolume) {
            mainVolume = 10d;
         }
         LOG.info(String.format("volume down.  send volume %d", (int) Math.round(mainVolume * 10)));
         sendCommand(String.format("fader_level=%d", (int) Math.round(mainVolume * 10)));
         if (super.isMuted()) {
            unmute();
         }
      } catch (IOException ex) {
         LOG.error("error turning down volume", ex);
      }
   }

   /**
    * send a remote probe request to the sound processor
    *
    * @throws Throwable
    */
   @Override
   public void sendIsMutedRequest() throws Throwable {
      try {
         sendCommand("mute=?");
      } catch (Exception ex) {
         throw new Exception("error getting muted state").initCause(ex);
      }
   }

   /**
    * send a remote probe request to the sound processor
    *
    * @throws Throwable
    */
   @Override
   public void sendMainVolumeRequest() throws Throwable {
      try {
         // Asks with "fader_level=?", the key that the volume commands set, whose reply lines
         // begin with the "fader_level=" prefix that processMessage parses.
         sendCommand(
                 "fader_level=?");
      } catch (Exception ex) {
         throw new Exception("error getting main volume").initCause(ex);
      }
   }

   /**
    * connection attempt callback
    *
    * @param evt TCPConnectionEvent
    */
   @Override
   public void connectionAttempt(java.util.EventObject evt) {
      // modify connect sound processor host information with changed info from config
      TCPConnection connection = (TCPConnection) evt.getSource();
      connection.setHostInformation(Config.getSoundProcessorIpAddress(), PORT);
      LOG.info(String.format("Attempting connection to %s", connection.getConnectionInfo()));
   }

   /**
    * connection established callback
    *
    * available for implementation by derived class
    *
    * @param evt TCPConnectionEvent
    */
   @Override
   public void connectionEstablished(java.util.EventObject evt) {
   }

   /**
    * connection closed callback
    *
    * available for implementation by derived class
    *
    * @param evt TCPConnectionEvent
    */
   @Override
   public void connectionClosed(java.util.EventObject evt) {
   }

   /**
    * bytes received callback
    * <p/>
    * @param evt
    */
   @Override
   public void bytesReceived(BytesReceivedEvent evt) {
      try {
         // convert bytes  to a string
         String asciiData = new String(evt.getBytes(), evt.getOffset(), evt.getLength());
         // accumulate the TCP data in this object's buffer
         _stringBuffer.append(asciiData);
         // find the first LF
         int lfPos = -1;
         // Splits the buffer on LF and handles every complete line. Empty lines are skipped. A
         // partial line stays buffered.
         while (-1 != (lfPos = _stringBuffer.indexOf("\n"))) {
            //grab the full message from the stringbuffer
            String message = _stringBuffer.substring(0, lfPos);
            //extract it from the buffer
            _stringBuffer.delete(0, lfPos + 1);
            if (0 != message.length()) {
               processMessage(evt.getSource(), message);
            }
         }
      } catch (Exception ex) {
         LOG.error("error processing read bytes", ex);
      }
   }

   /**
    * @param message received from the dolby CP650
    *
    * parse mute and fader messages and update the muted state and main volume
    */
   private void processMessage(Object source, String message) {
      TCPConnection connection = (TCPConnection) source;
      LOG.info(String.format("%s received: %s", connection.getConnectionInfo(), message));

      if (message.startsWith("mute=")) {
         // Any mute line whose last character, before a trailing CR, is "1" counts as muted.
         boolean muted = message.trim().endsWith("1");
         super.setIsMuted(muted);
      } else if (message.startsWith("fader_level=")) {
         int equalsPos = message.lastIndexOf("=");
         // Takes the text after the last "=" and trims it. For example, "fader_level=75" gives
         // 7.5. A non-numeric value throws, and bytesReceived catches it.
         double mainVolume = Integer.parseInt(message.substring(equalsPos + 1).trim()) / 10d;
         super.setMainVolume(mainVolume);
      }
   }

   /**
    * send a command to the dolby CP650
    *
    * @param command
    *
    * @throws IOException
    */
   private void sendCommand(String command) throws IOException {
      // Each command ends in CR LF.
      _tcpConnection.send(String.format("%s\r\n", command).getBytes());
   }

}
