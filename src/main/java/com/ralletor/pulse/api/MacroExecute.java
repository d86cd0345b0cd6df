package com.ralletor.pulse.api;

/**
 * Runs a macro stored in the projector, by name.
 */
public class MacroExecute extends JsonRpcCommand
{
	public MacroExecute( String macroName )
	{
		super( "macro.execute", "name", macroName );
	}
}
