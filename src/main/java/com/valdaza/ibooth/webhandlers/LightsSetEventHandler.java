/*
 * Switches lighting outputs for a named level through the JANOS output calls. The lighting group
 * is four consecutive outputs from the configured start channel plus an optional cleaning output;
 * each message rebuilds that mask into a field before controlOutput uses it.
 */
package com.valdaza.ibooth.webhandlers;

import com.valdaza.ibooth.Config;
import com.integ.janoslib.messagepump.MessagePumpAppMessageListener;
import com.integpg.janoslib.logger.AppLog;
import com.integpg.system.JANOS;

import java.io.IOException;
import java.util.Json;

public class LightsSetEventHandler implements MessagePumpAppMessageListener
{
	private int _lightingMask;

	@Override
	public void applicationMessageReceived(Json commandJson)
	{
		System.out.println("commandJson: " + commandJson);

		try
		{
			String level = commandJson.getString("Level");
			int lightingStartChannel = Config.getLightingStartChannel() - 1;

			// With a start channel of 5 this gives 4, and 0xf << 4 = 0xF0 covers outputs 5 to 8.
			_lightingMask = 0xf << lightingStartChannel;

			int cleaningLightOutput = Config.getCleaningLightChannel();
			// -1 means no cleaning output; otherwise channel 9, for example, adds 1 << 8.
			if(-1 != cleaningLightOutput)
				_lightingMask |= 1 << (cleaningLightOutput - 1);

			if("walk-in".equalsIgnoreCase(level))
				setLightLevelMask(1);

			else if("trailer".equalsIgnoreCase(level))
				setLightLevelMask(2);

			else if("feature".equalsIgnoreCase(level))
				setLightLevelMask(3);

			else if("cleaning".equalsIgnoreCase(level) && -1 != cleaningLightOutput)
			{
				int cleaningLightPulseDuration = Config.getCleaningLightPulseDuration();
				this.controlOutput(1 << (cleaningLightOutput - 1), cleaningLightPulseDuration);
			}
		}
		catch (Exception ex)
		{
			AppLog.error("error setting lighting level", ex);
		}
	}

	private void setLightLevelMask(int level) throws IOException
	{
		int lightingStartChannel = Config.getLightingStartChannel() - 1;
		int pulseDuration = Config.getLightingPulseDuration();

		// Levels 1 to 3 pick the first to third output of the group: feature with start channel 5
		// gives 1 << 6, output 7.
		this.controlOutput(1 << (level - 1 + lightingStartChannel), pulseDuration);
	}

	private void controlOutput(int channelStates, int pulseDuration) throws IOException
	{
		// A nonzero duration first writes all-zero states across the mask, then pulses the
		// selected bits; zero writes the selected bits as steady states over the mask.
		if(0 != pulseDuration)
		{
			JANOS.setOutputStates(0, _lightingMask);
			JANOS.setOutputPulsed(channelStates, _lightingMask, pulseDuration);
		}
		else
		{
			JANOS.setOutputStates(channelStates, _lightingMask);
		}
	}
}
