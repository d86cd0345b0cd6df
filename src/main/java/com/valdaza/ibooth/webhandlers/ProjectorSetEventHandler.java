/*
 * Sets the projector state named by Level on the configured projector connection; nothing happens
 * if no projector is configured.
 */
package com.valdaza.ibooth.webhandlers;

import com.valdaza.ibooth.Config;
import com.valdaza.ibooth.projector.ProjectorConnection;
import com.integ.janoslib.messagepump.MessagePumpAppMessageListener;
import com.integpg.janoslib.logger.AppLog;

import java.util.Json;

public class ProjectorSetEventHandler implements MessagePumpAppMessageListener
{
	@Override
	public void applicationMessageReceived(Json commandJson)
	{
		System.out.println("commandJson: " + commandJson);

		ProjectorConnection projectorConnection = Config.getProjectorConnection();

		if(null != projectorConnection)
		{
			try
			{
				String level = commandJson.getString("Level");

				if("media-block".equalsIgnoreCase(level))
				{
					projectorConnection.mediaBlock();
				}
				else if("event".equalsIgnoreCase(level))
				{
					projectorConnection.event();
				}
				else if("black-out".equalsIgnoreCase(level))
				{
					projectorConnection.blackOut();
				}
				else if("play".equalsIgnoreCase(level))
				{
					// play lifts the black-out by calling blackOut with false.
					projectorConnection.blackOut(false);
				}
				else
				{
					// Any other level, including an unrecognised one, is sent to the projector as
					// a macro name.
					projectorConnection.executeMacro(level);
				}
			}
			catch(Exception ex)
			{
				AppLog.error("error setting lighting level", ex);
			}
		}
	}
}
