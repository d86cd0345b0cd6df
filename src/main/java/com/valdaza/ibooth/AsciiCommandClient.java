/*
 * Reads text from one accepted socket on its own daemon thread and splits it into lines at each
 * line feed. processMessage() receives each line without its "\n" and only logs it. The server
 * passed to the constructor is not kept.
 */
package com.valdaza.ibooth;

import com.integpg.janoslib.logger.FileLog;
import com.integpg.janoslib.logger.LogOptions;
import com.integpg.janoslib.logger.Logger;
import com.integpg.janoslib.system.Application;

import java.io.IOException;
import java.net.Socket;

/**
 * This will receive and process ascii messages
 * 
 *
 */
class AsciiCommandClient implements Runnable
{
	private static final Logger LOG = FileLog.getHalfBackupLog( new LogOptions( 
			String.format( "/%s_AsciiCommandClient.log", Application.getAppName() ) ) );
	
	private final Socket _socket;
	private final StringBuffer _stringBuffer = new StringBuffer();

	private Thread _thread = null;

	public AsciiCommandClient( AsciiCommandServer asciiCommandServer, Socket socket )
	{
		_socket = socket;
	}
	
	public void start()
	{
		// Only the first call starts a thread; later calls do nothing.
		if ( null == _thread )
		{
			_thread = new Thread( this );
			_thread.setName( this.getClass().getName() );
			_thread.setDaemon( true );
			
			_thread.start();
		}
	}

	public void run()
	{
		byte[] buffer = new byte[ 1024 ];

		try
		{
			while ( null != _socket )
			{
				int bytesRead = _socket.getInputStream().read( buffer );

				if ( -1 == bytesRead )
				{
					throw new IOException();
				}

				try
				{
					String asciiData = new String( buffer, 0, bytesRead );

					_stringBuffer.append( asciiData );
					
					int lfPos = -1;
					
					// Example: a buffer holding "a\nbc" yields the message "a" and keeps "bc"
					// until a later read brings its line feed.
					while( -1 != ( lfPos = _stringBuffer.indexOf( "\n" ) ) )
					{
						String message = _stringBuffer.substring( 0, lfPos );
						
						_stringBuffer.delete( 0, lfPos + 1 );
						
						processMessage( message );						
					}
				} catch ( Exception ex )
				{
					LOG.error( "error processing read bytes", ex );
				}
			}
		} catch ( Exception ex )
		{
			// A read error or end of stream closes the socket and ends the thread.
			try
			{
				_socket.close();
			} catch ( IOException ex2 ) {};

			LOG.error( "error in run()", ex );
		}
	}
	
	private void processMessage( String message )
	{
		try
		{
			LOG.info( "command client received: " + message );
			
		} catch ( Exception ex )
		{
			LOG.error( "error processing read bytes", ex );
		}
	}
}
