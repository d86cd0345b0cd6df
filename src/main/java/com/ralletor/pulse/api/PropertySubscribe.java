package com.ralletor.pulse.api;

/**
 * Asks the projector to send a property.changed notification whenever one of the properties
 * changes.
 */
public class PropertySubscribe extends JsonRpcCommand
{
	public PropertySubscribe( String[] properties )
	{
		super( "property.subscribe", "property", properties );
	}
}
