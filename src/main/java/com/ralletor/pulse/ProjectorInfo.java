package com.ralletor.pulse;

import java.util.Json;

/**
 * What is known of the projector: its identity and the last value of each property it reported.
 */
public class ProjectorInfo
{
	private final Json _json = new Json();

	public void put( String key, Object value )
	{
		_json.put( key, value );
	}

	public void setState( String state )
	{
		_json.put( "system.state", state );
	}

	public void setName( String name )
	{
		_json.put( "system.name", name );
	}

	public void setSerialNumber( String serialNumber )
	{
		_json.put( "system.serialnumber", serialNumber );
	}

	public void setFirmwareVersion( String firmwareVersion )
	{
		_json.put( "system.firmwareversion", firmwareVersion );
	}

	public void setModelName( String modelName )
	{
		_json.put( "system.modelname", modelName );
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
