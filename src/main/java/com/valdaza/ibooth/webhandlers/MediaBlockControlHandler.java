/*
 * Passes play, pause and rewind commands from a message to the configured media block connection,
 * ignoring them when there is none or the command is unrecognised.
 */
package com.valdaza.ibooth.webhandlers;

import com.valdaza.ibooth.Config;
import com.valdaza.ibooth.mediablock.MediaBlockConnection;
import com.integ.janoslib.messagepump.MessagePumpAppMessageListener;
import com.integpg.janoslib.logger.AppLog;

import java.util.Json;

public class MediaBlockControlHandler implements MessagePumpAppMessageListener
{
	@Override
	public void applicationMessageReceived(Json commandJson)
	{
		System.out.println("commandJson: " + commandJson);

		MediaBlockConnection mediaBlockConnection = Config.getMediaBlockConnection();

		if(null != mediaBlockConnection)
		{
			try
			{
				String command = commandJson.getString("Command");
				MediaBlockConnection.LOG.info("Media Block Control Handler: " + command);

				if("play".equalsIgnoreCase(command))
				{
					mediaBlockConnection.play();
				}
				else if("pause".equalsIgnoreCase(command))
				{
					mediaBlockConnection.pause();
				}
				else if("rewind".equalsIgnoreCase(command))
				{
					// Params must be an array whose first entry is a string of whole seconds, e.g.
					// ["30"] rewinds 30; any other shape throws and is logged below.
					Object[] params = (Object[])commandJson.get("Params");
					System.out.println("params: " + params);
					System.out.println("params.length: " + params.length);
					System.out.println("params[0]: " + params[0] + " is type " + params[0].getClass().getName());
					int seconds = Integer.valueOf((String)params[0]);
					mediaBlockConnection.rewind(seconds);
				}
			}
			catch(Exception ex)
			{
				AppLog.error("error executing media block control", ex);
			}
		}
	}
}
