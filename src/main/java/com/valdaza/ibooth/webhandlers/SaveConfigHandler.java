/*
 * Stores the six device settings found under Config in the message, then posts a config.update so
 * clients see the saved values. Nothing here catches exceptions, so a failing read leaves the
 * settings before it already stored.
 */
package com.valdaza.ibooth.webhandlers;

import com.valdaza.ibooth.Config;
import com.integ.janoslib.messagepump.MessagePumpAppMessageListener;
import com.integ.janoslib.messagepump.MessagePumpEngine;

import java.util.Json;

public class SaveConfigHandler implements MessagePumpAppMessageListener
{
	@Override
	public void applicationMessageReceived(Json commandJson)
	{
		System.out.println("process config.save");

		Json configJson = (Json)commandJson.get("Config");
		
		String projectorType = configJson.getString("ProjectorType");
		Config.setProjectorType(projectorType);

		String projectorIpAddress = configJson.getString("ProjectorIpAddress");
		Config.setProjectorIpAddress(projectorIpAddress);

		String mediaBlockType = configJson.getString("MediaBlockType");
		Config.setMediaBlockType(mediaBlockType);

		String mediaBlockIpAddress = configJson.getString("MediaBlockIpAddress");
		Config.setMediaBlockIpAddress(mediaBlockIpAddress);

		String soundProcessorType = configJson.getString("SoundProcessorType");
		Config.setSoundProcessorType(soundProcessorType);

		String soundProcessorIpAddress = configJson.getString("SoundProcessorIpAddress");
		Config.setSoundProcessorIpAddress(soundProcessorIpAddress);

		// Called only after all six setters, so it works from the new settings.
		Config.getDevices();
		
		// Built after the setters, so the snapshot holds the just-saved values.
		ConfigUpdateMessage message = new ConfigUpdateMessage();

		MessagePumpEngine.postMessage(message.build());
	}
}
