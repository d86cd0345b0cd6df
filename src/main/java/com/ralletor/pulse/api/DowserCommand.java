package com.ralletor.pulse.api;

/**
 * Opens or closes the dowser by setting the shutter position, the property the projector reports
 * back as optics.shutter.position.
 */
public class DowserCommand extends JsonRpcCommand
{
	public DowserCommand( boolean open )
	{
		super( "property.set", "property", "optics.shutter.position", "value", open ? "Open" : "Closed" );
	}
}
