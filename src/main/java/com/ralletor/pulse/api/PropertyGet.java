package com.ralletor.pulse.api;

/**
 * Reads one property. The result holds its value.
 */
public class PropertyGet extends JsonRpcCommand
{
	public PropertyGet( String property )
	{
		super( "property.get", "property", property );
	}
}
