/*
 * Controls the sound processor by sending fixed XML request strings over TCP and matching its XML
 * acknowledgements against regular expressions to update the mute flag and main volume in
 * SoundProcessorConnection. mute, unmute, up and down each send a set request followed by a get
 * request, so the cached state changes only when the acknowledgement to that get is matched in
 * processMessage. up and down build a relative gain change from a template by writing the step
 * into its F attribute and then the total length into its comment header. Each received chunk is
 * matched whole, with nothing buffered between events.
 */
package com.valdaza.ibooth.soundprocessor;

import com.valdaza.ibooth.Config;
import com.integ.janoslib.net.TCPConnection;
import com.integpg.janoslib.net.BytesReceivedEvent;
import com.integpg.janoslib.net.TcpConnectionListener;
import com.integpg.janoslib.utils.StringUtils;

import java.io.IOException;
import java.util.EventObject;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QSCDCP100SoundProcessor extends SoundProcessorConnection implements TcpConnectionListener
{
    /**
     * The O value here is the one that MUTED_RESPONSE_PATTERN expects in the acknowledgement;
     * MUTE_COMMAND and UNMUTE_COMMAND set that same O with B true or false.
     */
    private static final String IS_MUTED = "<?xml version=\"1.0\"?><!--0000104--><GET_S RT=\"C00\" ID=\"0\" L1PW=\"qsc\"><EGS O=\"0x001C0000\" M=\"0\"/></GET_S>";
    private static final String MUTE_COMMAND = "<?xml version=\"1.0\"?><!--0000113--><SET_S RT=\"C00\" ID=\"0\" L1PW=\"qsc\"><ESS O=\"0x001C0000\" M=\"0\" B=\"true\"/></SET_S>";
    private static final String UNMUTE_COMMAND = "<?xml version=\"1.0\"?><!--0000114--><SET_S RT=\"C00\" ID=\"0\" L1PW=\"qsc\"><ESS O=\"0x001C0000\" M=\"0\" B=\"false\"/></SET_S>";
    /**
     * Paired with VOLUME_RESPONSE_PATTERN through the same O value.
     */
    private static final String GET_MASTER_GAIN = "<?xml version=\"1.0\"?><!--0000104--><GET_S RT=\"C00\" ID=\"0\" L1PW=\"qsc\"><EGS O=\"0x001B0000\" M=\"0\"/></GET_S>";
    /**
     * A template only: F is empty and the header is seven zeros until up or down fill them in.
     */
    private static final String INCREMENT_MASTER_GAIN = "<?xml version=\"1.0\"?><!--0000000--><SET_S RT=\"C00\" ID=\"0\" L1PW=\"qsc\"><ESS O=\"0x00320000\" M=\"0\" F=\"\"/></SET_S>";

    /**
     * Group 1 captures the word in the B attribute of the acknowledgement.
     */
    private static final Pattern MUTED_RESPONSE_PATTERN = Pattern.compile("<GETACK_S RT\\=\\\"C00\\\" ID\\=\\\"0\\\"><EGS O\\=\\\"0x001C0000\\\" R\\=\\\"0\\\" M\\=\\\"0\\\" B\\=\\\"(\\w+)\\\"/></GETACK_S");
    /**
     * Group 1 captures the signed F number, such as -12.5.
     */
    private static final Pattern VOLUME_RESPONSE_PATTERN = Pattern.compile("<GETACK_S RT\\=\\\"C00\\\" ID\\=\\\"0\\\"><EGS O\\=\\\"0x001B0000\\\" R\\=\\\"0\\\" M\\=\\\"0\\\" F\\=\\\"(-?\\d*.\\d)\\\"/></GETACK_S>");

    private static final String NAME = "QSCDCP100";
    private static final int PORT = 4446;
    
    private final TCPConnection _tcpConnection = new TCPConnection(NAME);
    
    public QSCDCP100SoundProcessor()
    {
        try
        {
            LOG.info("Sound Processor is QSCDCP100");
            
            _tcpConnection.setLog(LOG);
            
            _tcpConnection.addConnectionListener(this);      
            _tcpConnection.connect();
        }
        catch(Throwable ex)
        {
            String connectionInfo = String.format("%s (%s:%d)", NAME, Config.getSoundProcessorIpAddress(), PORT);
            LOG.error("unable to connect to " + connectionInfo, ex);
        }
    }

    
    @Override
    public void mute()
    {
        try
        {
            // The query right after the set has the device report the new state, which
            // processMessage then caches.
            sendCommand(MUTE_COMMAND);
            sendIsMutedRequest();
        }
        catch(Throwable ex)
        {
            LOG.error("error turning up volume", ex);
        }         
    }

    @Override
    public void unmute()
    {
        try
        {
            sendCommand(UNMUTE_COMMAND);
            sendIsMutedRequest();
        }
        catch(Throwable ex)
        {
            LOG.error("error turning up volume", ex);
        }         
    }

    @Override
    public void up()
    {
        try
        {
            // The step is written with one decimal, so a step of 0.25 is sent as F="0.3".
            double stepSize = Config.getVolumeStepSize();    
            
            // the comment header carries the total message length
            String incrementMasterGain = StringUtils.replaceAll(INCREMENT_MASTER_GAIN, "F=\"\"", String.format("F=\"%.1f\"", stepSize));
            // The zero header is replaced by one of equal width (seven digits), so the length
            // measured before the swap equals the final message length.
            incrementMasterGain = StringUtils.replaceAll(incrementMasterGain, "<!--0000000-->", String.format("<!--%07d-->", incrementMasterGain.length()));

            LOG.info(String.format("volume up.  step %.1f", stepSize));
            sendCommand(incrementMasterGain);
            
            // Unmuting comes before the gain query, and unmute sends its own mute query.
            if(super.isMuted())
            {
                unmute();
            }            
            // Refreshes the cached volume, since the increment carries no absolute value.
            sendMainVolumeRequest();
        }
        catch(Throwable ex)
        {
            LOG.error("error turning up volume", ex);
        }         
    }

    @Override
    public void down()
    {
        try
        {
            // The format puts the minus sign before the step, so a step of 0.5 becomes F="-0.5".
            double stepSize = Config.getVolumeStepSize();
            
            // the comment header carries the total message length
            String incrementMasterGain = StringUtils.replaceAll(INCREMENT_MASTER_GAIN, "F=\"\"", String.format("F=\"-%.1f\"", stepSize));
            incrementMasterGain = StringUtils.replaceAll(incrementMasterGain, "<!--0000000-->", String.format("<!--%07d-->", incrementMasterGain.length()));

            LOG.info(String.format("volume down.  step -%.1f", stepSize));            
            sendCommand(incrementMasterGain);
            // Unlike up, down leaves mute as it is and only refreshes the cached volume.
            sendMainVolumeRequest();
        }
        catch(Throwable ex)
        {
            LOG.error("error turning down volume", ex);
        }   
    }    

    @Override
    public void sendIsMutedRequest() throws Throwable
    {
        try
        {
            // The acknowledgement is handled later in bytesReceived; initCause returns Throwable,
            // hence the declared Throwable.
            sendCommand(IS_MUTED);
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
            sendCommand(GET_MASTER_GAIN);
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
        // Config is read at each attempt, so the address configured at that moment is used.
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
            // The chunk is matched as is, so a reply is recognised only if it arrives whole within
            // one chunk.
            processMessage(evt.getSource(), asciiData);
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

        Matcher matcher = MUTED_RESPONSE_PATTERN.matcher(message);
        
        boolean found = matcher.find();
        // Both replies are looked for, since one chunk can hold the mute and the volume reply.
        if(found)
        {
            // Boolean.valueOf gives true only for "true", ignoring case; any other captured word
            // caches unmuted.
            boolean muted = Boolean.valueOf(matcher.group(1));            
            super.setIsMuted(muted);
        }

        matcher = VOLUME_RESPONSE_PATTERN.matcher(message);
        
        found = matcher.find();
        if(found)
        {
            // The gain is cached as the device reports it, for example -12.5, with no tenths
            // scaling.
            double volume = Double.valueOf(matcher.group(1));                        
            super.setMainVolume(volume);
        }
    }

    private void sendCommand(String command) throws IOException
    {
        try
        {
            // Sent as is, with no line terminator appended; any failure is rethrown as
            // IOException.
            _tcpConnection.send(String.format("%s", command).getBytes());
        }
        catch(Exception ex)
        {
            throw new IOException("Error sending to QSCDCP100");
        }
    } 
}
