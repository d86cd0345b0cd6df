/*
 * Maps the Level of a sound message onto the configured sound processor: mute, up, down or
 * un-mute, compared case-insensitively. Other levels are ignored, as is every message when no
 * sound processor is configured.
 */
package com.valdaza.ibooth.webhandlers;

import com.valdaza.ibooth.Config;
import com.valdaza.ibooth.soundprocessor.SoundProcessorConnection;
import com.integ.janoslib.messagepump.MessagePumpAppMessageListener;
import com.integpg.janoslib.logger.AppLog;

import java.util.Json;

public class SoundSetEventHandler implements MessagePumpAppMessageListener
{
	@Override
	public void applicationMessageReceived(Json commandJson)
	{
		System.out.println("commandJson: " + commandJson);

		SoundProcessorConnection soundProcessorConnection = Config.getSoundProcessorConnection();

		if(null != soundProcessorConnection)
		{
			try
			{
				String level = commandJson.getString("Level");

				if("mute".equalsIgnoreCase(level))
				{
					soundProcessorConnection.mute();
				}
				else if("up".equalsIgnoreCase(level))
				{
					// In the QSC DPM driver, up and down also unmute when the cached state is
					// muted.
					soundProcessorConnection.up();
				}
				else if("down".equalsIgnoreCase(level))
				{
					soundProcessorConnection.down();
				}
				else if("un-mute".equalsIgnoreCase(level))
				{
					soundProcessorConnection.unmute();
				}
			}
			catch(Exception ex)
			{
				AppLog.error("error setting lighting level", ex);
			}
		}
	}
}
