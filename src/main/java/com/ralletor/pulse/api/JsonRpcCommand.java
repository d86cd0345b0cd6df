package com.ralletor.pulse.api;

import java.util.Json;

/**
 * A JSON-RPC 2.0 request. Every command gets its own id, which the reply carries back so that
 * PulseApiConnection can match the two.
 */
public abstract class JsonRpcCommand
{
	private static int _nextId = 1;

	private final Json _json = new Json();
	private final int _id;

	/**
	 * The params are given as name, value pairs: ( "property.get", "property", "system.name" ).
	 */
	protected JsonRpcCommand( String method, Object... namesAndValues )
	{
		synchronized( JsonRpcCommand.class )
		{
			_id = _nextId++;
		}

		_json.put( "jsonrpc", "2.0" );
		_json.put( "method", method );
		Json params = new Json();
		for ( int i = 0; i < namesAndValues.length; i += 2 )
		{
			params.put( (String)namesAndValues[ i ], namesAndValues[ i + 1 ] );
		}
		_json.put( "params", params );
		_json.put( "id", _id );
	}

	public int getId()
	{
		return _id;
	}

	public Json getJson()
	{
		return _json;
	}

	@Override
	public String toString()
	{
		return _json.toString();
	}
}
