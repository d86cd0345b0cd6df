/*
 * Talks to a projector through a TCPConnection using binary frames. sendCommand wraps a leading 0
 * byte, a command code, optional data and a checksum between START_BYTE and STOP_BYTE.
 * bytesReceived reassembles incoming frames between the same markers and hands each to
 * processMessage. processMessage acts only on replies matching READ_MACRO, updating _showType and
 * reporting status when the macro name changes. Macro names are sent as null-terminated text after
 * WRITE_MACRO.
 */
package com.valdaza.ibooth.projector;

import com.valdaza.ibooth.IBoothMain;
import com.integ.janoslib.net.TCPConnection;
import com.integpg.janoslib.net.BytesReceivedEvent;
import com.integpg.janoslib.utils.HexUtils;
import com.integpg.system.ArrayUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DP4KBLPProjector extends ProjectorConnection
{
    private static final String NAME = "DP4K-BLP";
    private static final int PORT = 43728;
    /**
     * As Java bytes these are 0xFE and 0xFF, so they compare directly against received byte
     * values.
     */
    private static final int START_BYTE = -2;
    private static final int STOP_BYTE = -1;

    private static final byte[] READ_MACRO = new byte[]{ (byte)0xE8, 0x01 };
    private static final byte[] WRITE_MACRO = new byte[]{ (byte)0xE8, (byte)0x81 };

    private static final byte[] SHUTTER_CLOSE = new byte[]{ 0x23, 0x42, 0x00 }; // close shutter, black out image
    private static final byte[] SHUTTER_OPEN = new byte[]{ 0x22, 0x42, 0x00 };
    private static final byte[] SHUTTER_READ = new byte[]{ 0x21, 0x42 }; // read shutter state

    private final TCPConnection _tcpConnection = new TCPConnection( "DP4K-BLP Projector" );
    /**
     * Outgoing frame buffer, reused by every sendCommand call under its lock.
     */
    private final ByteArrayOutputStream _byteArrayOutputStream = new ByteArrayOutputStream();
    /**
     * Holds the bytes received since the last START_BYTE. It is kept between bytesReceived calls,
     * so a frame split across reads is joined.
     */
    private final ByteArrayOutputStream _incommingByteArrayOutputStream = new ByteArrayOutputStream();

    public DP4KBLPProjector()
    {
        super( NAME, PORT );
        _tcpConnection.setLog(LOG);
        // Lets this object receive the connection's bytesReceived events.
        _tcpConnection.addConnectionListener(this);
    }

    @Override
    public void disconnect()
    {
        _tcpConnection.close(true);
    }

    @Override
    public void readLastMacro() throws IOException
    {
        try
        {
            // No data bytes, so the frame is just the 0 byte, READ_MACRO and the checksum. A reply
            // is handled later in processMessage.
            sendCommand( READ_MACRO, null );
        }
        catch( IOException ex )
        {
            // Wrapped with the projector name and rethrown, whereas the mode methods only log.
            throw new IOException( _name + " error reading last macro", ex);
        }
    }

    @Override
    public void readShutter() throws IOException
    {
        try
        {
            sendCommand( SHUTTER_READ, null );
        }
        catch( IOException ex )
        {
            throw new IOException("error reading shutter", ex);
        }
    }

    @Override
    public void mediaBlock()
    {
        LOG.info("set projector mode: media-block");

        try
        {
            // Names are sent null-terminated, the same form processMessage expects in replies.
            sendCommand( WRITE_MACRO, "MEDIA_PLAYER_SCOPE\0".getBytes() );
            sendCommand( SHUTTER_OPEN, null );
        }
        catch( IOException ex )
        {
            LOG.error( new IOException("error setting media block state", ex) );
        }
    }

    @Override
    public void event()
    {
        LOG.info("set projector mode: event");

        try
        {
            sendCommand( WRITE_MACRO, "HDMI_A\0".getBytes() );
            sendCommand( SHUTTER_OPEN, null );
        }
        catch( IOException ex )
        {
            LOG.error( new IOException("error setting event state", ex) );
        }
    }

    @Override
    public void blackOut(boolean blackOutEnabled)
    {
        LOG.info("set projector mode: black out");

        try
        {
            if( blackOutEnabled )
            {
                sendCommand(SHUTTER_CLOSE, null);
            }
            else
            {
                sendCommand(SHUTTER_OPEN, null);
            }

        }
        catch( IOException ex )
        {
            LOG.error( new IOException("error setting blackout state", ex) );
        }
    }

    @Override
    public void bytesReceived(BytesReceivedEvent evt)
    {
        try
        {
            LOG.info( String.format("--> %d recv bytes: %s", evt.getLength(), HexUtils.hexDump( evt.getBytes(), evt.getOffset(), evt.getLength() ) ) );

            for( int i=evt.getOffset(); i<evt.getOffset() + evt.getLength(); i++ )
            {
                if( START_BYTE == evt.getBytes()[i] )
                {
                    // A START_BYTE discards any partial frame, so stray bytes before it are
                    // dropped.
                    _incommingByteArrayOutputStream.reset();
                }
                else if( STOP_BYTE == evt.getBytes()[i] )
                {
                    // The buffer is not cleared here; it keeps its contents until the next
                    // START_BYTE.
                    byte[] messageBytes = _incommingByteArrayOutputStream.toByteArray();
                    processMessage( evt.getSource(), messageBytes );
                }
                else
                {
                    _incommingByteArrayOutputStream.write( evt.getBytes()[i] );
                }
            }
        }
        catch( Exception ex )
        {
            LOG.error("error processing read bytes", ex );
        }
    }

    @Override
    public void executeMacro(String macroName)
    {
        LOG.info("execute projector macro: " + macroName);

        try
        {
            sendCommand( WRITE_MACRO, (getMacroName( macroName ) + "\0").getBytes() );
        }
        catch( IOException ex )
        {
            LOG.error( new IOException("error executing macro", ex) );
        }
    }

    private void processMessage( Object source, byte[] messageBytes )
    {
        TCPConnection connection = (TCPConnection)source;
        LOG.info( String.format("%s received: %s", connection.getConnectionInfo(), HexUtils.bytesToHex( messageBytes ) ) );

        // Compares bytes 1 and 2 with READ_MACRO, skipping byte 0; any other message is only
        // logged.
        if( ArrayUtils.arrayComp( messageBytes, 1, READ_MACRO, 0, 2 ) )
        {
            LOG.info("last macro");

            int nullTermination = 3;
            // Stops one past the first zero at or after index 3. For 00 E8 01 'A' 'B' 00 it gives
            // 6, so the name length is 6-4 = 2 ("AB"). With no zero, the last byte is left out of
            // the name.
            while( messageBytes.length > nullTermination && 0 != messageBytes[nullTermination++] ) { }

            LOG.info("nullTermination: " + nullTermination);

            String lastMacro = new String( messageBytes, 3, nullTermination-4 );
            LOG.info( "lastMacro: " + lastMacro);

            // Status is reported only when the name actually changes.
            if( !_showType.equals( lastMacro ) )
            {
                _showType = lastMacro;
                IBoothMain.getInstance().reportStatus();
            }
        }
    }

    @Override
    public void connect()
    {
    }

    public synchronized void sendCommand( byte[] commandBytes, byte[] dataBytes ) throws IOException
    {
        // Synchronized: the poll thread and the commands share the frame buffer.
        _byteArrayOutputStream.reset();
        // The leading 0 byte is part of the checksummed body.
        _byteArrayOutputStream.write( 0 );
        _byteArrayOutputStream.write( commandBytes );
        if(null != dataBytes)
        {
            _byteArrayOutputStream.write( dataBytes );
        }

        byte[] bytes = _byteArrayOutputStream.toByteArray();
        // The checksum covers the 0 byte, command and data but not the start and stop bytes. For
        // READ_MACRO the sum is 0 + (-24) + 1 = -23, written as its low byte 0xE9, so the frame is
        // FE 00 E8 01 E9 FF.
        int checksum = getChecksum( bytes );
        _byteArrayOutputStream.write( checksum );

        bytes = _byteArrayOutputStream.toByteArray();
        // The finished body is copied out, then the buffer is refilled as START_BYTE, body,
        // STOP_BYTE.
        _byteArrayOutputStream.reset();
        _byteArrayOutputStream.write( START_BYTE );
        _byteArrayOutputStream.write( bytes );
        _byteArrayOutputStream.write( STOP_BYTE );

        _tcpConnection.send( _byteArrayOutputStream.toByteArray() );
        LOG.info( String.format("<-- %s sent bytes: %s\\n", _name, HexUtils.bytesToHex(_byteArrayOutputStream.toByteArray() ) ) );
    }

    private int getChecksum( byte[] bytes )
    {
        int checksum = 0;

        for (int i = 0; i < bytes.length; i++)
        {
            // Bytes add as signed values, so the sum and its %256 can be negative. write(int)
            // keeps only the low 8 bits, which equals the unsigned sum mod 256.
            checksum += bytes[i];
        }

        checksum = checksum %256;
        return(checksum);
    }
}
