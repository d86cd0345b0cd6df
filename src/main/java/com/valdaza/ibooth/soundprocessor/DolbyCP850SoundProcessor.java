/*
 * Controls the sound processor with one-line text commands ending in CRLF, and parses its LF-ended
 * replies to keep the mute flag and main volume in SoundProcessorConnection current. up and down
 * compute a new absolute fader value from the cached volume plus or minus the configured step,
 * clamp it to 0–10, send it in tenths, and then clear mute if the cache says muted. The object is
 * its own connection listener: connectionAttempt supplies the address, and bytesReceived buffers
 * the text and hands each full line to processMessage.
 */
package com.valdaza.ibooth.soundprocessor;

import com.valdaza.ibooth.Config;
import com.integ.janoslib.net.TCPConnection;
import com.integpg.janoslib.net.BytesReceivedEvent;
import com.integpg.janoslib.net.TcpConnectionListener;

import java.io.IOException;
import java.util.EventObject;

public class DolbyCP850SoundProcessor extends SoundProcessorConnection implements TcpConnectionListener
{
    private static final String NAME = "DolbyCP850";
    private static final int PORT = 61408;
    
    private final TCPConnection _tcpConnection = new TCPConnection(NAME);
    /**
     * Keeps the partial line left after the last LF between bytesReceived calls.
     */
    private final StringBuffer _stringBuffer = new StringBuffer();
    
    public DolbyCP850SoundProcessor()
    {
        // Setup failures are only logged, so construction always completes even without a
        // connection.
        try
        {
            LOG.info("Sound Processor is DolbyCP850");
            
            _tcpConnection.setLog(LOG);
            
            // Registering first lets connectionAttempt set the host before connect starts its
            // first attempt.
            _tcpConnection.addConnectionListener(this);      
            _tcpConnection.connect();
        }
        catch(Throwable ex)
        {
            LOG.error("unable to connect to " + _tcpConnection.getConnectionInfo(), ex);
        }
    }

    
    @Override
    public void mute()
    {
        try
        {
            // Fire and forget; the mute flag is updated only when a "sys.mute" reply is parsed.
            sendCommand("sys.mute 1");
        }
        catch(IOException ex)
        {
            LOG.error("error sending mute", ex);
        }
    }

    @Override
    public void unmute()
    {
        try
        {
            sendCommand("sys.mute 0");
        }
        catch(IOException ex)
        {
            LOG.error("error sending unmute", ex);
        }
    }

    @Override
    public void up()
    {
        try
        {
            // The cached volume comes only from parsed "sys.fader" replies.
            double mainVolume = super.getMainVolume();    
            mainVolume += Config.getVolumeStepSize();

            // At 9.8 with a step of 0.5 the sum 10.3 is clamped to 10, which is sent as 100.
            if(0 > mainVolume)
            {
                mainVolume = 0;
            }
            else if(10 < mainVolume)
            {
                mainVolume = 10;
            }        

            LOG.info(String.format("volume up.  send volume %d", (int)Math.round(mainVolume * 10)));
            // Math.round keeps whole tenths, so a volume of 4.26 becomes 42.6 and is sent as 43.
            sendCommand(String.format("sys.fader %d", (int)Math.round(mainVolume * 10)));
            
            if(super.isMuted())
            {
                unmute();
            }            
        }
        catch(IOException ex)
        {
            LOG.error("error turning up volume", ex);
        }
    }

    @Override
    public void down()
    {
        try
        {
            double mainVolume = super.getMainVolume();    
            mainVolume -= Config.getVolumeStepSize();

            // Going below zero is clamped, so 0.2 minus a step of 0.5 sends 0.
            if(0 > mainVolume)
            {
                mainVolume = 0;
            }
            else if(10 < mainVolume)
            {
                mainVolume = 10;
            }        

            LOG.info(String.format("volume down.  send volume %d", (int)Math.round(mainVolume * 10)));
            sendCommand(String.format("sys.fader %d", (int)Math.round(mainVolume * 10)));
            
            // Turning the volume down also unmutes when the cached flag says muted.
            if(super.isMuted())
            {
                unmute();
            }            
        }
        catch(IOException ex)
        {
            LOG.error("error turning down volume", ex);
        }            }    

    @Override
    public void sendIsMutedRequest() throws Throwable
    {
        try
        {
            // The reply is handled asynchronously by bytesReceived; initCause returns Throwable,
            // so the method declares Throwable.
            sendCommand("sys.mute ?");
        }
        catch(Exception ex)
        {
            throw new Exception("error getting muted state").initCause(ex);
        }
    }

    @Override
    public void sendMainVolumeRequest() throws Throwable
    {
        try
        {
            sendCommand("sys.fader ?");
        }
        catch(Exception ex)
        {
            throw new Exception("error getting main volume").initCause(ex);
        }
    }
    
    @Override
    public void connectionAttempt(EventObject evt)
    {
        TCPConnection connection = (TCPConnection)evt.getSource();                 
        // Reading Config on each attempt means the address configured at that time is the one
        // used.
        connection.setHostInformation(Config.getSoundProcessorIpAddress(), PORT);
    }

    @Override
    public void connectionEstablished(EventObject evt)
    {
    }

    @Override
    public void connectionClosed(EventObject evt)
    {
    }
    
    @Override
    public void bytesReceived(BytesReceivedEvent evt)
    {      
        try
        {
            String asciiData = new String(evt.getBytes(), evt.getOffset(), evt.getLength());
            _stringBuffer.append(asciiData);

            int lfPos = -1;
            // Each loop takes one LF-ended line and deletes it with its LF, leaving any unfinished
            // tail for the next chunk.
            while(-1 != (lfPos = _stringBuffer.indexOf("\n")))
            {
                String message = _stringBuffer.substring(0, lfPos);
                _stringBuffer.delete(0, lfPos+1);

                // Only a zero-length line is skipped; a bare CR still goes to processMessage and
                // matches nothing.
                if(0 != message.length())
                {
                    processMessage(evt.getSource(), message);
                }
            }      
        }
        catch(Exception ex)
        {
            // An exception stops the loop; lines still buffered are processed on the next received
            // chunk.
            LOG.error("error processing read bytes", ex);
        }
    }
    
    private void processMessage(Object source, String message)
    {
        TCPConnection connection = (TCPConnection)source;
        LOG.info(String.format("%s received: %s", connection.getConnectionInfo(), message));        

        if(message.startsWith("sys.mute "))
        {
            // Muted is true only when the word after the last space, trimmed of CR, is exactly
            // "1"; "sys.mute 0" or any other word gives false.
            int spacePos = message.lastIndexOf(" ");
            boolean muted = "1".equals(message.substring(spacePos+1).trim());

            super.setIsMuted(muted);
        }
        else if(message.startsWith("sys.fader "))
        {
            int spacePos = message.lastIndexOf(" ");            
            // The reply is in tenths, so "sys.fader 70" caches 7.0; a non-integer value throws up
            // to bytesReceived.
            double mainVolume = Integer.parseInt(message.substring(spacePos+1).trim()) / 10.0;

            super.setMainVolume(mainVolume);
        }
    }

    private void sendCommand(String command) throws IOException
    {
        try
        {
            // Every command gets CRLF appended before sending.
            _tcpConnection.send(String.format("%s\r\n", command).getBytes());
        }
        catch(Exception ex)
        {
            // Any send failure is rethrown as IOException so the IOException handlers in the
            // callers catch it.
            throw new IOException("Error sending to DolbyCP850");
        }
    } 
}
