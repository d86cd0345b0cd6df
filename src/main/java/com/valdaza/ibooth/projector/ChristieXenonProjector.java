/*
 * Sends parenthesized text commands to a projector over a plain TCP socket. connect() reads the
 * address from the registry and opens the socket. sendCommand connects whenever _socket is null
 * and fails with IOException if it is still null. After a write error it closes and clears the
 * socket, so the next call starts fresh. mediaBlock and event write a numbered channel command and
 * then open the shutter, blackOut only sets the shutter, and executeMacro sends the channel the
 * base class maps a phrase to.
 */
package com.valdaza.ibooth.projector;

import com.valdaza.ibooth.Config;
import com.integpg.janoslib.net.BytesReceivedEvent;
import com.integpg.janoslib.utils.HexUtils;
import com.integpg.janoslib.utils.RegistryUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class ChristieXenonProjector extends ProjectorConnection
{
    private static final String NAME = "Xenon";
    private static final int PORT = 5000;
    private String _ipAddress;
    private Socket _socket;
    private DataInputStream _dataInputStream;
    private DataOutputStream _dataOutputStream;

    private static final byte[] SHUTTER_CLOSE = "(SHU 1)".getBytes();
    private static final byte[] SHUTTER_OPEN  = "(SHU 0)".getBytes();
    private static final byte[] SHUTTER_READ  = "(SHU ?)".getBytes();

    public ChristieXenonProjector()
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

            // Connects immediately, and the streams are only opened once this succeeds.
            this._socket = new Socket( this._ipAddress, PORT );
            LOG.info( String.format( "connected to %s %s:%d on local port %d", _name, this._ipAddress, PORT, _socket.getLocalPort() ) );
            _dataInputStream = new DataInputStream( _socket.getInputStream() );
            _dataOutputStream = new DataOutputStream( _socket.getOutputStream() );

        }
        catch( Exception ex )
        {
            String connectionInfo = String.format( "%s (%s:%d)", _name, Config.getProjectorIpAddress(), PORT );
            LOG.error("unable to connect to " + connectionInfo, ex);
            // Any failure, including an unreachable host, leaves _socket null for the null checks
            // elsewhere.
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
        // Set to null even if close() failed, so the next command opens a new socket.
        _socket = null;
    }

    public void readLastMacro()
    {
        // If connect fails here, the command is skipped and nothing beyond connect's error is
        // logged.
        if(null == _socket)
            connect();

        if( null != _socket )
        {
            try
            {
                sendCommand( "(CHA?)".getBytes() );
            }
            catch( IOException ex )
            {
                LOG.error("error getting active channel", ex);
            }
        }
    }

    public void readShutter()
    {
        if(null == _socket)
            connect();

        if( null != _socket )
        {
            try
            {
                // Only the query is written; nothing is read back in this method.
                sendCommand( SHUTTER_READ );
            }
            catch( IOException ex )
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
            // Channel 1 is selected before the shutter opens; if that write throws, the shutter
            // command is not sent.
            sendCommand( "(CHA 1)".getBytes() );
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
            sendCommand( "(CHA 2)".getBytes() );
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
            // The mapped name is placed inside "(CHA ...)", e.g. a mapping to "2" sends "(CHA 2)",
            // the same command event() writes.
            sendCommand( ("(CHA " + getMacroName( macroName ) + ")").getBytes() );
        }
        catch( IOException ex )
        {
            LOG.error( new IOException("error executing macro", ex) );
        }
    }

    private void sendCommand(byte[] commandBytes) throws IOException
    {
        // A mode change can come before any read has connected.
        if( null == _socket )
            connect();
        if( null == _socket )
            throw new IOException( "not connected to " + _name );

        LOG.info( "sent: " + HexUtils.hexDump( commandBytes ) );
        try
        {
            _dataOutputStream.write(commandBytes);
            // Flushed so each command is sent as soon as it is written.
            _dataOutputStream.flush();
        }
        catch( IOException ex )
        {
            // A broken connection is dropped, so the next command or read connects again.
            disconnect();
            // Rethrown after the socket is dropped so the caller can log it.
            throw ex;
        }
    }
}
