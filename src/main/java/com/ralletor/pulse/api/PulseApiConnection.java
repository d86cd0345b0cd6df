/*
 * Keeps one TCP connection to a fixed port, writes JSON-RPC commands to it as text and feeds every
 * received chunk into a JsonStream. A daemon processor thread, started in the constructor, pulls
 * complete JSON objects from that stream, hands a reply to the request() call waiting on its id,
 * and forwards every parsed object to the connection listeners. connect() opens the socket and
 * starts run() as the reader thread, send() connects on demand, and close() clears _client, which
 * ends the reader loop. The four id-keyed tables are shared between callers of send() and
 * request() and the processor thread.
 */
package com.ralletor.pulse.api;

import com.ralletor.pulse.json.JsonStream;
import com.integpg.janoslib.logger.FileLog;
import com.integpg.janoslib.logger.LogOptions;
import com.integpg.janoslib.logger.Logger;
import com.integpg.janoslib.net.BytesReceivedEvent;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Json;

public class PulseApiConnection implements Runnable
{
	/**
	 * Traffic goes to the protocol log; exceptions go to the separate error log.
	 */
	private static final Logger LOG = FileLog.getHalfBackupLog( new LogOptions( "/barco_pulseApi_protocol.log" ) );
	private static final Logger ERROR_LOG = FileLog.getHalfBackupLog( new LogOptions( "/barco_pulseApi_error.log" ) );

	private static final int PORT = 43731;

	private Socket _client = null;
	private String _host = null;
	/**
	 * setHost() sets this to host:port, and a successful connect() replaces it with the remote and
	 * local ports; getConnectionInfo() returns it.
	 */
	private String _connectionInfomationString = null;

	/**
	 * _baosOut is also the lock in send(), so two senders cannot write their bytes to the socket
	 * interleaved.
	 */
	private final ByteArrayOutputStream _baosOut = new ByteArrayOutputStream();
	private final DataOutputStream _dataOut = new DataOutputStream( _baosOut );

	/**
	 * Replaced on each connect(); only run() reads from it.
	 */
	private DataInputStream _dataIn = null;

	private Thread _thread = null;

	private final ConnectionListenerNotifier _connectionListenerNotifier = new ConnectionListenerNotifier();
	private final JsonStream _jsonStream = new JsonStream();

	/**
	 * These four tables are keyed by command id. The processor thread removes an id's entries
	 * when the reply with that id arrives, and request() removes what is left of its own.
	 */
	private final Hashtable<Integer, JsonRpcCommand> _commandsSentById = new Hashtable< Integer, JsonRpcCommand >();
	private Hashtable<Integer,Json> _responsesById = new Hashtable<Integer,Json>();
	private Hashtable<Integer,Object> _responseLocksById = new Hashtable<Integer,Object>();
	private Hashtable<Integer,Long> _requestTimeById = new Hashtable<Integer,Long>();

