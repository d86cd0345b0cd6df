package com.ralletor.pulse.api;

import com.integpg.janoslib.net.TcpConnectionListener;

/**
 * Receives the connection events of a PulseApiConnection: those of a TCP connection, each with the
 * PulseApiConnection as source, and the authentication result.
 */
public interface PulseApiConnectionListener extends TcpConnectionListener
{
	public void authenticationReceived( AuthenticationReceivedEvent evt );
}
