package com.valdaza.ibooth;

import com.integpg.janoslib.logger.AppLog;

import java.net.ServerSocket;
import java.net.Socket;

/**
 * Accepts ascii command clients on the AsciiCommandServerPort. Each accepted socket is handed to
 * its own AsciiCommandClient. It is made before Application.init, so the port is read from Config
 * only in run().
 */
class AsciiCommandServer implements Runnable
{
	private Thread _thread = null;

	public void start()
	{
		// Calling start() again does nothing once the thread exists.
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
		try
		{
			ServerSocket serverSocket = new ServerSocket( Config.getAsciiCommandServerPort() );
			AppLog.info( "ascii command server listening on port " + serverSocket.getLocalPort() );

			while ( true )
			{
				Socket socket = serverSocket.accept();
				new AsciiCommandClient( this, socket ).start();
			}
		} catch ( Exception ex )
		{
			AppLog.error( "error in ascii command server", ex );
		}
	}
}
