/*
 * Controls the sound processor with CRLF-ended text commands and LF-ended replies, keeping the
 * mute flag and main volume in SoundProcessorConnection current from "sys.mute" and "sys.fader"
 * replies. up and down send a relative "ctrl.fader_delta" of the configured step in tenths and
 * never read the cached volume, which changes only when a "sys.fader" reply is parsed. The object
 * listens to its own connection: the connection gets its address in connectionAttempt and delivers
 * bytes to bytesReceived for line splitting.
 */
package com.valdaza.ibooth.soundprocessor;

import com.valdaza.ibooth.Config;
import com.integ.janoslib.net.TCPConnection;
import com.integpg.janoslib.net.BytesReceivedEvent;
import com.integpg.janoslib.net.TcpConnectionListener;

import java.io.IOException;
import java.util.EventObject;

public class DolbyCP950SoundProcessor extends SoundProcessorConnection implements TcpConnectionListener
{
    private static final String NAME = "DolbyCP850";
    private static final int PORT = 61408;
    
    private final TCPConnection _tcpConnection = new TCPConnection(NAME);
    /**
     * Carries the unfinished tail of received text from one bytesReceived call to the next.
     */
    private final StringBuffer _stringBuffer = new StringBuffer();
    
    public DolbyCP950SoundProcessor()
    {
        // Errors while connecting are logged, so the constructor never throws.
        try
        {
            LOG.info("Sound Processor is DolbyCP850");
            
            _tcpConnection.setLog(LOG);
            
            // The listener must be in place before connect so connectionAttempt can set the
            // address.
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
            // Only sends; the cached mute state follows later replies.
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
            double stepSize = Config.getVolumeStepSize();    

            LOG.info(String.format("volume up.  step %.1f", stepSize));
            // Casting truncates to whole tenths, so a step of 0.25 gives 2.5 and is sent as 2, and
            // any step below 0.1 sends 0.
            sendCommand(String.format("ctrl.fader_delta %d", (int)(stepSize * 10)));
            
            // Raising the volume clears mute when the cached flag says muted.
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
            double stepSize = Config.getVolumeStepSize();    

            LOG.info(String.format("volume down.  step -%.1f", stepSize));
            // The minus sign is part of the format, so a step of 0.5 sends "ctrl.fader_delta -5".
            sendCommand(String.format("ctrl.fader_delta -%d", (int)(stepSize * 10)));
            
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
            // The answer arrives later via bytesReceived; initCause returns Throwable, which the
            // method therefore declares.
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
        // The address is taken from Config at each attempt rather than fixed at construction.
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
            // Splits the buffer on LF, taking one line per pass and keeping any incomplete
            // remainder.
            while(-1 != (lfPos = _stringBuffer.indexOf("\n")))
            {
                String message = _stringBuffer.substring(0, lfPos);
                _stringBuffer.delete(0, lfPos+1);

                // A CR-only line is not empty and is passed on, where neither prefix matches.
                if(0 != message.length())
                {
                    processMessage(evt.getSource(), message);
                }
            }      
        }
        catch(Exception ex)
        {
            LOG.error("error processing read bytes", ex);
        }
    }
    
    private void processMessage(Object source, String message)
    {
        TCPConnection connection = (TCPConnection)source;
        LOG.info(String.format("%s received: %s", connection.getConnectionInfo(), message));        

        if(message.startsWith("sys.mute "))
        {
            int spacePos = message.lastIndexOf(" ");
            // Only a last word of exactly "1", once trimmed, counts as muted.
            boolean muted = "1".equals(message.substring(spacePos+1).trim());

            super.setIsMuted(muted);
        }
        else if(message.startsWith("sys.fader "))
        {
            int spacePos = message.lastIndexOf(" ");            
            // Replies are in tenths, so "sys.fader 55" caches 5.5.
            double mainVolume = Integer.parseInt(message.substring(spacePos+1).trim()) / 10.0;

            super.setMainVolume(mainVolume);
        }
    }

    private void sendCommand(String command) throws IOException
    {
        try
        {
            // Appends CRLF and wraps any send failure as IOException for the callers' handlers.
            _tcpConnection.send(String.format("%s\r\n", command).getBytes());
        }
        catch(Exception ex)
        {
            throw new IOException("Error sending to DolbyCP850");
        }
    } 
}
