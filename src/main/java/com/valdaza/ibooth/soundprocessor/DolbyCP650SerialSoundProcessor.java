package com.valdaza.ibooth.soundprocessor;

import com.valdaza.ibooth.Config;
import com.integpg.comm.AUXSerialPort;
import com.integpg.comm.SerialInputStream;
import com.integpg.comm.SerialPort;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Soundprocessor connection class
 *
 */
public class DolbyCP650SerialSoundProcessor extends SoundProcessorConnection {

   private static final String NAME = "DolbyCP650";

   private final static int PORT = 61412;

   /**
    * Holds at most 128 bytes of one response. It is shared by every exchange, so it is used only
    * inside synchronized(this).
    */
   private final byte[] _inBuffer = new byte[128];

   private SerialPort _serialPort;

   /**
    * constructor
    */
   public DolbyCP650SerialSoundProcessor() {
      try {
         LOG.info("Sound Processor is " + NAME);
         _serialPort = new AUXSerialPort();
         _serialPort.open();
         // 9600 baud, 8 data bits, 1 stop bit, no parity
         _serialPort.setSerialPortParams(9600, 8, 1, 0);
      } catch (Exception ex) {
         ex.printStackTrace();
         LOG.error(ex);
      }
   }

   @Override
   public void mute() {
      // Holding the lock keeps each command and its reply together, so two threads cannot
      // interleave on the serial port.
      synchronized (this) {
         try {
            sendCommand("mute=1");
            getMuteResponse();
         } catch (IOException ex) {
            LOG.error("error sending mute", ex);
         }
      }
   }

   @Override
   public void unmute() {
      synchronized (this) {
         try {
            sendCommand("mute=0");
            getMuteResponse();
         } catch (IOException ex) {
            LOG.error("error sending unmute", ex);
         }
      }
   }

   @Override
   public void up() {
      synchronized (this) {
         try {
            double mainVolume = super.getMainVolume();
            mainVolume += Config.getVolumeStepSize();
            if (0d > mainVolume) {
               mainVolume = 0d;
            } else if (10 < mainVolume) {
               mainVolume = 10d;
            }
            LOG.info(String.format("volume up.  send volume %d", (int) Math.round(mainVolume * 10)));

            // The device replies with its level, and getMainVolumeResponse stores it as the new
            // main volume.
            sendCommand(String.format("fader_level=%d", (int) Math.round(mainVolume * 10)));
            getMainVolumeResponse();

            if (super.isMuted()) {
               // unmute() takes the same lock again. This is allowed because Java monitors are
               // reentrant.
               unmute();
            }
         } catch (Throwable ex) {
            LOG.error("error turning up volume", ex);
         }
      }
   }

   @Override
   public void down() {
      synchronized (this) {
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
            getMainVolumeResponse();

            if (super.isMuted()) {
               unmute();
            }
         } catch (Throwable ex) {
            LOG.error("error turning down volume", ex);
         }
      }
   }

   /**
    * send a remote probe request to the sound processor
    *
    * @throws Throwable
    */
   @Override
   public void sendIsMutedRequest() throws Throwable {
      synchronized (this) {
         try {
            // Discards bytes already waiting, so the reply read next belongs to this request.
            _serialPort.getInputStream().read(_inBuffer, 0, _serialPort.getInputStream().available());
            sendCommand("mute=?");
            getMuteResponse();
         } catch (Exception ex) {
            throw new Exception("error getting muted state").initCause(ex);
         }
      }
   }

   private void getMuteResponse() throws IOException {
      String response = getRequest();
      // Keeps the text after the first "=". For example, "mute=1\r\n" becomes "1".
      response = response.substring(response.indexOf("=") + 1);
      response = response.trim();

      super.setIsMuted("1".equals(response));
   }

   /**
    * send a remote probe request to the sound processor
    *
    * @throws Throwable
    */
   @Override
   public void sendMainVolumeRequest() throws Throwable {
      synchronized (this) {
         try {
            _serialPort.getInputStream().read(_inBuffer, 0, _serialPort.getInputStream().available());
            sendCommand("fader_level=?");
            getMainVolumeResponse();
         } catch (Exception ex) {
            throw new Exception("error getting main volume").initCause(ex);
         }
      }
   }

   private void getMainVolumeResponse() throws IOException {
      String response = getRequest();
      response = response.substring(response.indexOf("=") + 1);
      response = response.trim();
      // For example, "fader_level=75" gives 7.5. A reply without a number throws
      // NumberFormatException.
      super.setMainVolume(Double.valueOf(response) / 10d);
   }

   /**
    * send a command to the dolby CP650
    *
    * @param command
    *
    * @throws IOException
    */
   private void sendCommand(String command) throws IOException {
      OutputStream os = _serialPort.getOutputStream();
      // Each command ends in CR LF.
      os.write(String.format("%s\r\n", command).getBytes());
      os.flush();

   }

   private String getRequest() throws IOException {
      String response = "";
      try {
         // A 100 ms receive timeout applies only during this read.
         _serialPort.enableReceiveTimeout(100);
         // read bytes from the serial port into the _inBuffer byte array until the CRLF is encountered
         int bytesRead, offset = 0;
         // get a reference to _serialPort's input stream
         SerialInputStream in = _serialPort.getInputStream();
         // read the data from the serial port until CRLF is detected
         do {
            // read up to _inBuffer_size - offset bytes that are currently available from the serial port input at offset into the _inBuffer
            bytesRead = in.read(_inBuffer, offset, (_inBuffer.length - offset));
            // nothing more came within the timeout, or the buffer is full without a CRLF
            if (0 >= bytesRead) {
               throw new IOException("no complete reply from " + NAME);
            }
            // accumulate the number of bytes received
            offset += bytesRead;
            // exit when carriage-return and line-feed are found
         } while ((2 >= offset) || (_inBuffer[offset - 2] != 0x0D) || (_inBuffer[offset - 1] != 0x0A));

         response = new String(_inBuffer, 0, offset);
      } catch (Exception ex) {
         // An error reaches the callers, which record nothing from this exchange.
         LOG.error(ex);
         throw new IOException("error reading from " + NAME, ex);
      } finally {
         //return the timeout in "read" to blocking
         _serialPort.disableReceiveTimeout();
      }
      return response;
   }
}
