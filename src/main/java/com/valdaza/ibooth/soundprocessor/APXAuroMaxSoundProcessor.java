package com.valdaza.ibooth.soundprocessor;

import com.valdaza.ibooth.Config;
import com.integ.janoslib.net.TCPConnection;
import com.integpg.janoslib.logger.AppLog;
import com.integpg.janoslib.net.BytesReceivedEvent;
import com.integpg.janoslib.net.TcpConnectionListener;

import java.io.IOException;
import java.util.EventObject;

/**
 * Soundprocessor connection class
 *
 */
public class APXAuroMaxSoundProcessor extends SoundProcessorConnection implements TcpConnectionListener {

   private static final String NAME = "APXAuroMax";

   private final int PORT = 59987;

   private final TCPConnection _tcpConnection = new TCPConnection(NAME);

   /**
    * Holds the tail of a line that has not yet ended in LF, across bytesReceived calls.
    */
   private final StringBuffer _stringBuffer = new StringBuffer();

   /**
    * constructor
    */
   public APXAuroMaxSoundProcessor() {
      try {
         LOG.info("Sound Processor is " + NAME);

         String hostaddressString = Config.getSoundProcessorIpAddress();
         LOG.info("Sound Processor Host is: " + hostaddressString);

         _tcpConnection.setLog(LOG);
         // Only the first target. connectionAttempt resets it from Config on every attempt.
         _tcpConnection.setHostInformation(hostaddressString, PORT);
         _tcpConnection.addConnectionListener(this);
         _tcpConnection.connect();
      } catch (Throwable ex) {
         // Failures are only logged. The object is still built and may connect later.
         LOG.error("unable to connect to " + _tcpConnection.getConnectionInfo(), ex);
      }
   }

   /**
    * mute volume command
    */
   @Override
   public void mute() {
      try {
         sendCommand("@audio.mute 1");
      } catch (IOException ex) {
         LOG.error("error sending mute", ex);
      }
   }

   /**
    * unmute command
    */
   @Override
   public void unmute() {
      try {
         sendCommand("@audio.mute 0");
      } catch (IOException ex) {
         LOG.error("error sending unmute", ex);
      }
   }

   @Override
   public void up() {
      try {
         // Volume is kept on a 0..10 scale and sent as an integer 0..100. For example, 7.5 plus a
         // step of 0.5 gives 8.0, sent as "@audio.fader 80". Values are rounded to whole tenths: 0.7
         // plus 0.1, which sums to 0.7999..., is sent as 8.
         double mainVolume = super.getMainVolume();
         mainVolume += Config.getVolumeStepSize();
         if (0d > mainVolume) {
            mainVolume = 0d;
         } else if (10 < mainVolume) {
            mainVolume = 10d;
         }
         LOG.info(String.format("volume up.  send volume %d", (int) Math.round(mainVolume * 10)));

         sendCommand(String.format("@audio.fader %d", (int) Math.round(mainVolume * 10)));

         // The local volume is not changed here. It changes only when an "audio.fader" reply
         // arrives. A volume change also lifts any mute.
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
         // Same clamp and scaling as up(). With a large step the value stops at 0, never below.
         LOG.info(String.format("volume down.  send volume %d", (int) Math.round(mainVolume * 10)));
         sendCommand(String.format("@audio.fader %d", (int) Math.round(mainVolume * 10)));

         if (super.isMuted()) {
            unmute();
         }
      } catch (IOException ex) {
         LOG.error("error turning down volume", ex);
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
    * requests the presets from the sound processor
    *
    * @param evt TCPConnectionEvent
    */
   @Override
   public void connectionEstablished(java.util.EventObject evt) {
      TCPConnection connection = (TCPConnection) evt.getSource();
      LOG.info(String.format("Connection established to %s", connection.getConnectionInfo()));

      try {
         //request the presets
         LOG.info("get presets");
         // The presets are requested again after every (re)connection.
         sendCommand("@audio.presets");
      } catch (IOException ex) {
         AppLog.error("error requesting presets", ex);
      }
   }

   /**
    * connection closed callback
    *
    * @param evt TCPConnectionEvent
    */
   @Override
   public void connectionClosed(java.util.EventObject evt) {
      TCPConnection connection = (TCPConnection) evt.getSource();
      LOG.info(String.format("Connection lost from %s", connection.getConnectionInfo()));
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
         // show ASCII data received from bytes
         LOG.info(String.format("--> %d bytes: %s", evt.getLength(), asciiData));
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
               // If one line throws, the loop stops. Complete lines still in the buffer are
               // handled on the next bytesReceived call.
               processMessage(evt.getSource(), message);
            }
         }
      } catch (Exception ex) {
         LOG.error("error processing read bytes", ex);
      }
   }

   /**
    * @param message received from the APXAuroMax
    *
    * parse mute and fader messages and update the muted state and main volume
    */
   private void processMessage(Object source, String message) {
      TCPConnection connection = (TCPConnection) source;
      LOG.info(String.format("%s received: %s", connection.getConnectionInfo(), message));

      if (message.startsWith("audio.mute ")) {
         // Any mute message whose last character is "1" counts as muted. Anything else counts as
         // unmuted.
         boolean muted = message.endsWith("1");
         LOG.info("is muted from audio: " + muted);
         super.setIsMuted(muted);
      } else if (message.startsWith("audio.fader ")) {
         // For example, "audio.fader 75" gives 7.5. A non-numeric value throws
         // NumberFormatException, which bytesReceived catches.
         double mainVolume = Integer.parseInt(message.substring("audio.fader ".length())) / 10d;
         LOG.info("main volume from audio: " + mainVolume);
         super.setMainVolume(mainVolume);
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
         sendCommand("@audio.mute");
      } catch (Exception ex) {
         // The cause is chained so that the caller's log shows the underlying I/O error.
         throw new Exception("error sending request for muted state").initCause(ex);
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
         sendCommand("@audio.fader");
      } catch (Exception ex) {
         throw new Exception("error sending request for main volume").initCause(ex);
      }
   }

   /**
    * send a command to the APXAuroMax
    *
    * @param command
    *
    * @throws IOException
    */
   private void sendCommand(String command) throws IOException {
      // The doubled backslash prints a literal "\n" in the log. The real line feed is added only
      // to the bytes sent.
      LOG.info(String.format("<-- %s send bytes: %s\\n", NAME, command));
      // A trailing LF ends each command.
      _tcpConnection.send(String.format("%s\n", command).getBytes());
   }

}