	public PulseApiConnection()
	{
		// getNextJson() blocks while the buffer is empty and returns null while the text holds no
		// complete object, so a null simply sends the loop round again.
		Thread processorThread = new Thread( new Runnable()
		{
			public void run()
			{
				while( true )
				{
					try
					{
						Json json = _jsonStream.getNextJson();

						if ( null != json )
						{
							// Only objects with an "id" are matched to a waiting request; all
							// parsed objects still reach the listeners below.
							if ( json.containsKey( "id" ) )
							{
								int id = json.getInt( "id" );

								LOG.info( String.format( "received command for %d", id ) );
								
								Object responseLock = null;

								// The reply is stored only when request() registered a lock and
								// the id is still in _commandsSentById. Once request() has timed
								// out and removed its entries, a late reply is passed to listeners
								// but not stored.
								if ( _responseLocksById.containsKey( id ) )
								{
									responseLock = _responseLocksById.remove( id );
								}

								if ( _requestTimeById.containsKey( id ) )
								{
									long requestTime = _requestTimeById.remove( id );
									
									// Example: a request sent at 1000 ms and answered at 3500 ms
									// gives elapsed 2500 and logs "returned in 2.50 seconds".
									long elapsed = System.currentTimeMillis() - requestTime;
									
									LOG.info( String.format( "request %d returned in %.2f seconds", id, elapsed / 1000.0d ) );
								}

								
								if ( null != responseLock )
								{
									synchronized( responseLock )
									{
										if ( _commandsSentById.containsKey( id ) )
										{
											_commandsSentById.remove( id );

											_responsesById.put( id, json );
											
											// Wakes the request() call blocked in wait() on this
											// same lock object.
											responseLock.notifyAll();
										}
									}
								}
								
							}
							
							// Each object goes out on its own thread, so a slow listener cannot
							// stall this loop, but the order in which listeners see objects is not
							// fixed.
							new Thread( new Runnable()
							{
								public void run()
								{
									String jsonString = json.toString();
									_connectionListenerNotifier.notifyBytesReceived( 
											new BytesReceivedEvent( PulseApiConnection.this, jsonString.getBytes(), 0, jsonString.length() ) );
								}
							} ).start();
						}
					} catch ( Exception ex )
					{
						ERROR_LOG.error( ex );
					}
				}
			}
		} );

		processorThread.setName( PulseApiConnection.class.getName() + "-processor" );
		// As a daemon, this endless loop does not keep the JVM running.
		processorThread.setDaemon( true );
		processorThread.start();

	}

	/**
	 * Only records the host and returns this for chaining; an open socket is left as it is.
	 */
	public PulseApiConnection setHost( String host )
	{
		_host = host;

		_connectionInfomationString = String.format( "%s:%d", _host, PORT );

		return this;
	}

	public String getConnectionInfo()
	{
		return _connectionInfomationString;
	}
	
	public void addConnectionListener( PulseApiConnectionListener listener )
	{
		_connectionListenerNotifier.addConnectionListener( listener );
	}

	/**
	 * Synchronized, so connection attempts run one at a time.
	 */
	public synchronized void connect() throws IOException
	{
		try
		{
			_connectionListenerNotifier.notifyConnectionAttempt( 
					new EventObject( PulseApiConnection.this ) );
			
			if ( "0.0.0.0".equals( _host ) )
			{
				return;
			}
			
			LOG.info( String.format( "connect to %s:%d", _host, PORT ) );
			_client = new Socket( _host, PORT );

			_connectionInfomationString = String.format( "%s:%d using local %d", _host, _client.getPort(), _client.getLocalPort() );

			LOG.info( String.format( "connected to %s", _connectionInfomationString ) );

			// The input stream is set before the reader thread starts, because run() reads from it
			// straight away.
			_dataIn = new DataInputStream( _client.getInputStream() );

			_thread = new Thread( this );
			_thread.setName( getClass().getName() );
			_thread.setDaemon( true );
			_thread.start();
			
			_connectionListenerNotifier.notifyConnectionEstablished( 
					new EventObject( PulseApiConnection.this ) );
		} catch ( Exception ex )
		{
			// Any failure closes whatever was opened (listeners get a closed event if a socket
			// existed) and is rethrown as an IOException naming host and port.
			close();

			String connectionInfo = String.format( "unable to connect to (%s:%d)", _host, PORT );

			throw new IOException( connectionInfo, ex );
		}

	}

	public void close()
	{
		close( false );
	}

	public void close( boolean graceful )
	{
		try
		{
			// Listeners get a closed event only if a socket existed and the close is not graceful:
			// a graceful close is the program's own, not a lost connection to reconnect. _client
			// is cleared even when close() throws, which also ends the run() loop.
			if ( null != _client )
			{
				LOG.info( String.format( "closing connection to %s", _connectionInfomationString ) );
				_client.close();
				
				if ( !graceful )
				{
					_connectionListenerNotifier.notifyConnectionClosed( 
							new EventObject( PulseApiConnection.this ) );
				}
			}
		} catch ( IOException ex )
		{
			ERROR_LOG.error( "error closing socket", ex );
		} finally
		{
			_client = null;
		}

	}

