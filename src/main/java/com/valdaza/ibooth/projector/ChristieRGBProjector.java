/*
 * Controls a projector over a plain TCP socket by writing parenthesized text commands such as
 * "(CHA HDMI_A)" and "(SHU 0)". connect() reads the address from the registry and opens the
 * socket. Every command goes through sendCommand, which connects on demand and drops the socket
 * after a write error so the next call reconnects. mediaBlock and event select a channel and then
 * open the shutter, blackOut only moves the shutter, and executeMacro selects the channel the base
 * class maps a phrase to.
 */
package com.valdaza.ibooth.projector;

import com.valdaza.ibooth.Config;
import com.integpg.janoslib.net.BytesReceivedEvent;
import com.integpg.janoslib.utils.HexUtils;
import com.integpg.janoslib.utils.RegistryUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class ChristieRGBProjector extends ProjectorConnection
{
    private static final String NAME = "ChristieRGB";
    private static final int PORT = 5000;
    private String _ipAddress;
    private Socket _socket;
    private DataInputStream _dataInputStream;
    private DataOutputStream _dataOutputStream;
    private ByteArrayOutputStream _byteArrayOutputStream = new ByteArrayOutputStream();

    private static final byte[] SHUTTER_CLOSE = "(SHU 1)".getBytes();
    private static final byte[] SHUTTER_OPEN = "(SHU 0)".getBytes();
    private static final byte[] SHUTTER_READ = "(SHU ?)".getBytes();

    public ChristieRGBProjector()
    {
        super(NAME, PORT);
    }

    public void connect()
    {
        try
        {
            this._ipAddress = RegistryUtils.getRegistryKey( "AppData/ibooth/ProjectorIpAddress", "0.0.0.0" );
            if( "0.0.0.0".equals( this._ipAddress ) )
            {
                return;
            }

            // The Socket constructor connects at once; the streams are built only after it
            // succeeds.
            this._socket = new Socket( this._ipAddress, PORT );
            LOG.info( String.format( "connected to %s %s:%d on local port %d", _name, this._ipAddress, PORT, _socket.getLocalPort() ) );
            _dataInputStream = new DataInputStream( _socket.getInputStream() );
            _dataOutputStream = new DataOutputStream( _socket.getOutputStream() );

            _byteArrayOutputStream = new ByteArrayOutputStream();
        }
        catch (Exception ex)
        {
            String connectionInfo = String.format( "%s (%s:%d)", _name, Config.getProjectorIpAddress(), PORT );
            LOG.error("unable to connect to " + connectionInfo, ex);
            // Any failure leaves _socket null, the only "not connected" signal the other methods
            // check.
            _socket = null;
        }
    }

    public void disconnect()
    {
        // The next command or read connects again.
        try
        {
            if( null != _socket )
                _socket.close();
        }
        catch( IOException ex )
        {
            LOG.error("error closing " + _name, ex);
        }
        // Cleared even when close() threw, so a closed or broken socket is never written to again.
        _socket = null;
    }

    public void readLastMacro()
    {
        // sendCommand connects only while _socket is still null, so this connect is not repeated
        // there. If it fails, nothing is sent and only connect's own error is logged.
        if( null == _socket )
            connect();

        if( null != _socket )
        {
            try
            {
                // Only the query is written; no reply is read from _dataInputStream here.
                sendCommand( "(CHA?)".getBytes() );
            }
            catch (IOException ex)
            {
                LOG.error("error getting active channel", ex);
            }
        }
    }

    public void readShutter()
    {
        if( null == _socket )
            connect();

        if( null != _socket )
        {
            try
            {
                sendCommand( "(SHU?)".getBytes() );
            }
            catch (IOException ex)
            {
                LOG.error("error getting active channel", ex);
            }
        }
    }

    @Override
    public void mediaBlock()
    {
        LOG.info("set projector mode: media-block");

        try
        {
            // Channel first, then shutter; if the channel command throws, the shutter is not
            // opened.
            sendCommand( "(CHA MEDIA_PLAYER_SCOPE)".getBytes() );
            sendCommand( SHUTTER_OPEN );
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
            sendCommand( "(CHA HDMI_A)".getBytes() );
            sendCommand( SHUTTER_OPEN );
        }
        catch( IOException ex )
        {
            LOG.error( new IOException("error setting media block state", ex) );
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
                sendCommand(SHUTTER_CLOSE);
            }
            else
            {
                sendCommand(SHUTTER_OPEN);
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
        LOG.info( "received: " + HexUtils.hexDump( evt.getBytes() ) );
    }

    @Override
    public void executeMacro(String macroName)
    {
        LOG.info("execute projector macro: " + macroName);

        try
        {
            // The base class maps the phrase to a channel name, e.g. a mapping to "HDMI_A" sends
            // "(CHA HDMI_A)".
            sendCommand( ("(CHA " + getMacroName( macroName ) + ")").getBytes() );
        }
        catch( IOException ex )
        {
            LOG.error( new IOException("error executing macro", ex) );
        }
    }

    private void sendCommand( byte[] commandBytes ) throws IOException
    {
        // A mode change can come before any read has connected.
        if( null == _socket )
            connect();
        if( null == _socket )
            throw new IOException( "not connected to " + _name );

        LOG.info( "sent: " + HexUtils.hexDump( commandBytes ) );
        try
        {
            _dataOutputStream.write( commandBytes );
            // Flushed so the command leaves at once instead of waiting in the stream.
            _dataOutputStream.flush();
        }
        catch( IOException ex )
        {
            // A broken connection is dropped, so the next command or read connects again.
            disconnect();
            // Rethrown after the socket is dropped, so the caller still logs the failure.
            throw ex;
        }
    }
}
