/*
 * Keeps the registered connection listeners and passes four kinds of event to them: a connection
 * attempt, an established connection, a closed connection and received bytes. Each notify method
 * first takes a copy of the list, then calls the matching listener method on each entry.
 */
package com.ralletor.pulse.api;

import com.integpg.janoslib.net.BytesReceivedEvent;

import java.util.EventObject;
import java.util.Vector;

/**
 * Hands each connection event to every registered listener, on the calling thread, in the order
 * the listeners were added.
 */
public class ConnectionListenerNotifier
{
	private final Vector<PulseApiConnectionListener> _listeners = new Vector<PulseApiConnectionListener>();

	/**
	 * There is no duplicate check, so a listener added twice is called twice per event.
	 */
	public void addConnectionListener( PulseApiConnectionListener listener )
	{
		_listeners.add( listener );
	}

	private PulseApiConnectionListener[] getListeners()
	{
		// The copy means a listener added during a notification is not called for the event in
		// progress.
		return _listeners.toArray( new PulseApiConnectionListener[ 0 ] );
	}

	public void notifyConnectionAttempt( EventObject evt )
	{
		for ( PulseApiConnectionListener listener : getListeners() )
		{
			// An exception from one listener leaves the loop, so the listeners after it miss that
			// event.
			listener.connectionAttempt( evt );
		}
	}

	public void notifyConnectionEstablished( EventObject evt )
	{
		for ( PulseApiConnectionListener listener : getListeners() )
		{
			listener.connectionEstablished( evt );
		}
	}

	public void notifyConnectionClosed( EventObject evt )
	{
		for ( PulseApiConnectionListener listener : getListeners() )
		{
			listener.connectionClosed( evt );
		}
	}

	public void notifyBytesReceived( BytesReceivedEvent evt )
	{
		for ( PulseApiConnectionListener listener : getListeners() )
		{
			listener.bytesReceived( evt );
		}
	}
}
