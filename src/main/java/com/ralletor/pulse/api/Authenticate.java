package com.ralletor.pulse.api;

/**
 * Logs in to the projector. The result is true when the credentials are accepted.
 */
public class Authenticate extends JsonRpcCommand
{
	public Authenticate( String user, String password )
	{
		super( "authenticate", "username", user, "password", password );
	}
}