	/**
	 * Reads up to 1024 bytes at a time and appends them to _jsonStream as text. The processor
	 * thread does the parsing. End of stream (-1) is turned into an exception so it takes the same
	 * close path as a read error.
	 */
	public void run()
	{
		byte[] buffer = new byte[ 1024 ];

		try
		{
			while ( null != _client )
			{
				int bytesRead = _dataIn.read( buffer );

				if ( -1 == bytesRead )
				{
					throw new IOException();
				}

				try
				{
					String asciiData = new String( buffer, 0, bytesRead );

					_jsonStream.append( asciiData );
				} catch ( Exception ex )
				{
					// A failure on one chunk is logged and reading goes on.
					LOG.error( "error processing read bytes", ex );
				}
			}
		} catch ( Exception ex )
		{
			// Non-graceful close, so listeners get a closed event.
			close();

			ERROR_LOG.error( "error in run()", ex );
		}
	}

	public void send( JsonRpcCommand jsonRpcCommand )
	{
		System.out.println("pulseApiSend: " + jsonRpcCommand.toString());
		
		String jsonString = jsonRpcCommand.toString();

		try
		{
			if ( null == _client )
			{
				connect();
			}

			if ( null == _client ) { return; }

			// The id is recorded before writing so that a reply arriving quickly still finds its
			// entries.
			_commandsSentById.put( jsonRpcCommand.getId(), jsonRpcCommand );
			_requestTimeById.put( jsonRpcCommand.getId(), System.currentTimeMillis() );

			synchronized( _baosOut )
			{
				// The buffer is reset for every command, so the socket receives exactly this
				// command's bytes in one write.
				_baosOut.reset();
				
				_dataOut.write( jsonString.getBytes() );
	
				// write the json command to the socket
				byte[] outBytes = _baosOut.toByteArray();
	
				_client.getOutputStream().write( outBytes );
				_client.getOutputStream().flush();
			}

		} catch ( Exception ex )
		{
			ERROR_LOG.error( String.format( "error sending: %s", jsonString ), ex );
			
			// A failed write closes the connection with a closed event, and the next send()
			// reconnects.
			close( false );
		}

	}
	
	/**
	 * Sends the command and blocks for the reply with the same id. For example, with no reply
	 * within 5000 ms, every entry for the id is removed and null is returned.
	 */
	public Json request( JsonRpcCommand jsonRpcCommand )
	{
		// The lock is registered before sending so the processor thread can find it. The wait is
		// capped at 5000 ms, and skipped when the reply came while send() ran.
		Object responseLock = new Object();
		
		_responseLocksById.put( jsonRpcCommand.getId(), responseLock );
		
		send( jsonRpcCommand );
		
		synchronized( responseLock )
		{
			try
			{
				// The processor stores replies only while holding this lock, so a reply that came
				// before this block is seen here, and one that comes later arrives through
				// notifyAll() during the wait.
				if ( !_responsesById.containsKey( jsonRpcCommand.getId() ) )
				{
					responseLock.wait( 5000 );
				}
			} catch ( InterruptedException ex )
			{
				// An interrupt ends the wait early and is logged. Whatever reply is stored by then
				// is still returned.
				ERROR_LOG.error( 
						String.format( "error blocking on sending %s", jsonRpcCommand.getJson().toString() ), ex );
			}
			
			// Only this request's own reply is returned, null when none came in time.
			_responseLocksById.remove( jsonRpcCommand.getId() );
			_commandsSentById.remove( jsonRpcCommand.getId() );
			_requestTimeById.remove( jsonRpcCommand.getId() );
			return _responsesById.remove( jsonRpcCommand.getId() );
		}
	}
}
