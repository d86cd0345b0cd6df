/*
 * Drives the sound processor over a TCP text protocol in which each command is one line ending in
 * CRLF. Replies are split on LF and parsed to update the mute flag and main volume that
 * SoundProcessorConnection keeps. up and down read that cached volume, add or subtract the
 * configured step, clamp the result to 0–10 and send it as an absolute fader value in tenths, so
 * they depend on earlier replies having filled the cache. The constructor registers this object as
 * the connection's listener before connecting, so connectionAttempt sets the host and every
 * received chunk reaches bytesReceived.
 */
package com.valdaza.ibooth.soundprocessor;

import com.valdaza.ibooth.Config;
import com.integ.janoslib.net.TCPConnection;
import com.integpg.janoslib.net.BytesReceivedEvent;
import com.integpg.janoslib.net.TcpConnectionListener;

import java.io.IOException;
import java.util.EventObject;

public class DolbyCP750SoundProcessor extends SoundProcessorConnection implements TcpConnectionListener
{
    private static final String NAME = "DolbyCP750";
    private static final int PORT = 61408;
    
    private final TCPConnection _tcpConnection = new TCPConnection(NAME);
    /**
     * Holds received text that no LF has ended yet; bytesReceived appends to it and removes each
     * complete line, so a reply split across several reads is parsed once, when whole.
     */
    private final StringBuffer _stringBuffer = new StringBuffer();
    
    public DolbyCP750SoundProcessor()
    {
        // Any Throwable from setup is logged and not thrown, so the object is still built when the
        // first connect fails.
        try
        {
            LOG.info("Sound Processor is DolbyCP750");
            
            _tcpConnection.setLog(LOG);

            // The listener is added before connect so that connectionAttempt can supply host and
            // port before the first attempt.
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
            // Only sends the command; the cached mute flag changes when the device's reply is
            // parsed in processMessage.
            sendCommand("cp750.sys.mute 1");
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
            sendCommand("cp750.sys.mute 0");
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
            // Starts from the cached volume, which only processMessage sets, from fader replies.
            double mainVolume = super.getMainVolume();    
            mainVolume += Config.getVolumeStepSize();

            // Clamps to 0–10 so the value sent is 0–100; at 9.95 with a step of 0.1 the sum 10.05
            // becomes 10 and 100 is sent.
            if(0 > mainVolume)
            {
                mainVolume = 0;
            }
            else if(10 < mainVolume)
            {
                mainVolume = 10;
            }        

            LOG.info(String.format("volume up.  send volume %d", (int)Math.round(mainVolume * 10)));
            // Rounded to whole tenths, so 0.7 plus a step of 0.1, which sums to 0.7999..., is sent
            // as 8.
            sendCommand(String.format("cp750.sys.fader %d", (int)Math.round(mainVolume * 10)));
            
            // Raising the volume also clears mute, judged by the cached flag.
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
            
            // At 0.05 with a step of 0.1 the result -0.05 is clamped to 0, so 0 is sent.
            if(0 > mainVolume)
            {
                mainVolume = 0;
            }
            else if(10 < mainVolume)
            {
                mainVolume = 10;
            }                    
            
            LOG.info(String.format("volume down.  send volume %d", (int)Math.round(mainVolume * 10)));
            sendCommand(String.format("cp750.sys.fader %d", (int)Math.round(mainVolume * 10)));
            
            if(super.isMuted())
            {
                unmute();
            }            
        }
        catch(IOException ex)
        {
            LOG.error("error turning down volume", ex);
        }        
    }    

    @Override
    public void sendIsMutedRequest() throws Throwable
    {
        try
        {
            // The answer arrives later through bytesReceived; initCause returns Throwable, which
            // is why this method declares Throwable.
            sendCommand("cp750.sys.mute ?");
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
            sendCommand("cp750.sys.fader ?");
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
        // The host is read from Config inside the attempt callback rather than once in the
        // constructor, so the address configured at that moment is used.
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
            // Decodes with the platform default charset; a chunk may end in the middle of a line.
            String asciiData = new String(evt.getBytes(), evt.getOffset(), evt.getLength());
            _stringBuffer.append(asciiData);

            int lfPos = -1;
            // Each pass removes one line and its LF; with "a\r\nb" buffered only "a\r" is taken,
            // and "b" waits for more data.
            while(-1 != (lfPos = _stringBuffer.indexOf("\n")))
            {
                String message = _stringBuffer.substring(0, lfPos);
                _stringBuffer.delete(0, lfPos+1);

                // A line holding only CR has length 1 and still reaches processMessage, where it
                // matches neither prefix.
                if(0 != message.length())
                {
                    processMessage(evt.getSource(), message);
                }
            }
        }
        catch(Exception ex)
        {
            // A failing line has already been removed from the buffer, and complete lines after it
            // are handled only when the next chunk arrives.
            LOG.error("error processing read bytes", ex);
        }
    }
    
    private void processMessage(Object source, String message)
    {
        TCPConnection connection = (TCPConnection)source;
        LOG.info(String.format("%s received: %s", connection.getConnectionInfo(), message));        

        if(message.startsWith("cp750.sys.mute "))
        {
            // Any reply whose last character, before a CR left by splitting on LF, is "1" counts as
            // muted; anything else counts as unmuted.
            boolean muted = message.trim().endsWith("1");
            LOG.info("is muted from cp750.sys: " + muted);

            super.setIsMuted(muted);
        }
        else if(message.startsWith("cp750.sys.fader "))
        {
            // The value after the last space is in tenths, so "cp750.sys.fader 45" sets 4.5; trim
            // drops the trailing CR, and a non-integer throws up to bytesReceived.
            int spacePos = message.lastIndexOf(" ");
            
            double mainVolume = Integer.parseInt(message.substring(spacePos+1).trim()) / 10.0;
            LOG.info("main volume from cp750.sys: " + mainVolume);

            super.setMainVolume(mainVolume);
        }
    }

    private void sendCommand(String command) throws IOException
    {
        // CRLF ends the command line; getBytes uses the platform default charset.
        _tcpConnection.send(String.format("%s\r\n", command).getBytes());
    } 
}
