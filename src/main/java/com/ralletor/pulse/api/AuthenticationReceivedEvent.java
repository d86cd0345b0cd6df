package com.ralletor.pulse.api;

import java.util.EventObject;

/**
 * Tells a listener that the projector answered an authentication request.
 */
public class AuthenticationReceivedEvent extends EventObject
{
	public AuthenticationReceivedEvent( Object source )
	{
		super( source );
	}
}
